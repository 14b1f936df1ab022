/*
 * Stand-in for the Crashlytics crash-reporting kit (a hosted service, not rebuilt here):
 * Application hands an instance to Fabric.with(); it reports nothing.
 */
package com.crashlytics.android;

public class Crashlytics {
}
