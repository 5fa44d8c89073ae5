/*
 * Declares four ad event callbacks, each passed the FrequencyLimiter the event concerns.
 */
package ads.frequency;

/**
 * Callbacks from a {@link FrequencyLimiter}.
 */
public interface LimiterListener {
    void onAdRewarded(FrequencyLimiter limiter);

    void onAdClosed(FrequencyLimiter limiter);

    void onAdStopped(FrequencyLimiter limiter);

    void onAdStarted(FrequencyLimiter limiter);
}
