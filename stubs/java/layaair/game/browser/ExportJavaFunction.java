package layaair.game.browser;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the LayaAir engine's Java-to-JS entry (the engine is not rebuilt): each call
 * that would run the game's JS callback is logged and kept, callback object, method and
 * value, so that whoever plays the engine's part can read what the game would receive.
 */
public class ExportJavaFunction {
    public static final List<Call> calls = Collections.synchronizedList(new ArrayList<Call>());

    public static class Call {
        public final Object cb;
        public final String method;
        public final Object value;

        Call(Object cb, String method, Object value) {
            this.cb = cb;
            this.method = method;
            this.value = value;
        }
    }

    public static void CallBackToJS(Object cb, String method, Object value) {
        Log.i("ExportJavaFunction", cb + "." + method + "(" + value + ")");
        calls.add(new Call(cb, method, value));
    }
}
