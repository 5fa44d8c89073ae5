package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for androidx.appcompat's AlertDialog (an AAR, which Maven can't put on the class
 * path): an AppCompatDialog showing the message above its buttons.
 */
public class AlertDialog extends AppCompatDialog {
    private final LinearLayout content;

    protected AlertDialog(Context context) {
        super(context);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        setContentView(content);
    }

    public static class Builder {
        private final AlertDialog dialog;

        public Builder(Context context) {
            dialog = new AlertDialog(context);
        }

        /**
         * Each call adds a TextView on top; androidx replaces the message.
         */
        public Builder setMessage(CharSequence message) {
            TextView text = new TextView(dialog.getContext());
            text.setText(message);
            dialog.content.addView(text, 0);
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return addButton(text, listener, BUTTON_POSITIVE);
        }

        public Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return addButton(text, listener, BUTTON_NEUTRAL);
        }

        private Builder addButton(CharSequence text, DialogInterface.OnClickListener listener, int which) {
            Button button = new Button(dialog.getContext());
            button.setText(text);
            button.setOnClickListener(v -> {
                // A null listener throws here; androidx allows null and just dismisses.
                listener.onClick(dialog, which);
                dialog.dismiss();
            });
            dialog.content.addView(button);
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            dialog.setOnCancelListener(listener);
            return this;
        }

        public AlertDialog create() {
            // Every call returns the same dialog; androidx builds a new one.
            return dialog;
        }
    }
}
