/*
 * PagerAdapter that shows one image per URL in a ViewPager. Each page inflates detail_image, sets
 * the scale type from crop and loads the URL through AQuery. Tapping a page opens
 * VerticalsFullScreenGallery with the tapped position and the whole URL list. The page view itself
 * serves as the key object, so isViewFromObject is an identity check.
 */
package com.telsavio.gridview.app.module.verticals.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.module.verticals.VerticalsFullScreenGallery;

import java.util.ArrayList;
import java.util.List;

public class DetailImageAdapter extends PagerAdapter {

    Context mContext;
    LayoutInflater mInflater;
    AQuery mAQuery;

    List<String> mImageArrayList = new ArrayList<String>();
    /**
     * 1 selects FIT_CENTER, while 0 and any other value select CENTER_CROP.
     */
    int crop;

    public DetailImageAdapter(Context context, ArrayList<String> imageArrayList) {
        mContext = context;
        mImageArrayList = imageArrayList;
        mInflater = LayoutInflater.from(context);
        mAQuery = new AQuery(context);
        crop = 0;
    }

    /**
     * The list is stored as given and must be an ArrayList for the cast in the click handler.
     */
    public DetailImageAdapter(Context context, List<String> imageArrayList, int crop) {
        mContext = context;
        mImageArrayList = imageArrayList;
        mInflater = LayoutInflater.from(context);
        mAQuery = new AQuery(context);
        this.crop = crop;
    }

    @Override
    public int getCount() {
        return mImageArrayList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View itemView = mInflater.inflate(R.layout.detail_image, container,
                false);


        // Each page inflates and configures its own view; the adapter keeps no per-page state.
        Log.d("D", "Simple Image Adapter Debug load image URL = " + mImageArrayList.get(position) + " count = " + getCount());
        ImageView image = (ImageView) itemView.findViewById(R.id.image_view);

        switch (crop)
        {
            case 0:
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                break;
            case 1:
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                break;
            default:
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                break;
        }

        mAQuery.id(image).image(mImageArrayList.get(position));

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent FullScreenGallery = new Intent(mContext, VerticalsFullScreenGallery.class);
                Bundle bundle = new Bundle();
                bundle.putInt("position", position);
                // Casts the stored list back to ArrayList because Bundle.putStringArrayList needs
                // one, so a list of another List type throws ClassCastException on tap.
                bundle.putStringArrayList("images", (ArrayList<String>) mImageArrayList);

                FullScreenGallery.putExtras(bundle);
                mContext.startActivity(FullScreenGallery);
            }
        });

        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Relies on the detail_image root being a LinearLayout; any other root makes this cast
        // throw when the pager discards a page.
        container.removeView((LinearLayout) object);
    }
}
