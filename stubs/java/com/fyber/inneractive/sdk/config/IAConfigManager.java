package com.fyber.inneractive.sdk.config;

/**
 * Stand-in for the Fyber SDK's configuration holder: the one instance K keeps the app version v.
 */
public final class IAConfigManager {

    public static final IAConfigManager K = new IAConfigManager();

    public String v;
}
