package ads.frequency;

/**
 * Callbacks from a {@link FrequencyLimiter}.
 */
public interface LimiterListener {
    void onCounted(FrequencyLimiter limiter);

    void onReset(FrequencyLimiter limiter);

    void onLimited(FrequencyLimiter limiter);

    void onAllowed(FrequencyLimiter limiter);
}
