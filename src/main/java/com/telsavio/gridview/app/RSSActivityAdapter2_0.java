package com.telsavio.gridview.app;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.lorsavan.SharedFunctions;
import com.telsavio.gridview.app.model.TileItem;
import com.telsavio.gridview.library.widget.AsymmetricGridView;

import java.util.List;

/**
 * Tile adapter of the 2.x templates (2.0, 2.1, 2.2). Tiles are built as in the 1.x adapter, with the
 * 2.x look on top: tiles without an image get a random shade of the article top colour instead of
 * white, the rounded templates (2.0, 2.1) round each tile's corners, and advertisement tiles have
 * no header bar (see RSSActivityBaseAdapter.advertisementTopBarHeight).
 */
class RSSActivityAdapter2_0 extends RSSActivityAdapter {

    private static final String TAG = "RSS_ADAPTER_2_0";
    private static final float TILE_CORNER_RADIUS_DP = 8;

    RSSActivityAdapter2_0(Context context, AsymmetricGridView listView, List<TileItem> itemList) {
        super(context, listView, itemList);
    }

    @Override
    public View getActualView(final int position, View convertView, ViewGroup parent) {
        View itemBox = super.getActualView(position, convertView, parent);
        TileItem item = getItem(position);
        if (itemBox == null || item == null || "7777".equals(item.getCategory())) {
            return itemBox;
        }

        try {
            if (item.getImage() == null || item.getImage().equals("")) {
                int tileColor = SharedFunctions.getArticleTopColorRandom(context);
                View backGround = itemBox.findViewById(R.id.imageV1);
                if (backGround != null) {
                    backGround.setBackgroundColor(tileColor);
                }
                View titleGradient = itemBox.findViewById(R.id.onebyoneonlytitlegradient);
                if (titleGradient != null) {
                    titleGradient.setBackgroundColor(tileColor);
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "tile colour not set " + e);
        }

        if (SharedFunctions.isRounded(context)) {
            roundTile(itemBox);
        }
        return itemBox;
    }

    /**
     * The tile container keeps its border colour and padding, drawn as a rounded rectangle that
     * also clips the image and texts inside it.
     */
    private void roundTile(View itemBox) {
        int[] containerIds = {R.id.singleRowListContainer, R.id.onebyoneboxpartialtextContainer,
                R.id.oneboneboxonlytitleContainer, R.id.shutterbugdemorowContainer};
        for (int id : containerIds) {
            View container = itemBox.findViewById(id);
            if (container != null) {
                GradientDrawable shape = new GradientDrawable();
                shape.setColor(SharedFunctions.getBorderColor(context));
                shape.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        TILE_CORNER_RADIUS_DP, context.getResources().getDisplayMetrics()));
                container.setBackground(shape);
                container.setClipToOutline(true);
                return;
            }
        }
    }
}
