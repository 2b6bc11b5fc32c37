/*
 * Shows home categories as rows with an image, a title, an article count and a checkbox that
 * toggles each item's enabled flag. The constructor sorts the given list in place so that enabled
 * items come first and keeps that same list, so getSelectedCategories returns the caller's objects
 * with their toggled flags. Disabled items have their image drawn in grayscale.
 */
package com.telsavio.gridview.app.adapters;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.model.MyHomeItem;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SelectedCategoriesAdapter extends ArrayAdapter<MyHomeItem> {

    private List<MyHomeItem> selectedCategories;
    private Context context;

    public SelectedCategoriesAdapter(@NonNull Context context, int resource, @NonNull List<MyHomeItem> objects) {
        super(context, resource, objects);
        // Sorts the caller's list in place. Collections.sort is stable, so items keep their
        // original order within the enabled and disabled groups.
        Collections.sort(objects, new Comparator<MyHomeItem>() {
            @Override
            public int compare(MyHomeItem o1, MyHomeItem o2) {
                boolean v1 = o1.isEnable();
                boolean v2 = o2.isEnable();

                // Enabled items sort before disabled ones; for example, [off A, on B, off C, on D]
                // becomes [B, D, A, C].
                return v1 == v2 ? 0 : !v1 ? 1 : -1;
            }
        });
        selectedCategories = objects;
        this.context = context;
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        // A new row is inflated on every call, and convertView is not reused.
        RelativeLayout rlyItem = (RelativeLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_my_home_selected, parent, false);
        final ImageView imgItem = (ImageView) rlyItem.findViewById(R.id.img_item);
        TextView txvTitle = (TextView) rlyItem.findViewById(R.id.txv_title);
        TextView txvCounter = (TextView) rlyItem.findViewById(R.id.txv_counter);
        final View viewDisabled = rlyItem.findViewById(R.id.view_disabled);
        final AppCompatCheckBox chkSelect = (AppCompatCheckBox) rlyItem.findViewById(R.id.chk_select);

        txvTitle.setText(selectedCategories.get(position).getCategoryName());
        // For a count of 12 the text reads "12 articles".
        txvCounter.setText(selectedCategories.get(position).getArticlesCounter() + " articles");

        Glide.with(context).load(selectedCategories.get(position).getImage()).into(imgItem);

        // Tapping the overlay flips the flag, and the setChecked call then fires the checkbox
        // listener, which stores the same value and updates the grayscale.
        viewDisabled.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedCategories.get(position).setEnable(!selectedCategories.get(position).isEnable());
                chkSelect.setChecked(selectedCategories.get(position).isEnable());
            }
        });

        // The initial state is set before the listener is attached, so binding a row does not
        // trigger it.
        chkSelect.setChecked(selectedCategories.get(position).isEnable());
        chkSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                selectedCategories.get(position).setEnable(isChecked);
                setBlackWhiteImage(imgItem, !isChecked);
            }
        });

        setBlackWhiteImage(imgItem, !selectedCategories.get(position).isEnable());

        return rlyItem;
    }

    /**
     * A fresh identity matrix leaves colors unchanged, and a saturation of 0 turns them gray; the
     * filter is replaced on every call, so re-enabling an item restores its colors.
     */
    private void setBlackWhiteImage(ImageView imageView, boolean blackAndWhite) {
        // initialize color matrix.
        ColorMatrix colorMatrix = new ColorMatrix();
        if(blackAndWhite) {
        // set saturation to 0 which is used for black and white
            colorMatrix.setSaturation(0);
        }
        // initialize color matrix filter.
        ColorMatrixColorFilter colorRsFilter = new ColorMatrixColorFilter(colorMatrix);

        // apply the color filter to the image.
        imageView.setColorFilter(colorRsFilter);
    }

    /**
     * Returns the same list that was passed in and sorted, with the flags the user has toggled.
     */
    public List<MyHomeItem> getSelectedCategories() {
        return selectedCategories;
    }
}
