/*
 * Stand-in for the billing module (not served here): the user is never ad-free unless a test
 * sets it. No purchase can be made through it.
 */
package com.lanlera.billingmodule;

import android.content.Context;

public class BillingHelper {
    private static boolean adFree = false;

    public static boolean isAdFree(Context context) {
        return adFree;
    }

    /** For tests only: the app itself never calls this. */
    public static void setAdFreeForTest(boolean value) {
        adFree = value;
    }
}
