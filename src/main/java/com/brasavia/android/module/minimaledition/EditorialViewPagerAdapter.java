/*
 * Pager adapter that creates an EditorialView for each entry of an editorial list and uses each
 * entry's section as its page title. FragmentStatePagerAdapter may drop off-screen fragments and
 * later rebuild them through getItem, so every call builds a new fragment with its own bundle.
 * Count and titles read the list passed to the constructor.
 */
package com.brasavia.android.module.minimaledition;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

import com.brasavia.android.module.object.Editorial;

import java.util.ArrayList;

public class EditorialViewPagerAdapter extends FragmentStatePagerAdapter {
    ArrayList<Editorial> editorials;
    public EditorialViewPagerAdapter(FragmentManager fm, ArrayList<Editorial> editorials) {
        super(fm);
        this.editorials=editorials;
    }

    @Override
    public Fragment getItem(int position) {
        EditorialView EditorialView = new EditorialView();
        Bundle bundle = new Bundle();
        bundle.putString("html", editorials.get(position).getHtml());
        // The edition is stored under "paper", the key EditorialView reads.
        bundle.putString("paper", editorials.get(position).getEdition());
        bundle.putString("issue", editorials.get(position).getIssue());
        Log.d("D", "pdfViewPageDebug in getItem putting filename = " + editorials.get(position).getFilename());
        bundle.putString("filename", editorials.get(position).getFilename());
        EditorialView.setArguments(bundle);
        return EditorialView;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return editorials.get(position).getSection();
    }

    @Override
    public int getCount() {
        return editorials.size();
    }
}
