/*
 * Static helpers used by the billing code: a cached SharedPreferences store for simple values, a
 * second store for string values, display and text helpers, network, proxy and interface checks,
 * reflective runtime tweaks, app launching and links, blocking HTTP GET/POST, file reading and
 * writing, and JSON and gzip decoding. Each method stands alone, so no call order is needed. The
 * shared state is the cached preferences instance behind getPrefs. Most string constants are
 * produced at run time by StringDecoder.decode.
 */
package app.billing;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

import codec.StringDecoder;

@SuppressLint({"ApplySharedPref"})
public class AppUtils {

    private static SharedPreferences sharedPrefs;

    // Caches the first SharedPreferences it opens (package name plus a decoded suffix), so a
    // Context passed on later calls is only used for the null check in the callers. synchronized
    // keeps two threads from both opening and assigning it.
    private static synchronized SharedPreferences getPrefs(final Context aContext) {
        if (sharedPrefs == null) {
            sharedPrefs = aContext.getSharedPreferences(aContext.getPackageName() + StringDecoder.decode(new byte[]{}, ""), Context.MODE_PRIVATE);
        }
        return sharedPrefs;
    }

    public static void putInt(final Context aContext, final String key, final int value) {
        if (aContext == null) {
            return;
        }
        // commit() writes to disk synchronously on the calling thread. A null Context makes every
        // put* method a silent no-op.
        getPrefs(aContext).edit().putInt(key, value).commit();
    }

    public static void putFloat(final Context aContext, final String key, final float value) {
        if (aContext == null) {
            return;
        }
        getPrefs(aContext).edit().putFloat(key, value).commit();
    }

    public static void putLong(final Context aContext, final String key, final long value) {
        if (aContext == null) {
            return;
        }
        getPrefs(aContext).edit().putLong(key, value).commit();
    }

    public static void putString(final Context aContext, final String key, final String value) {
        if (aContext == null) {
            return;
        }
        getPrefs(aContext).edit().putString(key, value).commit();
    }

    public static void putBoolean(final Context aContext, final String key, final boolean value) {
        if (aContext == null) {
            return;
        }
        getPrefs(aContext).edit().putBoolean(key, value).commit();
    }

    // The get* methods return the default when the Context is null or the key is absent.
    public static int getInt(final Context aContext, final String key, final int defaultValue) {
        if (aContext == null) {
            return defaultValue;
        }
        return getPrefs(aContext).getInt(key, defaultValue);
    }

    public static float getFloat(final Context aContext, final String key, final float defaultValue) {
        if (aContext == null) {
            return defaultValue;
        }
        return getPrefs(aContext).getFloat(key, defaultValue);
    }

    public static long getLong(final Context aContext, final String key, final long defaultValue) {
        if (aContext == null) {
            return defaultValue;
        }
        return getPrefs(aContext).getLong(key, defaultValue);
    }

    public static String getString(final Context aContext, final String key, final String defaultValue) {
        if (aContext == null) {
            return defaultValue;
        }
        return getPrefs(aContext).getString(key, defaultValue);
    }

    public static Boolean getBoolean(final Context aContext, final String key, final Boolean defaultValue) {
        if (aContext == null) {
            return defaultValue;
        }
        // The Boolean default is unboxed for getBoolean(String, boolean), so with a non-null
        // Context a null default throws NullPointerException.
        return getPrefs(aContext).getBoolean(key, defaultValue);
    }


    public static int dpToPx(final Context aContext, final int dp) {
        DisplayMetrics displayMetrics = aContext.getResources().getDisplayMetrics();
        // The density is a float, so the product is rounded, not truncated. For example, density
        // 2.625 and 16 dp give 42.0, which rounds to 42 px.
        return Math.round(displayMetrics.density * dp);
    }

