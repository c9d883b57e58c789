// A stand-in for the desugar runtime's ThrowableExtension (not served by the registries here),
// which the Android build's desugaring put in place of Throwable methods: on this JVM it calls
// them directly.
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {

    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
