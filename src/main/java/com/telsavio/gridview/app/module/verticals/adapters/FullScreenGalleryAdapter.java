/*
 * Supplies ViewPager pages for a list of image URLs. Each page is a PhotoView built when the pager
 * asks for it, handed its URL through AQuery, added to the pager's container at full size, and
 * removed again when the pager drops it.
 */
package com.telsavio.gridview.app.module.verticals.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.androidquery.AQuery;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

/**
 * Pages through image URLs full screen. Each page is a zoomable image fitted whole into the screen.
 */
public class FullScreenGalleryAdapter extends PagerAdapter {

    private static final String TAG = "FullScreenGalleryAdapter";

    Context mContext;
    AQuery mAQuery;
    ArrayList<String> mImageArrayList;

    public FullScreenGalleryAdapter(Context context, ArrayList<String> imageArrayList) {
        mContext = context;
        // A null list is replaced by an empty one, so getCount returns 0 and no page is ever
        // built.
        mImageArrayList = imageArrayList != null ? imageArrayList : new ArrayList<String>();
        mAQuery = new AQuery(context);
    }

    @Override
    public int getCount() {
        return mImageArrayList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the PhotoView itself as the page key, so identity is the whole
        // test.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PhotoView image = new PhotoView(mContext);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Log.d(TAG, "load image URL = " + mImageArrayList.get(position));
        mAQuery.id(image).image(mImageArrayList.get(position));

        container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the PhotoView that instantiateItem returned, so the cast holds.
        container.removeView((View) object);
    }
}
