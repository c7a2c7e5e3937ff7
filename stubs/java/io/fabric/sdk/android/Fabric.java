// Stand-in for Fabric (io.fabric.sdk.android.Fabric): starting kits does nothing here, and no crash reports are sent.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static void with(Context context, Kit... kits) {
    }
}
