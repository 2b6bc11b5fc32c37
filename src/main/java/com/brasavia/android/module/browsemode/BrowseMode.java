/*
 * Fragment that inflates the browse-mode layout and keeps a reference to its container view.
 * onCreateView opens the private "enter2" preferences, inflates the layout without attaching it to
 * the parent, and then looks up the container through getViews.
 */
package com.brasavia.android.module.browsemode;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.telsavio.gridview.app.R;

public class BrowseMode extends Fragment {
        Context mContext;
        View inflated;

    private FrameLayout mBrowseModeContainer;
    SharedPreferences mPrefs;
        public static final BrowseMode newInstance(int currentPage) {
                BrowseMode f = new BrowseMode();
                Bundle bdl = new Bundle();
                f.setArguments(bdl);
                return f;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                        Bundle savedInstanceState) {
                // getActivity supplies the context, so this only works while the fragment is
                // attached.
                mContext = getActivity();
                mPrefs = mContext.getSharedPreferences("enter2",
                        Context.MODE_PRIVATE);
                inflated = inflater.inflate(R.layout.fragment_browse_mode, container, false);
                getViews();
                return inflated;
        }
        /**
         * Reads from inflated, so it must run after the layout is inflated in onCreateView.
         */
        public void getViews(){
            mBrowseModeContainer   = inflated
                    .findViewById(R.id.browseModeContainer);
        }
}
