// A stand-in for the Fabric SDK's entry point (not served by the registries here). The
// crash-reporting service is not rebuilt: with() only keeps the kits it is handed.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Fabric {

    private static Fabric singleton;

    private final Context context;
    private final List<Kit> kits;

    private Fabric(Context context, List<Kit> kits) {
        this.context = context;
        this.kits = kits;
    }

    /** Sets Fabric up once with the given kits; later calls return the same instance. */
    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric(context.getApplicationContext(),
                    Collections.unmodifiableList(Arrays.asList(kits)));
        }
        return singleton;
    }
}
