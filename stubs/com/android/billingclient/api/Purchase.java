package com.android.billingclient.api;

/**
 * Stand-in for the billing library's purchase; the stand-in client never reports one.
 */
public class Purchase {
}
