/*
 * Nested holders: a list of item records, each with a target, a discount, a subtitle, a status and
 * an info that holds the title.
 */
package model;

import java.util.List;

/**
 * The legacy server's item list: code (0 = done), message and the items.
 */
public class ItemResponse {

    public long code;

    public String message;

    public List<ItemRecord> data;

    public static class ItemRecord {
        public int id;
        public Target target;
        public float discount;
        public String subtitle;
        public int status;
        public Info info;
    }

    public static class Target {
        public int id;
        public int type;
    }

    public static class Info {
        public String title;
    }
}
