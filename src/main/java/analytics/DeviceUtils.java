/*
 * Static helpers that collect device and app facts: a secure-settings identifier, maker and model,
 * network type and reachability, screen size, a root check and a Base64 digest of the app's
 * signing certificate. Every setting name, service name, path, command and algorithm is decoded at
 * run time through StringDecoder. Several methods catch failures and return a fallback (-1, false,
 * an empty string or a decoded default) rather than throwing. getAndroidIdFromAppContext and
 * getAppSignatureHash take their context from SdkConfig instead of a parameter, so they depend on
 * SdkConfig.getContext() being set.
 */
package analytics;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import app.billing.AppUtils;
import app.store.SdkConfig;
import app.util.AppInfo;
import codec.StringDecoder;

class DeviceUtils {
    /**
     * Reads a secure setting under a decoded name. A null or empty value, or any exception such as
     * one from a null context, yields the decoded fallback string instead.
     */
    public static String getAndroidId(Context context) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), StringDecoder.decode(new byte[]{}, ""));
            if (TextUtils.isEmpty(id)) return StringDecoder.decode(new byte[]{}, "");
            return id;
        } catch (Exception e) {
            return StringDecoder.decode(new byte[]{}, "");
        }
    }

    public static String getManufacturer() {

        return AppUtils.normalizeSpaces(Build.MANUFACTURER);
    }

    public static String getModel() {
        return AppUtils.normalizeSpaces(Build.MODEL);
    }

    /**
     * Returns whatever AppUtils.getNetworkType gives, unlike getNetworkType in this class, which
     * returns the numeric type.
     */
    public static String getNetworkName(Context context) {
        return AppUtils.getNetworkType(context);
    }

    /**
     * Returns the ConnectivityManager type constant of the active network. It returns -1 when the
     * service lookup fails or there is no active network, so callers can treat -1 as unknown or
     * offline.
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(StringDecoder.decode(new byte[]{}, ""));
        if (connMgr == null) {
            return -1;
        }
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo == null) {
            return -1;
        }
        return networkInfo.getType();
    }

    /**
     * Runs three checks in order and stops at the first positive one: the build tags contain a
     * decoded marker, any decoded file path exists, or a decoded command prints at least one line.
     * If the command cannot start, execForLines returns null, and that counts as not rooted.
     */
    public static boolean isRooted() {
        String buildTags = Build.TAGS;
        if (buildTags != null && buildTags.contains(StringDecoder.decode(new byte[]{}, ""))) {
            return true;
        }
        String[] paths = { StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""),
                StringDecoder.decode(new byte[]{}, ""),
                StringDecoder.decode(new byte[]{}, ""),
                StringDecoder.decode(new byte[]{}, ""),
                StringDecoder.decode(new byte[]{}, ""),
                StringDecoder.decode(new byte[]{}, ""),
                StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""),
                StringDecoder.decode(new byte[]{}, "") };
        // An exception from exists() is logged and ends the path loop, but the command check below
        // still runs.
        try {
            for (String path : paths) {
                if ((new File(path)).exists()) return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        ArrayList<String> cmd = execForLines(new String[]{StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "") });
        if (cmd != null && cmd.size() > 0) return true;

        return false;

    }

    /**
     * Starts the command and collects its stdout lines until end of stream. It returns null only
     * when the process cannot be started. A read error is logged, and the lines read so far are
     * returned.
     */
    private static ArrayList<String> execForLines(String[] command) {
        ArrayList<String> retList = new ArrayList<String>();
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(command);
        } catch (Exception e) {
            return null;
        }
        BufferedWriter os = new BufferedWriter(new OutputStreamWriter(process.getOutputStream()));
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line = "";
        try {
            while ((line = reader.readLine()) != null) {
                retList.add(line);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return retList;

    }
    /**
     * First requires an active network that reports itself available. On API 21 and later it then
     * needs some network other than a VPN to be CONNECTED. On older releases, any connected
     * NetworkInfo is enough. Example: on API 21+, with only a VPN connected, the result is false.
     */
    @TargetApi(21)
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(StringDecoder.decode(new byte[]{}, ""));
        if (manager == null) return false;
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo == null) return false;
        if (!networkInfo.isAvailable()) return false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Network[] networks = manager.getAllNetworks();
            for (Network network : networks) {
                NetworkInfo info = manager.getNetworkInfo(network);
                if (info != null) {
                    int type = info.getType();
                    if (type != ConnectivityManager.TYPE_VPN && info.getState().equals(NetworkInfo.State.CONNECTED))
                        return true;
                }
            }
        } else {
            NetworkInfo[] networks = manager.getAllNetworkInfo();
            if (networks == null) return false;
            for (NetworkInfo info : networks) {
                if (info.isConnected()) return true;
            }
        }
        return false;
    }

    /**
     * Uses getRealMetrics, so the size covers the full physical display area. The result is width,
     * a decoded separator, then height, e.g. 1080 and 2340 joined around that separator.
     */
    public static String getScreenSize(Context context) {
        final DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(StringDecoder.decode(new byte[]{}, ""));
        Display d = wm.getDefaultDisplay();
        d.getRealMetrics(metrics);
        int w = metrics.widthPixels;
        int h = metrics.heightPixels;
        return w + StringDecoder.decode(new byte[]{}, "") + h;
    }

    /**
     * Same lookup and fallbacks as getAndroidId, but uses the context held by SdkConfig. If that
     * context is null, the exception is caught and the fallback is returned.
     */
    public static String getAndroidIdFromAppContext() {
        try {
            String id = Settings.Secure.getString(SdkConfig.getContext().getContentResolver(), StringDecoder.decode(new byte[]{}, ""));
            if (TextUtils.isEmpty(id)) return StringDecoder.decode(new byte[]{}, "");
            return id;
        } catch (Exception e) {
            return StringDecoder.decode(new byte[]{}, "");
        }
    }

    /**
     * Returns "" in debug builds. Otherwise it hashes the app's first signing certificate. Each
     * inner catch only logs, so a failed step leaves a null that makes the next step throw, and
     * the outer catch then returns "". If the digest step itself fails, its catch leaves hexString
     * null and null is returned.
     */
    public static String getAppSignatureHash() {

        if (AppInfo.isDebug(SdkConfig.getContext())) {
            return "";
        }
        try {
            Context context = SdkConfig.getContext();
            if (context == null) return "";
            PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();
            PackageInfo packageInfo = null;
            try {
                // 64 = PackageManager.GET_SIGNATURES
                packageInfo = pm.getPackageInfo(packageName, 64);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // Only the first signer is used, even when the package has several signatures.
            byte[] cert = packageInfo.signatures[0].toByteArray();
            ByteArrayInputStream input = new ByteArrayInputStream(cert);
            CertificateFactory cf = null;
            try {
                cf = CertificateFactory.getInstance(StringDecoder.decode(new byte[]{}, ""));
            } catch (CertificateException e) {
                e.printStackTrace();
            }
            X509Certificate c = null;
            try {
                c = (X509Certificate) cf.generateCertificate(input);
            } catch (CertificateException e) {
                e.printStackTrace();
            }
            String hexString = null;
            try {
                MessageDigest md = MessageDigest.getInstance(StringDecoder.decode(new byte[]{}, ""));
                byte[] publicKey = md.digest(c.getEncoded());
                // Despite the variable name, the digest is encoded as Base64 without line breaks,
                // not as hex.
                hexString = Base64.encodeToString(publicKey, Base64.NO_WRAP);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (CertificateEncodingException e) {
                e.printStackTrace();
            }
            return hexString;
        } catch (Exception e) {
            return "";
        }
    }
}
