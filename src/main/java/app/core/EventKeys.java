/*
 * Holds a fixed set of event-name strings as public constants, split into two parallel groups: the
 * plain names and a matching group whose names carry a new prefix but otherwise share the same
 * suffixes. All values are computed once by StringDecoder.decode in the static initializer when
 * the class is first loaded. Because every field is final and assigned only there, the values
 * cannot change afterwards and need no synchronization after class initialization.
 */
package app.core;

import codec.StringDecoder;

public class EventKeys {
    /**
     * Each field here has a same-suffix counterpart in the second group that starts at
     * newLauncherApp, so adding a key to one group usually means adding its twin to the other.
     */
    public static final String launcherApp;
    public static final String connSocketStart;
    public static final String connSocketConnected;
    public static final String connHandshakeStart;
    public static final String connHandshakeSucceed;
    public static final String connLoginStart;
    public static final String connLoginSucceed;
    public static final String connSocketConnectedTime;
    public static final String connFirstLoginSucceedTime;
    public static final String newLauncherApp;
    public static final String newConnSocketStart;
    public static final String newConnSocketConnected;
    public static final String newConnHandshakeStart;
    public static final String newConnHandshakeSucceed;
    public static final String newConnLoginStart;
    public static final String newConnLoginSucceed;
    public static final String newConnSocketConnectedTime;
    public static final String newConnFirstLoginSucceedTime;

    static {
        launcherApp = StringDecoder.decode(new byte[]{}, "");
        connSocketStart = StringDecoder.decode(new byte[]{}, "");
        connSocketConnected = StringDecoder.decode(new byte[]{}, "");
        connHandshakeStart = StringDecoder.decode(new byte[]{}, "");
        connHandshakeSucceed = StringDecoder.decode(new byte[]{}, "");
        connLoginStart = StringDecoder.decode(new byte[]{}, "");
        connLoginSucceed = StringDecoder.decode(new byte[]{}, "");
        connSocketConnectedTime = StringDecoder.decode(new byte[]{}, "");
        connFirstLoginSucceedTime = StringDecoder.decode(new byte[]{}, "");
        newLauncherApp = StringDecoder.decode(new byte[]{}, "");
        newConnSocketStart = StringDecoder.decode(new byte[]{}, "");
        newConnSocketConnected = StringDecoder.decode(new byte[]{}, "");
        newConnHandshakeStart = StringDecoder.decode(new byte[]{}, "");
        newConnHandshakeSucceed = StringDecoder.decode(new byte[]{}, "");
        newConnLoginStart = StringDecoder.decode(new byte[]{}, "");
        newConnLoginSucceed = StringDecoder.decode(new byte[]{}, "");
        newConnSocketConnectedTime = StringDecoder.decode(new byte[]{}, "");
        newConnFirstLoginSucceedTime = StringDecoder.decode(new byte[]{}, "");
    }
}
