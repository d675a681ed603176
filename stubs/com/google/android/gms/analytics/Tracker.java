// Stand-in for Google Analytics' tracker: the app only keeps a reference to it.
package com.google.android.gms.analytics;

public class Tracker {
}
