/*
 * Defines the lifecycle that every ad type shares: load, then destroy.
 */
package app.ads2;

public interface Ad {
    void load();
    void destroy();
}
