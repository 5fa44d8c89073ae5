package com.adfly.sdk.core.bean.asset;

/** Stand-in for the AdFly SDK's ad object parts: a video with its cover and a countdown. */
public class AdAsset {
    private Video video;
    private TimeCount timeCount;

    public Video getVideo() {
        return video;
    }

    public TimeCount getTimeCount() {
        return timeCount;
    }

    public static class Video {
        private String url;
        private String cover;

        public String getUrl() {
            return url;
        }

        public String getCover() {
            return cover;
        }
    }

    public static class TimeCount {
        private int interval;

        public int getInterval() {
            return interval;
        }
    }

    public static class Text {
        private String text;

        public String getText() {
            return text;
        }
    }
}
