// A stand-in for Fabric's Kit type (the Fabric SDK is not served by the registries here): a
// service that Fabric.with is handed. The crash-reporting service itself is not rebuilt.
package io.fabric.sdk.android;

public abstract class Kit {
}
