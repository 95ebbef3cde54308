/*
 * Reads the two interstitial ad unit ids from string resources and records the current time, in
 * milliseconds, under lastTime or lastTimef in the private preferences file named by
 * EraserActivity.mypreference.
 */
package com.ixvivio.cutpastephotoeditor.help;

import android.app.Activity;
import android.content.Context;

import com.ixvivio.cutpastephotoeditor.Activity.EraserActivity;
import com.ixvivio.cutpastephotoeditor.R;

public class Utils {

    private final Activity activity;

    public Utils(Activity activity) {
        this.activity = activity;
    }

    public String fId() {
        return activity.getString(R.string.admob_interstitial_id);
    }

    public String fbadId() {
        return activity.getString(R.string.fb_interstitial_id);
    }

    /**
     * Google's ad took the user out of the app.
     */
    public void setLastTime() {
        storeNow("lastTime");
    }

    /**
     * Facebook's ad was clicked.
     */
    public void setLastTimef() {
        storeNow("lastTimef");
    }

    private void storeNow(String key) {
        // apply updates the in-memory preferences at once and writes to disk in the background;
        // each call overwrites the previous time under that key.
        activity.getSharedPreferences(EraserActivity.mypreference, Context.MODE_PRIVATE).edit()
                .putLong(key, System.currentTimeMillis()).apply();
    }
}
