/*
 * Creates one Gson at class load and returns it to every caller.
 */
package com.appsflyer;

import com.google.gson.Gson;

/** The one Gson instance that the app shares. */
public class JsonMapper {
    private static final Gson mapper = new Gson();

    public static Gson getMapper() {
        return mapper;
    }
}
