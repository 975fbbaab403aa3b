// Stand-in for the Crashlytics crash reporting kit, a service that can't be had here: it reports
// nothing.
package com.crashlytics.android;

public class Crashlytics {
}
