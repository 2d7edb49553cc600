/* Stand-in for Fabric's Kit: a part that Fabric.with starts (see Fabric). */
package io.fabric.sdk.android;

/**
 * Has no members here, unlike the real Kit, which declares methods its subclasses must supply.
 */
public abstract class Kit {
}
