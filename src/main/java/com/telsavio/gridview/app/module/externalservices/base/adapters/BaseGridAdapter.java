/*
 * Binds a list of items to grid cells showing each item's title, date and first image. Each
 * getView call inflates a new item_base_map view rather than reusing convertView.
 */
package com.telsavio.gridview.app.module.externalservices.base.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.module.externalservices.base.models.BaseItem;

import java.util.List;

public class BaseGridAdapter extends ArrayAdapter<BaseItem> {

    public BaseGridAdapter(@NonNull Context context, @NonNull List<BaseItem> objects) {
        // Resource id -1 is passed because getView inflates its own layout instead of using
        // ArrayAdapter's default view.
        super(context, -1, objects);
    }

    @SuppressLint("ViewHolder")
    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_base_map, parent, false);

        final BaseItem item = getItem(position);
        TextView txvTitle = view.findViewById(R.id.txv_title);
        TextView txvDate = view.findViewById(R.id.txv_date);
        ImageView imgItem = view.findViewById(R.id.img_item);

        if (item != null) {
            if (txvTitle != null) {
                txvTitle.setText(item.getTitle());
            }

            if (txvDate != null) {
                txvDate.setText(item.getDate());
            }

            // A null image list leaves the image view as the layout defines it; an empty list
            // shows the placeholder centred inside the view; otherwise only the first URL is
            // loaded, with a tenth-size thumbnail shown first.
            if (imgItem != null && item.getImage() != null) {
                if (item.getImage().size() > 0) {
                    Glide.with(view).load(item.getImage().get(0)).thumbnail(0.1f).into(imgItem);
                } else {
                    imgItem.setImageDrawable(getContext().getResources().getDrawable(R.drawable.image_not_available));
                    imgItem.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                }
            }
        }
        return view;
    }
}
