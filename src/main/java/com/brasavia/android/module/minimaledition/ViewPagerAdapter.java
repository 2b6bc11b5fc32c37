/*
 * Builds one SectionFragment per section string. Each fragment filters the shared list
 * SharedVariables.allEditorialsSimpleEEdition by section and keeps each article's index in that
 * list. A tap passes that index to EditorialViewPagerActivity as the extra "position". The shared
 * list must be filled before the fragments are created and keep its order while they are shown, or
 * the indexes point to other articles.
 */
package com.brasavia.android.module.minimaledition;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.ListFragment;
import android.text.Html;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lorsavan.SharedVariables;
import com.brasavia.android.module.object.Editorial;

import java.util.ArrayList;

/**
 * The pages of the minimal edition, one per section (titled by the section name). Each lists the
 * titles of its section's articles; a tap opens EditorialViewPagerActivity on that article.
 */
public class ViewPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Page order and titles come from this list; the adapter holds the caller's list itself.
     */
    private final ArrayList<String> sections;

    public ViewPagerAdapter(FragmentManager fm, ArrayList<String> sections) {
        super(fm);
        this.sections = sections;
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment that carries only the section name; the article list is read later, in
        // onActivityCreated.
        return SectionFragment.newInstance(sections.get(position));
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return sections.get(position);
    }

    @Override
    public int getCount() {
        return sections.size();
    }

    /**
     * The article titles of one section, from the shared list of the minimal edition's articles.
     */
    public static class SectionFragment extends ListFragment {
        private static final String ARG_SECTION = "section";
        /** Index of each listed article in SharedVariables.allEditorialsSimpleEEdition. */
        private final ArrayList<Integer> positions = new ArrayList<>();

        static SectionFragment newInstance(String section) {
            SectionFragment fragment = new SectionFragment();
            // The section goes into the arguments bundle so it survives the FragmentManager
            // recreating the fragment.
            Bundle args = new Bundle();
            args.putString(ARG_SECTION, section);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            String section = getArguments().getString(ARG_SECTION);
            ArrayList<String> titles = new ArrayList<>();
            // Cleared because onActivityCreated can run again on the same fragment when its view
            // is rebuilt.
            positions.clear();
            ArrayList<Editorial> editorials = SharedVariables.allEditorialsSimpleEEdition;
            for (int i = 0; editorials != null && i < editorials.size(); i++) {
                Editorial editorial = editorials.get(i);
                // Articles with a null section never match, and a null section argument lists
                // nothing.
                if (section != null && section.equals(editorial.getSection())) {
                    String title = editorial.getTitle() == null ? "" : editorial.getTitle();
                    // Titles may hold HTML; Html.fromHtml drops the tags and decodes entities,
                    // e.g. "A &amp; B" shows as "A & B".
                    titles.add(Html.fromHtml(title).toString());
                    positions.add(i);
                }
            }
            setListAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, titles));
        }

        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {
            Intent intent = new Intent(getActivity(), EditorialViewPagerActivity.class);
            // positions runs parallel to the title list, so the tapped row maps back to the
            // article's index in the shared list.
            intent.putExtra("position", positions.get(position).intValue());
            startActivity(intent);
        }
    }
}
