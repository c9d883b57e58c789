// A stand-in for Crashlytics' kit (not served by the registries here). The crash-reporting
// service is not rebuilt: this kit is only handed to Fabric.with, which keeps it.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
