// Stand-in for Fabric, which no registry serves. Only Fabric.with, as the launcher calls it:
// it keeps the kits it is given and sends nothing.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Fabric {

    private static final List<Object> sKits = new ArrayList<>();

    public static void with(Context context, Object... kits) {
        sKits.addAll(Arrays.asList(kits));
    }
}
