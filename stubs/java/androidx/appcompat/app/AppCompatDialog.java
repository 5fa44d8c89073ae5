package androidx.appcompat.app;

import android.app.Dialog;
import android.content.Context;

/**
 * Stand-in for androidx.appcompat's AppCompatDialog (an AAR, which Maven can't put on the
 * class path): a plain platform Dialog.
 */
public class AppCompatDialog extends Dialog {

    /**
     * Applies no AppCompatDelegate or AppCompat theme, unlike androidx.
     */
    public AppCompatDialog(Context context) {
        super(context);
    }
}
