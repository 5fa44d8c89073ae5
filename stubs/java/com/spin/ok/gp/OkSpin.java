package com.spin.ok.gp;

import android.app.ActivityThread;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.spin.ok.gp.utils.Error;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the OkSpin SDK (the ad service is not rebuilt). Callbacks come on the main
 * thread: init with an app id succeeds, a loaded icon is ready, a ready icon shows as a plain
 * view whose tap opens the interactive page, which opens once the SDK is initialised.
 */
public final class OkSpin {
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Set<String> readyIcons = new HashSet<>();
    private static SpinListener listener;
    private static boolean init;

    private OkSpin() {
    }

    public interface SpinListener {
        void onInitSuccess();

        void onInitFailed(Error error);

        void onIconReady(String iconId);

        void onIconLoadFailed(String iconId, Error error);

        void onIconShowFailed(String iconId, Error error);

        void onIconClick(String iconId);

        void onInteractiveOpen(String iconId);

        void onInteractiveOpenFailed(String iconId, Error error);

        void onInteractiveClose(String iconId);

        void onOfferWallOpen(String offerWallId);

        void onOfferWallOpenFailed(String offerWallId, Error error);

        void onOfferWallClose(String offerWallId);
    }

    public static boolean isInit() {
        return init;
    }

    public static void initSDK(final String appId) {
        handler.post(() -> {
            if (TextUtils.isEmpty(appId)) {
                if (listener != null) listener.onInitFailed(new Error("no app id"));
                return;
            }
            init = true;
            if (listener != null) listener.onInitSuccess();
        });
    }

    public static void setListener(SpinListener spinListener) {
        listener = spinListener;
    }

    public static void loadIcon(final String iconId) {
        handler.post(() -> {
            if (!init || TextUtils.isEmpty(iconId)) {
                if (listener != null) listener.onIconLoadFailed(iconId, new Error("not initialised or no icon id"));
                return;
            }
            readyIcons.add(iconId);
            if (listener != null) listener.onIconReady(iconId);
        });
    }

    public static boolean isIconReady(String iconId) {
        return readyIcons.contains(iconId);
    }

    public static View showIcon(final String iconId) {
        if (!isIconReady(iconId)) {
            handler.post(() -> {
                if (listener != null) listener.onIconShowFailed(iconId, new Error("icon not ready"));
            });
            return null;
        }
        View icon = new View(ActivityThread.currentApplication());
        icon.setBackgroundColor(Color.rgb(255, 152, 0));
        icon.setOnClickListener(v -> {
            if (listener != null) listener.onIconClick(iconId);
            openInteractive(iconId);
        });
        return icon;
    }

    public static boolean isInteractiveReady(String iconId) {
        return init;
    }

    public static void openInteractive(final String iconId) {
        handler.post(() -> {
            if (listener == null) return;
            if (init) listener.onInteractiveOpen(iconId);
            else listener.onInteractiveOpenFailed(iconId, new Error("not initialised"));
        });
    }
}
