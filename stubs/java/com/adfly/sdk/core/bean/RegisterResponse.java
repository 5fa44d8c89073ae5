package com.adfly.sdk.core.bean;

import com.google.gson.JsonElement;

/** Stand-in for the AdFly SDK's registration answer, read from the server's JSON. */
public class RegisterResponse {
    private EasyLogInfo easyLogInfo;
    private String publisherName;
    private String uid;
    private JsonElement publisherFlag;

    public EasyLogInfo getEasyLogInfo() {
        return easyLogInfo;
    }

    public String getPublisherName() {
        return publisherName;
    }

    public String getUid() {
        return uid;
    }

    public JsonElement getPublisherFlag() {
        return publisherFlag;
    }

    /** Where and how the stats are uploaded. */
    public static class EasyLogInfo {
        private String key;
        private String scheme;
        private String host;
        private String path;
        private String secret;

        public String getKey() {
            return key;
        }

        public String getScheme() {
            return scheme;
        }

        public String getHost() {
            return host;
        }

        public String getPath() {
            return path;
        }

        public String getSecret() {
            return secret;
        }
    }
}
