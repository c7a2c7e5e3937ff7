// Stand-in for Fabric's Kit (io.fabric.sdk.android), the base of Crashlytics.
package io.fabric.sdk.android;

public abstract class Kit {
}
