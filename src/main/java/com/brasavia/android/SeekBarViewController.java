/*
 * Shows, hides and fills a page seek bar panel built from views looked up on the BrasaVia
 * activity. Each public setter packs its value into a Message with a fixed what code and sends it
 * to a private Handler, whose handleMessage is the only place the views are changed. The Handler
 * holds the controller through a WeakReference and reaches the views through the controller's
 * fields. The constructor must run after the activity's layout holds the seekbar views, since it
 * looks each one up once and caches it.
 */
package com.brasavia.android;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telsavio.gridview.app.R;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.Vector;

/**
 * Controls the page seek bar inside the BrasaVia layout. Every setter posts a message instead of
 * touching views, so views change only on the thread whose Looper the handler was bound to when
 * this controller was built.
 */
public class SeekBarViewController {

    /**
     * Created with no Looper argument, the Handler binds to the Looper of the thread that builds
     * the controller, so every message is handled there; the weak reference means the Handler does
     * not keep the controller alive on its own.
     */
    private static class SeekBarViewHandler extends Handler {
        private final WeakReference<SeekBarViewController> mActivity;

        SeekBarViewHandler(SeekBarViewController activity) {
            mActivity = new WeakReference<SeekBarViewController>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SeekBarViewController activity = mActivity.get();
            switch (msg.what) {
                case 19: // show bar
                    activity.mySeekBarView.setVisibility(View.VISIBLE);
                    break;
                case 20: // hide bar
                    activity.mySeekBarView.setVisibility(View.INVISIBLE);
                    break;
                case 21: // progress
                    // msg.obj carries the int that setProgress autoboxed, so this cast unboxes it
                    // again; SeekBar clamps the value to its own range.
                    activity.mySeekBar.setProgress((Integer) msg.obj);
                    break;
                case 22: // bottom margin
                    // The cast requires the panel's parent to give it RelativeLayout.LayoutParams;
                    // setLayoutParams is called again so the changed margin is applied in a new
                    // layout pass.
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) activity.mySeekBarView
                            .getLayoutParams();
                    lp.bottomMargin = (Integer) msg.obj;
                    activity.mySeekBarView.setLayoutParams(lp);
                    break;

                case 23: // section

                    String sectionText;
                    try {
                        // If UTF-16 were unsupported, the label would show the exception text
                        // followed by the raw string.
                        sectionText = activity.unescape((String) msg.obj);
                    } catch (UnsupportedEncodingException e) {
                        sectionText = e + (String) msg.obj;
                    }

                    // e.g. "A22 Main News"
                    if (sectionText.length() > 3 && sectionText.charAt(3) == ' ') {

                        String sectionPrefix = sectionText.substring(0, 3);
                        String section = sectionText.substring(4);
                        activity.sectionPrefixLabel.setText(sectionPrefix);
                        activity.sectionLabel.setText(section);
                    } else {
                        // e.g. "A22Main News"
                        activity.sectionLabel.setText(sectionText);
                    }
                    break;

                case 24: // page label
                    activity.pageLabel.setText((String) msg.obj);
                    break;
            }
        }
    }

    private final SeekBarViewHandler myHandlerView = new SeekBarViewHandler(this);
    private SeekBar mySeekBar = null;
    private RelativeLayout mySeekBarView = null;
    private TextView pageLabel;
    private TextView sectionLabel;
    private TextView sectionPrefixLabel;

    /**
     * Needs BrasaVia's instance to already show the layout with these ids; the activity itself
     * receives seek bar changes, as it implements the change listener.
     */
    SeekBarViewController() {
        mySeekBar = (SeekBar) BrasaVia.getInstance().findViewById(R.id.seekbar);
        mySeekBar.setProgressDrawable(BrasaVia.getInstance().getResources().getDrawable(R.drawable.progress_bar));
        mySeekBarView = (RelativeLayout) BrasaVia.getInstance().findViewById(R.id.seekbarview);
        mySeekBarView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            } // swallow touches
        });
        mySeekBar.setOnSeekBarChangeListener(BrasaVia.getInstance());
        pageLabel = (TextView) BrasaVia.getInstance().findViewById(R.id.page_label_text);
        sectionLabel = (TextView) BrasaVia.getInstance().findViewById(R.id.section_text);
        sectionPrefixLabel = (TextView) BrasaVia.getInstance().findViewById(R.id.section_prefix);
        setStyle();
    }

    /**
     * Rewrites every two-digit escape into a %uXXXX form, splits on "%u" and rebuilds each code
     * unit as two escaped bytes for a UTF-16 decode. Example: "A%E9B" becomes "A%u00E9B", splits
     * into "A" and "00E9B", is rebuilt as "A%00%E9B" and decodes to "A", U+00E9 and "B".
     */
    String unescape(String xmlAttributeString) throws UnsupportedEncodingException {
        String outString = null;
        // Each replacement inserts "u00" after the percent sign, for %0 to %9 and %A to %F only;
        // an escape already written as "%u" is untouched because u is not among the matched
        // characters.
        String string = xmlAttributeString.replaceAll("%0", "%u000")
                .replaceAll("%1", "%u001")
                .replaceAll("%2", "%u002")
                .replaceAll("%3", "%u003")
                .replaceAll("%4", "%u004")
                .replaceAll("%5", "%u005")
                .replaceAll("%6", "%u006")
                .replaceAll("%7", "%u007")
                .replaceAll("%8", "%u008")
                .replaceAll("%9", "%u009")
                .replaceAll("%A", "%u00A")
                .replaceAll("%B", "%u00B")
                .replaceAll("%C", "%u00C")
                .replaceAll("%D", "%u00D")
                .replaceAll("%E", "%u00E")
                .replaceAll("%F", "%u00F");
        String[] arr = string.split("%u");
        String tmp = "";
        Vector<String> vec = new Vector<String>();

        // Text before the first escape is kept as it stands; the first piece is empty when the
        // string starts with an escape, and is then dropped.
        if (!arr[0].equals("")) vec.add(arr[0]);

        for (int i = 1; i < arr.length; i++) {
            if (!arr[i].equals("")) {// "%u" was matched in regex
                tmp = "%" + arr[i].substring(0, 2);// converts "00E9..." to "%00"
                vec.add(tmp);
                tmp = "%" + arr[i].substring(2);// converts "00E9..." to "%E9..."
                vec.add(tmp);
            }
        }
        String str = "";
        for (String string1 : vec) {
            str += string1;
        }
        // URLDecoder reads runs of %XX bytes as UTF-16, big-endian when there is no byte-order
        // mark, keeps plain characters as they are and turns '+' into a space.
        outString = URLDecoder.decode(str, "UTF-16");
        return outString;
    }

    private void setStyle() {
        mySeekBarView.setBackgroundColor(Color.argb(255, 255, 205, 0));
    }

    /**
     * Setters only queue messages; their effect appears when the Handler's thread reaches them, in
     * the order they were sent.
     */
    public void showBar() {
        Message msg = myHandlerView.obtainMessage();
        msg.what = 19;
        myHandlerView.sendMessage(msg);
    }

    void hideBar() {
        Message msg = myHandlerView.obtainMessage();
        msg.what = 20;
        myHandlerView.sendMessage(msg);
    }

    public void setProgress(int progress) {
        Message msg = myHandlerView.obtainMessage();
        msg.obj = progress;
        msg.what = 21;
        myHandlerView.sendMessage(msg);
    }


    public void setSection(String title) {
        Message msg = myHandlerView.obtainMessage();
        msg.obj = title;
        msg.what = 23;
        myHandlerView.sendMessage(msg);
    }

    public void setPageLabel(String pageLabel) {
        Message msg = myHandlerView.obtainMessage();
        msg.obj = pageLabel;
        msg.what = 24;
        myHandlerView.sendMessage(msg);
    }

    /**
     * The value is a pixel margin; like setProgress it travels as a boxed Integer in msg.obj.
     */
    public void setBottomMargin(int bottomMargin) {
        Message msg = myHandlerView.obtainMessage();
        msg.obj = bottomMargin;
        msg.what = 22;
        myHandlerView.sendMessage(msg);
    }

    /**
     * Reads the view directly rather than through the Handler, so a showBar or hideBar still
     * waiting in the queue is not reflected yet.
     */
    public boolean isVisible() {
        return (this.mySeekBarView.getVisibility() == View.VISIBLE);
    }
}
