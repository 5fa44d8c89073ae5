package com.adfly.sdk.core.stat;

/** Stand-in for the AdFly SDK's stats event: a named event with its values. */
public class StatsEvent {
    protected final String name;
    protected final Object[] values;

    public StatsEvent(String name, Object... values) {
        this.name = name;
        this.values = values;
    }

    @Override
    public String toString() {
        return name + java.util.Arrays.toString(values);
    }
}
