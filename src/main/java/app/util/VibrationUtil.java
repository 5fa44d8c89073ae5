/*
 * Wraps the system Vibrator for one-shot and patterned vibration, using the VibrationEffect API on
 * Oreo and later and the older vibrate overloads before that. All entry points share one lazily
 * fetched Vibrator. The vibrate and cancel paths swallow exceptions, so an unsupported device or a
 * rejected argument produces no vibration.
 */
package app.util;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import codec.StringDecoder;

public class VibrationUtil {

    private static Vibrator vibrator;

    /**
     * Fetches the service once through the application context and caches it in a static field, so
     * later calls ignore the Context they pass in. A null result is fetched again on the next
     * call.
     */
    private static Vibrator getVibrator(Context context){
        if (vibrator == null) {
            vibrator = (Vibrator) context.getApplicationContext().getSystemService(StringDecoder.decode(new byte[] {}, ""));
        }
        return vibrator;
    }

    /**
     * 简单振动，一次产生的一个振动效果
     * @param milliseconds 振动持续时间（毫秒）
     */
    public static void vibrate(Context context, long milliseconds) {
        // Passes -1, which vibrateOneShot maps to VibrationEffect.DEFAULT_AMPLITUDE.
        vibrateOneShot(context, milliseconds, -1);
    }

    /**
     * 简单振动，一次产生的一个振动效果
     * @param milliseconds 振动持续时间（毫秒）
     * @param amplitude 振动强度（1-255）
     */
    public static void vibrateOneShot(Context context, long milliseconds, int amplitude) {
        try {
            Vibrator vibrator = getVibrator(context);
            if (vibrator != null && vibrator.hasVibrator()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Only -1 is translated; any other amplitude goes straight to createOneShot,
                    // which accepts 1 to 255 and throws outside that range, and the catch ignores
                    // the exception. Before Oreo the amplitude is not used.
                    vibrator.vibrate(VibrationEffect.createOneShot(milliseconds,
                            amplitude == -1 ? VibrationEffect.DEFAULT_AMPLITUDE : amplitude));
                } else {
                    vibrator.vibrate(milliseconds);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * 要开启的振动持续时间数组
     * @param pattern
     */
    public static void vibratePattern(Context context, long[] pattern) {
        // A repeat of -1 plays the pattern once; the pattern alternates off and on durations in
        // milliseconds, starting with a delay.
        vibrateWaveform(context, pattern, -1);
    }

    /**
     * 要开启的振动持续时间数组
     * @param jsonPattern
     * @param repeat 重复节数
     */
    public static void vibratePatternJson(Context context, String jsonPattern, int repeat) {
        try {
            JSONObject jo = new JSONObject(jsonPattern);
            // The pattern is read as an array under a decoded key. Each element goes through
            // toString and Long.parseLong, so 200 becomes 200L, while 12.5 throws
            // NumberFormatException, which this catch does not stop because it covers only
            // JSONException.
            JSONArray ja = jo.getJSONArray(StringDecoder.decode(new byte[] {65,4,64,64,83,22,95}, ""));
            long[] values = new long[ja.length()];
            for (int i = 0; i < ja.length(); i++) {
                values[i] = Long.parseLong(ja.get(i).toString());
            }
            vibrateWaveform(context, values, repeat);
        } catch (JSONException jse) {
            jse.printStackTrace();
        }
    }

    /**
     * 要开启的振动持续时间数组
     * @param intPattern
     * @param repeat 重复节数
     */
    public static void vibratePatternInts(Context context, int[] intPattern, int repeat) {
        // Null or empty arrays are ignored; each int is widened to a long with its value
        // unchanged.
        if (intPattern != null && intPattern.length > 0) {
            long[] pattern = new long[intPattern.length];
            for (int i = 0; i < intPattern.length; i++) {
                pattern[i] = intPattern[i];
            }
            vibrateWaveform(context, pattern, repeat);
        }
    }

    /**
     * 要开启的振动持续时间数组
     * @param pattern
     * @param repeat 重复节数
     */
    public static void vibrateWaveform(Context context, long[] pattern, int repeat) {
        try {
            Vibrator vibrator = getVibrator(context);
            if (vibrator != null && vibrator.hasVibrator()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // repeat is the pattern index to loop back to, or -1 for no repeat. An index
                    // outside the pattern makes the platform throw, and the catch below drops the
                    // exception.
                    vibrator.vibrate(VibrationEffect.createWaveform(pattern, repeat));
                } else {
                    vibrator.vibrate(pattern, repeat);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * 要开启的振动持续时间数组
     * @param pattern
     * @param amplitudes
     * @param repeat 重复节数
     */
    public static void vibrateWaveformAmplitudes(Context context, long[] pattern, int[] amplitudes, int repeat) {
        try {
            Vibrator vibrator = getVibrator(context);
            if (vibrator != null && vibrator.hasVibrator()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(VibrationEffect.createWaveform(pattern, amplitudes, repeat == -1 ? VibrationEffect.DEFAULT_AMPLITUDE : repeat));
                } else {
                    // Before Oreo the amplitudes are not used; only the timings and repeat reach
                    // the older API.
                    vibrator.vibrate(pattern, repeat);
                }
            }
        } catch (Exception e) {

        }
    }

    public static void cancelVibration(Context context) {
        try {
            Vibrator vibrator = getVibrator(context);
            // A null vibrator throws here and the exception is ignored, so cancelling on a device
            // without the service does nothing.
            vibrator.cancel();
        } catch (Exception e) {

        }
    }
}
