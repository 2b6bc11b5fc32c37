/*
 * Pages through a list of image URLs, one inflated detail_image view per page. Each page loads its
 * URL into the image view and, when tapped, opens the full-screen gallery with the whole list and
 * the tapped position. The pager drives page lifecycle: instantiateItem adds the view to the
 * container and returns it as the page key, and destroyItem removes it again.
 */
package com.telsavio.gridview.app.module.externalservices.base.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.module.verticals.VerticalsFullScreenGallery;

import java.util.ArrayList;
import java.util.List;

public class DetailImageAdapter extends PagerAdapter {

    private Context mContext;
    /**
     * The constructor stores the caller's list itself, not a copy, and getCount and
     * instantiateItem read it directly.
     */
    private List<String> mImageArrayList = new ArrayList<>();

    public DetailImageAdapter(Context context, List<String> imageArrayList) {
        mContext = context;
        mImageArrayList = imageArrayList;
    }

    @Override
    public int getCount() {
        return mImageArrayList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page's root view as its key, so identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        LayoutInflater mLayoutInflater;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View itemView = mLayoutInflater.inflate(R.layout.detail_image, container, false);

        ImageView image = itemView.findViewById(R.id.image_view);

        // FIT_CENTER shows the whole image scaled to fit inside the page.
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Glide.with(itemView).load(mImageArrayList.get(position)).thumbnail(0.1f).into(image);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent FullScreenGallery = new Intent(mContext, VerticalsFullScreenGallery.class);

                Bundle bundle = new Bundle();
                // The gallery receives the tapped index under "position" and the full URL list
                // under "images".
                bundle.putInt("position", position);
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
        // Removes the view that instantiateItem added for this page.
        container.removeView((LinearLayout) object);
    }
}
