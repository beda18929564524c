// Stand-in for Fabric, which no registry serves. Only Fabric.with, as the launcher calls it:
// it keeps nothing and sends nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Object... kits) {
    }
}
