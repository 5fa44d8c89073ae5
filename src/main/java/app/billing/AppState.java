/*
 * Each field is null until some caller assigns it; BillingClientWrapper reads accountId for
 * purchases and currentActivity when reporting them.
 */
package app.billing;

import android.app.Activity;

/**
 * What the billing layer shares: the Activity it runs on, the game's callback and the account id.
 */
public class AppState {

    public static Activity currentActivity;

    public static BillingCallback callback;

    public static String accountId;
}
