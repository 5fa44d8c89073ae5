/*
 * Checks three singletons that hold login and tracking state, then the JSON forms of two payload
 * types. The singletons are SessionManager, TrackingState (whose values are mirrored into
 * CacheStore) and ConfigHolder. Because all of them are process-wide instances, a value set early
 * in the first test is still there for later assertions. The session's user id is one such value,
 * and it is what the final decrypted read returns.
 */
package app.state;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import api.ApiResponse;
import app.billing.AppUtils;
import app.bridge.CacheStore;
import app.payload.IntAttribute;
import app.promo.PromoData;
import app.promo.UpdateResponse;
import com.appsflyer.JsonMapper;
import config.store.ConfigHolder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StateTest {

    @Test
    public void sessionPayloadTrackingStateAndTokenHolder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SessionManager session = SessionManager.getInstance();
        // The payload goes through the shared mapper rather than being built by hand. This checks
        // that the JSON keys user.userId, expiry and token land in the fields that getUserId,
        // getExpiry and getToken read.
        session.storePayload(JsonMapper.getMapper().fromJson(
                "{\"user\":{\"userId\":\"u7\"},\"expiry\":99,\"token\":\"t\"}", ApiResponse.SessionPayload.class));
        assertEquals("u7", session.getUserId());
        assertEquals("t", session.getToken());
        assertEquals(99, session.getExpiry());
        session.storePayload(null); // without a payload the id read back is the kept one
        assertEquals("u7", session.getUserId());

        TrackingState state = TrackingState.getInstance();
        String on = "{\"enabled\":true}";
        // update takes both the parsed ConfigData and the raw JSONObject. In the second call below
        // only the raw JSON says false, since the ConfigData is a default instance, and the cached
        // flag still reads false afterwards.
        state.update(JsonMapper.getMapper().fromJson(on, ApiResponse.ConfigData.class), new JSONObject(on));
        assertEquals(true, CacheStore.getInstance().get("enabled"));
        state.update(new ApiResponse.ConfigData(), new JSONObject("{\"enabled\":false}"));
        assertEquals(false, CacheStore.getInstance().get("enabled"));
        state.setCampaignId("c1");
        assertEquals("c1", CacheStore.getInstance().get("campaignId"));
        // Neither update carried a percentage, and getPercentage still reads 100.
        assertEquals(100f, state.getPercentage(), 0f);

        ConfigHolder holder = ConfigHolder.getInstance();
        // The JSON keys differ from the getter names: category comes back through getUid and
        // headline through getStoredToken.
        holder.setConfig(JsonMapper.getMapper().fromJson(
                "{\"category\":\"uid9\",\"headline\":\"tok\"}", UpdateResponse.UpdateInfo.class));
        assertEquals("uid9", holder.getUid());
        assertEquals("tok", holder.getStoredToken());
        // every kept string has the one hidden key: the session's user id stays, the token isn't kept
        assertEquals("u7", AppUtils.getDecryptedString(app, "", ""));
    }

    @Test
    public void payloadsAndDtosInJson() {
        assertEquals("{\"\":3}", new IntAttribute("a", 3).toJson().toString()); // both keys hidden
        // Gson keeps the field defaults of the promo config: merge leaves unset values alone
        PromoData.PromoConfig config = JsonMapper.getMapper().fromJson("{\"priority\":5}", PromoData.PromoConfig.class);
        // merge takes a second argument, passed null here. The source object sets only weight, so
        // priority 5 from the first parse stays, ratio keeps its default of -1, and weight becomes
        // 2.
        config.merge(JsonMapper.getMapper().fromJson("{\"weight\":2}", PromoData.PromoConfig.class), null);
        assertEquals(5, config.priority);
        assertEquals(-1f, config.ratio, 0f);
        assertEquals(2f, config.weight, 0f);
    }
}
