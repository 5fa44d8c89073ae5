/*
 * Fetches lists from the server through NetworkClient, reduces their JSON bodies to simpler
 * records and stores the results as JSON strings in CacheStore. Each public request method builds
 * a request, posts it and, when the response body is non-empty, hands that body to a private
 * handler. List records become groups saved with saveGroups, item records become currency items
 * saved with saveItems (or saveItem for one pushed record), and report posts yield a result body
 * saved with saveResult. copyItemFields is the one mapping shared by the item-list and single-item
 * paths. The class holds no mutable state besides its lazily created instance.
 */
package app.billing2;

import app.promo.CurrencyListResponse;
import app.promo.GroupResponse;
import app.promo.ResultResponse;
import app.bridge.CacheStore;
import callback.ResponseCallback;
import client.NetworkClient;
import codec.StringDecoder;
import events.EventListener;
import events.EventType;
import model.ItemResponse;
import model.ListResponse;
import model.StatusResponse;
import net.Response;
import request.ListRequest;
import request.ParamsRequest;

import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.JsonMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DataSync implements EventListener {
    private static DataSync instance;
    /**
     * Log tag used when a list response carries a non-zero code.
     */
    public final String TAG = StringDecoder.decode(new byte[]{}, "");

    private DataSync() {}

    /**
     * Created on the first call; the private constructor makes this the only way to obtain a
     * DataSync.
     */
    public static DataSync getInstance() {
        if (instance == null) {
            instance = new DataSync();
        }
        return instance;
    }

    /**
     * A non-zero code logs the server message and stores nothing. A null data or a null or empty
     * records list also returns without calling saveGroups, so whatever CacheStore already holds
     * is left as is. Each record keeps only its id, entries and stats, and the whole set is
     * written once as a JSON array: three records give an array of three groups.
     */
    private void saveListResponse(String json) {
        ListResponse response = JsonMapper.getMapper().fromJson(json, ListResponse.class);
        if (response.code != 0) {
            Log.e(TAG, response.message);
            return;
        }
        if (response.data == null){
            return;
        }

        List<ListResponse.ListRecord> records = response.data.records;
        if (null != records && 0 < records.size()) {
            List<GroupResponse.EntryGroup> collect = new ArrayList<GroupResponse.EntryGroup>();
            for (int i = 0; i < records.size(); i++) {
                GroupResponse.EntryGroup group = new GroupResponse.EntryGroup();
                group.id = records.get(i).id;
                group.entries = records.get(i).entries;
                group.stats = records.get(i).stats;
                collect.add(group);
            }
            String stringData = JsonMapper.getMapper().toJson(collect);
            CacheStore.getInstance().saveGroups(stringData);
        }
    }

    /**
     * Builds a result body from a status response, tagged with the caller's type and with the
     * request code as quantity, and saves it with saveResult.
     */
    private void reportResult(int quantity, String json, String type) {
        StatusResponse response = JsonMapper.getMapper().fromJson(json, StatusResponse.class);
        ResultResponse.ResultBody result = new ResultResponse.ResultBody();
        result.status = (int) response.code;
        result.type = type;
        result.quantity = quantity;
        // Only a failing status carries the server message, in cursor: code 5 with message "x"
        // gives status 5 and cursor "x", while code 0 leaves cursor unset.
        if (result.status != 0) {
            result.cursor = response.message;
        }
        String data = JsonMapper.getMapper().toJson(result);
        CacheStore.getInstance().saveResult(data);
    }

    /**
     * Maps one server item record onto a currency item, writing into the item that the caller
     * passes in.
     */
    private void copyItemFields(ItemResponse.ItemRecord record, CurrencyListResponse.CurrencyItem item) {
        item.id = record.id;
        // With no target, quantity and type keep the item's existing values. A target type other
        // than 1 or 2 sets quantity but leaves type unchanged.
        if (record.target != null) {
            item.quantity = record.target.id;
            if (record.target.type == 1) {
                item.type = StringDecoder.decode(new byte[]{}, "");
            }else if (record.target.type == 2) {
                item.type = StringDecoder.decode(new byte[]{}, "");
            }
        }

        item.discount = record.discount;
        item.subtitle = record.subtitle;
        // Status 3 and status 4 each select their own decoded link, and every other status falls
        // back to a third one.
        if (record.status == 3) {
            item.linkUrl = StringDecoder.decode(new byte[]{}, "");
        } else if (record.status == 4) {
            item.linkUrl = StringDecoder.decode(new byte[]{}, "");
        } else {
            item.linkUrl = StringDecoder.decode(new byte[]{}, "");
        }

        // The title is replaced only by a non-empty info title, so a missing or empty one keeps
        // the item's current title.
        if ((record.info != null)) {
            if(!TextUtils.isEmpty(record.info.title)) {
                item.title = record.info.title;
            }
        }
    }

    /**
     * Uses the same guards as saveListResponse: a non-zero code logs and returns, and null or
     * empty data stores nothing. Here data is the record list itself. Each record goes through
     * copyItemFields, and the full list is saved once with saveItems.
     */
    private void handleItemList(String json) {
        ItemResponse response = JsonMapper.getMapper().fromJson(json, ItemResponse.class);
        if (response.code != 0L) {
            Log.e(TAG, response.message);
            return;
        }
        if (response.data == null){
            return;
        }

        List<ItemResponse.ItemRecord> records = response.data;
        if (null != records && 0 < records.size()) {
            List<CurrencyListResponse.CurrencyItem> collect = new LinkedList<CurrencyListResponse.CurrencyItem>();
            for (int i = 0; i < records.size(); i++) {
                ItemResponse.ItemRecord record = records.get(i);
                CurrencyListResponse.CurrencyItem item = new CurrencyListResponse.CurrencyItem();
                copyItemFields(record, item);
                collect.add(item);
            }
            String stringData = JsonMapper.getMapper().toJson(collect);
            CacheStore.getInstance().saveItems(stringData);
        }
    }

    /**
     * Intentionally empty: pushed items reach this class through handleSingleItem, which
     * EventDispatcher calls.
     */
    @Override
    public void onEvent(EventType type, Object data) {

    }

    /**
     * The body is a bare record rather than a wrapped response, so no code is checked. Any
     * exception raised while parsing, mapping or saving is printed, and the item is then not
     * saved.
     */
    public void handleSingleItem(String json) {
        try {
            ItemResponse.ItemRecord record = JsonMapper.getMapper().fromJson(json, ItemResponse.ItemRecord.class);
            CurrencyListResponse.CurrencyItem item = new CurrencyListResponse.CurrencyItem();
            copyItemFields(record, item);
            CacheStore.getInstance().saveItem(JsonMapper.getMapper().toJson(item));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void fetchByIds(List<Integer> ids) {
        ListRequest request = new ListRequest();
        List<String> resourceIds = new LinkedList<String>();
        // The request names a single decoded resource key.
        resourceIds.add(StringDecoder.decode(new byte[]{}, ""));
        request.keys = resourceIds;
        NetworkClient.getInstance().post(StringDecoder.decode(new byte[]{}, ""), request, new ResponseCallback() {
            @Override
            public void onResponse(Response r) {
                // TextUtils.isEmpty treats both null and "" as empty, so a missing body never
                // reaches the parser.
                if (!TextUtils.isEmpty(r.body)) {
                    saveListResponse(r.body);
                }
            }
        });
    }

    /**
     * The code is final so the callback can pass it on to reportResult as the result's quantity.
     */
    public void postReport(final int code, Map<String, String> params) {
        ParamsRequest request = new ParamsRequest();
        request.code = code;
        request.params = params;
        request.action = StringDecoder.decode(new byte[]{}, "");
        NetworkClient.getInstance().post(StringDecoder.decode(new byte[]{}, ""), request, new ResponseCallback() {
            @Override
            public void onResponse(Response r) {
                if (!TextUtils.isEmpty(r.body)) {
                    reportResult(code, r.body, StringDecoder.decode(new byte[]{}, ""));
                }
            }
        });
    }

    /**
     * Wraps one value under a single decoded key in a new map; the request and its result
     * otherwise follow the same path as postReport.
     */
    public void postSingleValue(final int code, String stringValue) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(StringDecoder.decode(new byte[]{}, ""), stringValue);
        ParamsRequest request = new ParamsRequest();
        request.code = code;
        request.params = params;
        request.action = StringDecoder.decode(new byte[]{}, "");
        NetworkClient.getInstance().post(StringDecoder.decode(new byte[]{}, ""), request, new ResponseCallback() {
            @Override
            public void onResponse(Response r) {
                if (!TextUtils.isEmpty(r.body)) {
                    reportResult(code, r.body, StringDecoder.decode(new byte[]{}, ""));
                }
            }
        });
    }

    /**
     * Posts an empty ListRequest; a non-empty reply is mapped and cached by handleItemList.
     */
    public void fetchItems() {
        ListRequest request = new ListRequest();
        NetworkClient.getInstance().post(StringDecoder.decode(new byte[]{}, ""), request, new ResponseCallback() {
            @Override
            public void onResponse(Response r) {
                if (!TextUtils.isEmpty(r.body)) {
                    handleItemList(r.body);
                }
            }
        });
    }

    public void init() {

    }

    public void refreshItems(String tag) {
        fetchItems();
    }

    public void onMessage(String name) {

    }
}
