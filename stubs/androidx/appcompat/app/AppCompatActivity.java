// Stand-in for androidx.appcompat's AppCompatActivity, which the registries reached here do not
// serve. A plain Activity: the app calls nothing of AppCompat's own.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
