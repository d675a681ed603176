/*
 * Lazily creates a single Google Analytics tracker on first request and returns that same instance
 * afterwards; synchronized so simultaneous first calls create only one.
 */
package grk.scorespediatria;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsApplication extends Application {
    private Tracker mTracker;

    public AnalyticsApplication() {
    }

    synchronized public Tracker getDefaultTracker(){
        if(mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker("UA-00000000-0");
        }
        return this.mTracker;
    }
}
