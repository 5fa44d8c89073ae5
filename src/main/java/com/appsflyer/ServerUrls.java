/*
 * Starts as an empty array, never null, until something assigns it.
 */
package com.appsflyer;

/** The base URLs of the game's server, tried in turn; a setting (the start or a test fills it). */
public class ServerUrls {
    public static String[] baseUrls = new String[0];
}
