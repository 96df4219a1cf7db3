/*
 * Stand-in for the payment library (a billing service): its debug switches for purchases.
 */
package net.talveren.gamelib.payment.internal.shop;

public class PurchaseSettings {
    /** Every paid purchase fails at its commit. */
    public static boolean sForceFailPurchaseCommit = false;
    /** A paid purchase is not consumed, so it stays unfinished. */
    public static boolean sSkipConsumePurchase = false;
}
