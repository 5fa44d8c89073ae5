/*
 * Nested holders: data holds records, each with an id, named entries and a stats stamp taken from
 * the promo types.
 */
package model;

import java.util.List;

import app.promo.GroupResponse;
import app.promo.SettingsResponse;

/**
 * The legacy server's group list: code (0 = done), message and the groups.
 */
public class ListResponse {

    public int code;

    public String message;

    public ListData data;

    public static class ListData {
        public List<ListRecord> records;
    }

    public static class ListRecord {
        public int id;
        public List<GroupResponse.NamedEntry> entries;
        public SettingsResponse.Stamp stats;
    }
}
