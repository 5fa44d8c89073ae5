/*
 * Shows one app-wide update prompt on the current foreground activity, built as an AlertDialog
 * whose positive button opens an update target. A force flag turns the neutral button and
 * cancellation into System.exit(0). Otherwise a cancel sets a flag that suppresses every later
 * show call for the life of the process. The dialog and dismissal state live in this one instance,
 * so repeated show calls do not stack dialogs.
 */
package app.core;

import app.bridge.ActivityHolder;

import app.util.AppInfo;
import app.billing.AppUtils;
import app.store.SdkConfig;

import codec.StringDecoder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatDialog;

public class UpdateDialog {

    private static final UpdateDialog INSTANCE = new UpdateDialog();

    public static UpdateDialog getInstance() {
        return INSTANCE;
    }

    private UpdateDialog() {
    }

    /**
     * The fields hold the last created dialog so show can tell whether one is still on screen.
     */
    private Dialog dialog = null;
    private AppCompatDialog appCompatDialog = null;
    /**
     * Set only by a non-forced cancel and never cleared, so after that point show returns early
     * until the process restarts.
     */
    private boolean dismissed = false;

    /**
     * Tries the targets in order: a non-empty url as a deep link, then a non-empty website opened
     * with an Intent, then the app's own package name as a deep link. Any exception is printed and
     * swallowed, so a failed launch does not crash the click handler.
     */
    private void openTarget(Activity activity, String url, String website) {
        try {
            if (!TextUtils.isEmpty(url)) {
                AppUtils.openDeepLink(activity, url, Tracker.getInstance().getCampaignId());
            } else if (!TextUtils.isEmpty(website)) {
                activity.startActivity(new Intent(StringDecoder.decode(new byte[]{}, ""), Uri.parse(website)));
            } else {
                AppUtils.openDeepLink(activity, AppInfo.getPackageName(SdkConfig.getContext()), Tracker.getInstance().getCampaignId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void show(String message, boolean force, String url, String website) {
        // The prompt is skipped when no activity is in the foreground, and it is not queued for
        // later.
        if (!ActivityHolder.getInstance().foreground) {
            return;
        }
        if (dismissed) {
            return;
        }

        // An empty or null message is replaced by a decoded default text.
        if (TextUtils.isEmpty(message)) {
            message = StringDecoder.decode(new byte[]{}, "");
        }
        Activity activity = ActivityHolder.getInstance().getActivity();
        if (activity != null && !activity.isDestroyed()) {
            if (activity instanceof Activity) {
                // Returns early when a dialog is already showing, so repeated calls do not stack
                // prompts.
                if (dialog != null && dialog.isShowing()) {
                    return;
                }
                if (appCompatDialog != null && appCompatDialog.isShowing()) {
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(message);
                // AlertDialog closes itself after a button click without calling the cancel
                // listener, so choosing this button leaves dismissed false and a later show can
                // prompt again.
                builder.setPositiveButton(StringDecoder.decode(new byte[]{}, ""), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        openTarget(activity, url, website);
                    }
                });
                // In forced mode this button ends the process. Otherwise it only closes the
                // dialog, again without setting dismissed.
                builder.setNeutralButton(StringDecoder.decode(new byte[]{}, ""), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (force) {
                            System.exit(0);
                        }
                    }
                });
                // Runs when the dialog is cancelled, for example with the back key or an outside
                // touch. In forced mode it exits; otherwise it records the dismissal.
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        if (force) {
                            System.exit(0);
                        } else {
                            dismissed = true;
                        }
                    }
                });
                // The dialog is stored before it is shown so the isShowing check above can see it
                // on the next call.
                dialog = builder.create();
                dialog.show();
            } else {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                builder.setMessage(message);
                builder.setPositiveButton(StringDecoder.decode(new byte[]{}, ""), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        openTarget(activity, url, website);
                    }
                });
                builder.setNeutralButton(StringDecoder.decode(new byte[]{}, ""), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (force) {
                            System.exit(0);
                        }
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        if (force) {
                            System.exit(0);
                        } else {
                            dismissed = true;
                        }
                    }
                });
                appCompatDialog = builder.create();
                appCompatDialog.show();
            }
        }
    }
}