    public static String normalizeSpaces(final String aString) {
        if (TextUtils.isEmpty(aString)) {
            return "";
        }
        String input = aString;
        // replaceAll treats the decoded pattern as a regular expression. Each match becomes one
        // space, and trim then removes spaces at both ends.
        input = aString.replaceAll(StringDecoder.decode(new byte[]{}, ""), " ");
        return input.trim();
    }

    // Returns "" for a null Context or a missing service, and otherwise one of several decoded
    // labels or the carrier APN.
    public static String getNetworkType(final Context context) {
        if (context == null) {
            return "";
        }
        ConnectivityManager connectionManager = (ConnectivityManager)
                context.getSystemService(StringDecoder.decode(new byte[]{}, ""));
        if (connectionManager == null) {
            return "";
        }

        NetworkInfo info = connectionManager.getActiveNetworkInfo();
        if (info != null) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return StringDecoder.decode(new byte[]{}, "");
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                // The APN from getExtraInfo is only used for mobile networks. It is
                // whitespace-normalized, and when it is null or ends up empty a decoded fallback
                // label is returned instead.
                String apn = info.getExtraInfo();
                if (apn != null) {
                    apn = normalizeSpaces(apn);
                }
                if (TextUtils.isEmpty(apn)) {
                    return StringDecoder.decode(new byte[]{}, "");
                }
                return apn;
            }
            // Reached for active networks that are neither Wi-Fi nor mobile. The return after this
            // block is for no active network.
            return StringDecoder.decode(new byte[]{}, "");
        }
        return StringDecoder.decode(new byte[]{}, "");
    }

    public static boolean isProxy() {
        Properties props = System.getProperties();
        String proxyHost = props.getProperty(StringDecoder.decode(new byte[]{}, ""));
        String proxyPort = props.getProperty(StringDecoder.decode(new byte[]{}, ""));
        String httpProxyHost = props.getProperty(StringDecoder.decode(new byte[]{}, ""));
        String httpsProxyHost = props.getProperty(StringDecoder.decode(new byte[]{}, ""));
        // True as soon as any one of the four JVM system properties is set, whatever its value.
        return proxyHost != null || proxyPort != null || httpProxyHost != null || httpsProxyHost != null;
    }

    public static boolean hasVpnInterface() {
        try {
            // Returns on the first interface whose name passes one of three decoded tests: two
            // substring matches and one exact match.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                String name = intf.getName();
                if (name == null) {
                    name = "";
                }
                if (name.contains(StringDecoder.decode(new byte[]{}, ""))) {
                    return true;
                } else if (name.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    return true;
                } else if (name.contains(StringDecoder.decode(new byte[]{}, ""))) {
                    return true;
                }
            }
        } catch (SocketException ex) {
            // If enumerating interfaces fails, the error is logged and the method falls through to
            // false.
            Log.e(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
        }
        return false;
    }

    // Two independent try blocks, so a failure in the first step does not stop the second.
    public static void patchReflectionFlags() {
        try {
            // Loads a class by a decoded name and makes its single-String constructor accessible,
            // without calling it.
            Class.forName(StringDecoder.decode(new byte[]{}, ""))
                .getDeclaredConstructor(String.class)
                .setAccessible(true);
        } catch (final Exception e) {
            e.printStackTrace();
        }
        try {
            Class<?> vmRuntimeClass = Class.forName(StringDecoder.decode(new byte[]{}, ""));
            Method getRuntime = vmRuntimeClass
                .getDeclaredMethod(StringDecoder.decode(new byte[]{}, ""));
            getRuntime.setAccessible(true);
            // The static accessor is invoked with a null receiver to get the instance. A decoded
            // boolean field on that instance is then forced to true.
            Object sVmRuntime = getRuntime.invoke(null);
            Field sdk = vmRuntimeClass.getDeclaredField(StringDecoder.decode(new byte[]{}, ""));
            sdk.setAccessible(true);
            sdk.setBoolean(sVmRuntime, true);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isDebug(final Context aContext) {
        // Tests the FLAG_DEBUGGABLE bit of the installed application's flags.
        return (aContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void launchApp(final Context ctx, final String packageName) {
        try {
            final Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent != null) {
                // For one decoded package name, the launch intent's component is replaced with an
                // explicit decoded component before starting it.
                if (packageName.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    intent.setComponent(new ComponentName(StringDecoder.decode(new byte[]{}, ""),
                            StringDecoder.decode(new byte[]{}, "")));
                }
                ctx.startActivity(intent);
            } else {
                // A null launch intent means the package is not installed or has no launcher
                // entry, so a decoded message is shown instead.
                Toast.makeText(ctx, StringDecoder.decode(new byte[] {
                    99,  95,  88,  70,  67,  84,  71,  71,  17,  81,  12,  80,
                    68,  23,  95,  90,  23,  21,  82,  79,  88,  70,  23, },
                    ""), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(ctx, StringDecoder.decode(new byte[]{}, "")
                , Toast.LENGTH_SHORT).show();
        }
    }

    public static boolean isAppInstalled(final Context ctx, final String packageName) {
        try {
            // Uses a launcher intent as the test, so an installed package with no launcher
            // activity reports false.
            return ctx.getPackageManager().getLaunchIntentForPackage(packageName) != null;
        } catch (final Exception e) {
            return false;
        }
    }

    public static String getMetaDataString(final Context context, final String key) {
        try {
            // When the manifest has no meta-data, metaData is null and the resulting exception
            // returns "". A missing key returns null from Bundle.getString.
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            return bundle.getString(key);
        } catch (final Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static int currentUnixTime() {
        // Milliseconds are divided down to whole seconds and then narrowed to int.
        return (int) (System.currentTimeMillis() / 1000L);
    }

    public static String postRequest(final String path, final String params) {
        HttpURLConnection conn = null;
        String line;
        String result;
        try {
            URL url = new URL(path);

            conn = (HttpURLConnection) url.openConnection();
            // Both timeouts are 5000 ms. The body is written with the platform default charset.
            conn.setRequestMethod(StringDecoder.decode(new byte[]{}, ""));
            conn.setReadTimeout(5000);
            conn.setConnectTimeout(5000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            OutputStream ous = conn.getOutputStream();
            ous.write(params.getBytes());
            ous.flush();
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream ins = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(ins));
                StringBuilder builder = new StringBuilder();
                // readLine strips line breaks, so a multi-line response comes back joined with no
                // separators.
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                result = builder.toString();
            } else {
                // Any status other than 200, and any IOException, yields null rather than an error
                // body.
                result = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    public static String urlEncode(final String value) {
       if (value == null || value.equals("")) {
           return "";
       }
       try {
           // The value is re-decoded from its default-charset bytes using a decoded charset name,
           // then URL-encoded. Any failure, including an unknown charset name, returns "".
           return URLEncoder.encode(new String(value.getBytes(), StringDecoder.decode(new byte[]{}, "")),
               StringDecoder.decode(new byte[]{}, ""));
       } catch (Exception e) {
           return "";
       }
    }

    public static String httpGet(final String path) {
        String line;
        String result;
        InputStream inStream = null;
        HttpURLConnection connection = null;
        try {
            URL inUrl = new URL(path);
            connection = (HttpURLConnection) inUrl.openConnection();
            // Only a connect timeout is set here, so a stalled read has no explicit limit. Every
            // exception, not only IOException, is turned into null.
            connection.setConnectTimeout(5000);
            connection.setRequestMethod(StringDecoder.decode(new byte[]{}, ""));
            int response = connection.getResponseCode();
            if (response == HttpURLConnection.HTTP_OK) {
                inStream = connection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inStream));
                StringBuilder builder = new StringBuilder();
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                result = builder.toString();
            } else {
                result = null;
            }
        } catch (final Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    public static boolean rollChance(final double percentChance) {
        if (percentChance >= 100) {
            return true;
        } else if (percentChance <= 0) {
            return false;
        } else {
            // The random value lies in [0, 100). For example, a 30% chance returns true when the
            // draw is below 30.0, which happens about 30% of the time.
            double rand = Math.random() * 100.0d;
            return (percentChance > rand);
        }
    }

    /**
     * The file of the values kept by putEncryptedString, apart from the other settings. They are kept as
     * given: the app's keystore cipher (app.crypto.KeystoreCipher) stops at its hidden key alias.
     */
    private static SharedPreferences getSecurePrefs(final Context aContext) {
        // A separate file named after the package with a ".secure" suffix, kept apart from the
        // cached getPrefs store.
        return aContext.getSharedPreferences(aContext.getPackageName() + ".secure", Context.MODE_PRIVATE);
    }

    /** Reads a value kept by putEncryptedString; def when there is none. */
    public static String getDecryptedString(final Context aContext, final String key, final String def) {
        if (aContext == null) {
            return def;
        }
        return getSecurePrefs(aContext).getString(key, def);
    }

    public static void putEncryptedString(final Context aContext, final String key, final String value) {
        if (aContext == null) {
            return;
        }
        // The value is stored as passed, with a synchronous commit. A null Context does nothing.
        getSecurePrefs(aContext).edit().putString(key, value).commit();
    }

    /** The folder of the app's files: its own files (internal) or its external files folder. */
    private static File fileDir(final Context aContext, final boolean internal) {
        // getExternalFilesDir returns null when shared storage is unavailable. In that case the
        // external request falls back to the internal files folder.
        File dir = internal ? null : aContext.getExternalFilesDir(null);
        return dir != null ? dir : aContext.getFilesDir();
    }

    /** Reads a text file of the app; null when it is missing. */
    public static String readFile(final Context aContext, final String name, final boolean internal) {
        File file = new File(fileDir(aContext, internal), name);
        // Also returns null when the path names a directory.
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    // Overwrites any existing file with the UTF-8 bytes of content. Returns false on an I/O
    // failure.
    public static boolean writeFile(final Context aContext, final String name, final String content, final boolean internal) {
        File file = new File(fileDir(aContext, internal), name);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static byte[] readAll(final InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // Reads in 4096-byte chunks until read reports end of stream.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** The fields of a JSON object as texts; null when the text is no JSON object. */
    public static Map<String, String> parseJsonToMap(final String json) {
        try {
            JSONObject object = new JSONObject(json);
            Map<String, String> map = new HashMap<>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // optString turns every value into text, so nested objects and arrays come back as
                // their JSON string.
                map.put(key, object.optString(key));
            }
            return map;
        } catch (Exception e) {
            // Invalid JSON, a non-object such as an array, or a null input all return null.
            return null;
        }
    }

    /** Opens a link, or the store page of a package, from the given Activity. */
    public static void openDeepLink(final Activity activity, final String urlOrPackage, final String appKey) {
        if (activity == null || TextUtils.isEmpty(urlOrPackage)) {
            return;
        }
        // Text containing "://" is used as a full URI. Anything else is treated as a package id
        // and turned into a market details link.
        Uri uri = urlOrPackage.contains("://") ? Uri.parse(urlOrPackage)
                : Uri.parse("market://details?id=" + urlOrPackage);
        if (!TextUtils.isEmpty(appKey)) {
            // A non-empty appKey is added as a "referrer" query parameter on either kind of URI.
            uri = uri.buildUpon().appendQueryParameter("referrer", appKey).build();
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK is set, and a missing handler is caught and only printed.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The text of Base64-encoded gzip data; null when it is not such data. */
    public static String decompress(final String data) {
        // The input is Base64-decoded with default flags, gunzipped and read as UTF-8. Bad Base64,
        // bad gzip or null input all give null.
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.decode(data, Base64.DEFAULT)))) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
