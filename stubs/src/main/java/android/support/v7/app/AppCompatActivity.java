// Stand-in for the Android support library's AppCompatActivity (not served here): a FragmentActivity
// whose action bar is the platform theme's own.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
}
