// Stand-in for android.support.v7.app.ActionBarActivity (gone from the support library 28): as it was, a plain
// subclass of AppCompatActivity.
package android.support.v7.app;

public class ActionBarActivity extends AppCompatActivity {
}
