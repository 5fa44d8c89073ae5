package com.adfly.sdk.core;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.bootstrap.ForegroundBackgroundListener;
import app.bootstrap.RegistrationRetryTask;
import app.bootstrap.SdkInitializer;

/**
 * Stand-in for the AdFly SDK's entry point (the ad service is not rebuilt). It holds the
 * application, runs the SDK's start-up (app.bootstrap.SdkInitializer) and tells the added
 * initialization listeners once registration has finished.
 */
public class AdFlySdk implements SdkInitializationListener {
    private static AdFlySdk instance;

    private Application application;
    private AppLifecycle appLifecycle;
    private SdkInitializer initializer;
    private volatile boolean initialized;
    private final List<SdkInitializationListener> initializationListeners = new ArrayList<>();

    public static synchronized AdFlySdk getInstance() {
        if (instance == null) {
            instance = new AdFlySdk();
        }
        return instance;
    }

    public static boolean isInitialized() {
        return getInstance().initialized;
    }

    /** The SDK's public start: the listener hears when registration has finished. */
    public static void initialize(Application application, SdkConfiguration configuration, SdkInitializationListener listener) {
        getInstance().addInitializationListener(listener);
        getInstance().start(application, configuration);
    }

    /** Keeps the application and starts device id collection and registration. */
    public void start(Application application, SdkConfiguration configuration) {
        this.application = application;
        initialized = false;
        initializer = new SdkInitializer(application, configuration, this);
        appLifecycle = new AppLifecycle();
        appLifecycle.addListener(new ForegroundBackgroundListener(initializer));
        application.registerActivityLifecycleCallbacks(appLifecycle);
        initializer.start();
    }

    public Context getContext() {
        return application;
    }

    public String getAppProcessName() {
        return Application.getProcessName();
    }

    public AppLifecycle getAppLifecycle() {
        return appLifecycle;
    }

    /** Registers again at once when the device ids are collected but registration has not succeeded yet. */
    public void tryInitialize() {
        if (!initialized && initializer != null && initializer.initialized) {
            new RegistrationRetryTask(initializer.registrationManager).run();
        }
    }

    public void addInitializationListener(SdkInitializationListener listener) {
        synchronized (initializationListeners) {
            if (!initializationListeners.contains(listener)) {
                initializationListeners.add(listener);
            }
        }
    }

    public void removeInitializationListener(SdkInitializationListener listener) {
        synchronized (initializationListeners) {
            initializationListeners.remove(listener);
        }
    }

    @Override
    public void onInitializationFinished() {
        initialized = true;
        List<SdkInitializationListener> copy;
        synchronized (initializationListeners) {
            copy = new ArrayList<>(initializationListeners);
        }
        for (SdkInitializationListener listener : copy) {
            listener.onInitializationFinished();
        }
    }
}
