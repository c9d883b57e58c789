// A stand-in for the Fabric SDK's entry point (not served by the registries here). The
// crash-reporting service is not rebuilt: with() sets up nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static final Fabric singleton = new Fabric();

    private Fabric() {
    }

    /** Returns the one instance; the kits are not kept, since nothing reports. */
    public static Fabric with(Context context, Kit... kits) {
        return singleton;
    }
}
