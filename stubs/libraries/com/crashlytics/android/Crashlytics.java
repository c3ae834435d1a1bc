package com.crashlytics.android;

/**
 * Stand-in for the Crashlytics kit (not served by any registry); crashes are not uploaded.
 */
public class Crashlytics {
}
