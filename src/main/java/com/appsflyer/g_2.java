package com.appsflyer;

/** The base URLs of the game's server, tried in turn; a setting (the start or a test fills it). */
public class g_2 {
    public static String[] DT = new String[0];
}
