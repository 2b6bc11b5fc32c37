/*
 * Supplies the pages of a ViewPager tutorial from a list of image resource strings. For each
 * position inside the list, instantiateItem inflates a page and hands its image view, a
 * "tutorial"+position key, the list entry and the context to a DownloadAndLoadImageTask. It then
 * adds the page to the container and returns the view itself as the page key. isViewFromObject
 * matches that key by identity, and destroyItem removes the same view.
 */
package com.telsavio.gridview.app;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telsavio.gridview.library.listener.OnDownloadFinishListener;
import com.telsavio.gridview.library.task.DownloadAndLoadImageTask;

import java.util.ArrayList;

public class TutorialPagerAdapter extends PagerAdapter {

    private ArrayList<String> pageResources = null;
    LayoutInflater inflater;
    private Context context;


    // Constructor
    TutorialPagerAdapter(Context context, LayoutInflater inflater,  ArrayList<String> pageResources, final TutorialActivity activity) {
        this.context = context;
        this.inflater = inflater;
        this.pageResources = pageResources;
    }

    /**
     * Returns the number of pages: one per tutorial image plus two extra pages
     */
    @Override
    public int getCount() {
        int returnVal = 0;
        try {
            // With three images this gives 5; a null list throws inside the try, which logs the
            // error, and the count stays 0.
            returnVal = pageResources.size() + 2;
        }
        catch (Exception e) {
            Log.d("D", "Return Val Error " + e);
        }
        return returnVal;
    }

    /**
     * Returns the image(s) for the page
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = null;
        if (position < pageResources.size()) {
            itemView = inflater.inflate(R.layout.tutorial_content_fetch, container, false);
            ImageView imageView = (ImageView) itemView.findViewById(R.id.tutorialContentWrapperImage);
            // The key for position 0 is "tutorial0"; the listener does nothing with the result it
            // receives.
            new DownloadAndLoadImageTask(imageView, "tutorial" + position,pageResources.get(position), context, new OnDownloadFinishListener() {
                @Override
                public void onDownloadFinished(boolean result, Object bitmap) {
                }

            }).execute();
            container.addView(itemView);
        }
        return  itemView;
    }

    /**
     * Tells whether the given page view belongs to the given key object
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison is enough because instantiateItem returns the inflated view itself
        // as the page key.
        return view == object;
    }

    /**
     * Removes the page view from the container
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
