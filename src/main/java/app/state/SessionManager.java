/*
 * Keeps the latest session payload in memory and the user id in encrypted preferences so the id
 * outlives the process. storePayload writes the id only when none is stored, so the first id kept
 * stays until cleared elsewhere. Before any payload arrives, the getters fall back to 0, an empty
 * token, the stored id or null.
 */
package app.state;

import android.text.TextUtils;

import app.store.SdkConfig;

import app.billing.AppUtils;

import api.ApiResponse;

import codec.StringDecoder;

public class SessionManager {

    private static SessionManager instance = new SessionManager();
    private ApiResponse.SessionPayload payload;

    public static SessionManager getInstance() {
        return instance;
    }

    public void storePayload(ApiResponse.SessionPayload requestSession) {
        try {
            // Assigned before anything that can throw, so the payload is kept even if reading or
            // writing the stored id fails.
            this.payload = requestSession;
            if (TextUtils.isEmpty(AppUtils.getDecryptedString(SdkConfig.getContext(), StringDecoder.decode(new byte[]{}, ""), ""))) {
                AppUtils.putEncryptedString(SdkConfig.getContext(), StringDecoder.decode(new byte[]{}, ""), payload.user.userId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ApiResponse.SessionPayload getPayload() {
        return payload;
    }

    public long getExpiry() {
        return payload != null ? getPayload().expiry : 0;
    }

    public String getToken() {
        return payload != null ? getPayload().token : "";
    }

    public String getUserId() {
        if (payload != null) {
            return payload.user.userId;
        } else {
            return AppUtils.getDecryptedString(SdkConfig.getContext(), StringDecoder.decode(new byte[]{}, ""), "");
        }
    }

    public ApiResponse.SessionMeta getMeta() {
        return payload != null && payload.meta != null ? this.payload.meta : null;
    }
}
