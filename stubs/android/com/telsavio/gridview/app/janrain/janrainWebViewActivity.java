// Stand-in for the Janrain sign-in (subscriber login and comments) screen:
// com.telsavio.gridview.app.janrain.janrainWebViewActivity. It refuses: no login is possible, so it says so and
// finishes at once with RESULT_CANCELED (its caller starts it without waiting for a result).
package com.telsavio.gridview.app.janrain;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

public class janrainWebViewActivity extends Activity {

    private static final String TAG = "janrainWebViewActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "login failed: sign-in is not available, article " + getIntent().getStringExtra("articleID"));
        Toast.makeText(this, "Login failed", Toast.LENGTH_SHORT).show();
        setResult(RESULT_CANCELED);
        finish();
    }
}
