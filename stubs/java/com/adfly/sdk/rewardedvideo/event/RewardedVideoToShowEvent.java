package com.adfly.sdk.rewardedvideo.event;

import com.adfly.sdk.core.stat.StatsEvent;

/** Stand-in for the AdFly SDK's "rewarded video to show" stats event. */
public class RewardedVideoToShowEvent extends StatsEvent {
    public RewardedVideoToShowEvent(boolean ready, String type, String source, String sid) {
        super("rewarded_video_to_show", ready, type, source, sid);
    }
}
