// Stand-in for io.fabric.sdk.android.Kit (Fabric crash reporting, not served): a kit handed to
// Fabric.with. It does nothing.
package io.fabric.sdk.android;

public abstract class Kit {
}
