/*
 * Fragment that shows one editorial's HTML in a WebView and offers a button that opens the
 * matching page in PDFView. Its four strings arrive in the arguments bundle, either through
 * newInstance or set directly by EditorialViewPagerAdapter under the same keys. onCreateView reads
 * them back into fields. The click listener then passes filename, paper and issue on as intent
 * extras.
 */
package com.brasavia.android.module.minimaledition;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.github.clans.fab.FloatingActionButton;
import com.brasavia.android.module.object.ArticleModeFunctions;
import com.telsavio.gridview.app.R;

public class EditorialView extends Fragment {
        WebView webView;
        String html, paper, issue, filename;
        FloatingActionButton floatingActionButton;

        /**
         * The keys "html", "paper", "issue" and "filename" must match those read in onCreateView.
         */
        public static final EditorialView newInstance(String html, String paper, String issue, String filename) {
                EditorialView f = new EditorialView();
                Bundle bdl = new Bundle();
                bdl.putString("html", html);
                bdl.putString("paper", paper);
                bdl.putString("issue", issue);
                bdl.putString("filename", filename);
                f.setArguments(bdl);
                return f;
        }
        @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
                View v = inflater.inflate(R.layout.activity_editorial_view_minimal, container, false);
                webView = v.findViewById(R.id.minimalEditorialView);
                floatingActionButton=v.findViewById(R.id.viewPDFPageButton);
                // Fields are refilled from the bundle on every view creation, so they are set
                // before the click listener can read them.
                html = getArguments().getString("html");
                filename = getArguments().getString("filename");
                paper = getArguments().getString("paper");
                issue = getArguments().getString("issue");
                // The HTML gets a head that loads jQuery from a CDN and inlines the default
                // article CSS. A null base URL makes relative links resolve against about:blank.
                webView.loadDataWithBaseURL(null, "<head>" +"<script src=\"https://ajax.googleapis.com/ajax/libs/jquery/1.11.3/jquery.min.js\"></script>" +"<style>" + ArticleModeFunctions.getDefaultArticleCSS() + "</style>" + "</head>" + html, "text/html", "UTF-8", null);

                floatingActionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                                Intent i = new Intent(getContext(), PDFView.class);
                                i.putExtra("filename",filename);
                                i.putExtra("paper",paper);
                                i.putExtra("issue",issue);
                                // If a PDFView is already in the task, the activities above it are
                                // closed and this intent is delivered to that instance.
                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(i);
                        }
                });


		      return v;
    }
}
