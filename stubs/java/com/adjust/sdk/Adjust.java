package com.adjust.sdk;

/**
 * Stand-in for the Adjust SDK. The app never starts Adjust, so, as the SDK does before
 * its server has answered, there is no Adjust device id.
 */
public class Adjust {
    public static String getAdid() {
        return null;
    }
}
