// Stand-in for the Android support library's FragmentActivity (not served here): the platform's
// Activity, whose own fragment manager serves as the support one.
package android.support.v4.app;

import android.app.Activity;
import android.app.FragmentManager;

public class FragmentActivity extends Activity {
    public FragmentManager getSupportFragmentManager() {
        return getFragmentManager();
    }
}
