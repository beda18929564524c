// Stand-in for the Crashlytics kit, which no registry serves. The launcher only hands an instance
// to Fabric.with; it reports nothing.
package com.crashlytics.android;

public class Crashlytics {
}
