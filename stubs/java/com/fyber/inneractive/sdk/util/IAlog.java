package com.fyber.inneractive.sdk.util;

/**
 * Stand-in for the Fyber SDK's logger: a holds its log level (android.util.Log levels).
 */
public final class IAlog {

    public static int a;
}
