/*
 * Shows a list of items as a grid inside a dialog, with a title, a rounded red badge holding the
 * item count and a close button. Callers must call init before show; until then show and dismiss
 * do nothing, because no dialog exists. Tapping a cell passes that cell's item to the listener
 * given at construction and then closes the dialog. The close button closes the dialog the same
 * way.
 */
package com.telsavio.gridview.app.module.externalservices.base.popups;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.module.externalservices.base.adapters.BaseGridAdapter;
import com.telsavio.gridview.app.module.externalservices.base.callbacks.OnItemClickListener;
import com.telsavio.gridview.app.module.externalservices.base.models.BaseItem;

import java.util.List;

public class GridItemPopup {
    private Context context;
    private OnItemClickListener listener;
    private Dialog dialog;

    public GridItemPopup(Context context, OnItemClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Builds a new Dialog on every call and keeps it in the dialog field for show and dismiss.
     * items must not be null, because its size sets both the badge text and the column count.
     */
    public void init(List<BaseItem> items, String title) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_grid_cluster_map);

        //set title
        ((TextView) dialog.findViewById(R.id.txv_title)).setText(title);
        //set icon with number of the items on it
        TextDrawable number = TextDrawable.builder()
                .buildRoundRect(Integer.toString(items.size()), Color.RED, 20);
        ((ImageView) dialog.findViewById(R.id.img_number_icon)).setImageDrawable(number);

        dialog.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        GridView grdClusterItems = (GridView) dialog.findViewById(R.id.grd_items);
        //depending on the number of items and the grid number of columns configuration
        //the number of columns is estabilished
        int columnNumber = context.getResources().getInteger(R.integer.popup_map_cluster_n_column);
        // Limits the column count to the item count, so the grid never has more columns than
        // cells. With a configured value of 3 and 2 items, the grid gets 2 columns. An empty list
        // sets 0.
        if (items.size() < columnNumber)
            columnNumber = items.size();
        grdClusterItems.setNumColumns(columnNumber);

        //when an item is selected, then the callback for the selection is called
        grdClusterItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A null listener is allowed, and the dialog still closes after a tap. The cast
                // relies on the adapter returning BaseItem objects from getItemAtPosition.
                if (listener != null)
                    listener.onItemClick((BaseItem) parent.getItemAtPosition(position));
                dismiss();
            }
        });

        // The adapter receives the same list that was counted for the badge and the columns.
        BaseGridAdapter gridAdapter = new BaseGridAdapter(context, items);
        grdClusterItems.setAdapter(gridAdapter);
    }

    public void show() {
        // The isShowing check turns a repeated show call into a no-op.
        if (dialog != null && !dialog.isShowing())
            dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
