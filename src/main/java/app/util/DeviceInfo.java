/*
 * Collects device and environment details: identifiers, hardware and screen data, network state,
 * root indicators, the signing certificate hash and a one-character id suffix. Several methods
 * take their Context from SdkConfig rather than a parameter, so SdkConfig must hold a context
 * before they are called. hashString, hashBytes, digest and toHex form one chain that turns text
 * into a lowercase hex digest. getIdSuffix builds on that chain and stores its result through
 * AppUtils, so later calls read the stored value instead of recomputing it.
 */
package app.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.adjust.sdk.Adjust;
import app.billing.AppUtils;
import app.store.SdkConfig;
import com.ut.device.UTDevice;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import codec.StringDecoder;

public class DeviceInfo {

    /**
     * Hex digits used in toHex to produce a hash String.
     */
    protected static final char[] HEX_DIGITS = {'0', '1', '2',
            '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e',
            'f'};

    /**
     * Reads a Settings.Secure value through the caller's context; a null or empty setting, or any
     * exception during the lookup, is replaced by the decoded fallback string.
     */
    public static String getAndroidId(Context context) {
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(),
                    StringDecoder.decode(new byte[] {}, ""));
            if (TextUtils.isEmpty(androidId)) {
                return StringDecoder.decode(new byte[] {}, "");
            }
            return androidId;
        } catch (Exception e) {
            return StringDecoder.decode(new byte[] {}, "");
        }
    }

    /**
     * 设备厂商
     */
    public static String getManufacturer() {
        return AppUtils.normalizeSpaces(android.os.Build.MANUFACTURER);
    }

    /**
     * 设备型号
     */
    public static String getModel() {
        return AppUtils.normalizeSpaces(android.os.Build.MODEL);
    }

    /**
     *
     * @param context
     */
    public static String getNetworkName(Context context) {
        // Delegates entirely to AppUtils.getNetworkType and returns its text, unlike
        // getNetworkType in this class, which returns an int.
        return AppUtils.getNetworkType(context);
    }

    /**
     * 网络类型，无可用连接信息时返回 -1
     * @param context
     * @return ConnectivityManager 的网络类型
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager connectivityManager= (ConnectivityManager)context.getSystemService(StringDecoder.decode(new byte[] {}, ""));
        // Returns -1 both when the system service is unavailable and when there is no active
        // network, so callers cannot tell these apart; otherwise the value is a
        // ConnectivityManager TYPE_ constant such as TYPE_WIFI.
        if(connectivityManager==null)
            return -1;
        NetworkInfo networkInforMation= connectivityManager.getActiveNetworkInfo();
        if(networkInforMation==null)
            return -1;
        return networkInforMation.getType();
    }

    /**
     * Returns true on the first of three checks that succeeds: the build tags contain a marker
     * string, one of ten filesystem paths exists, or a two-part command prints at least one line.
     * Later checks run only when earlier ones fail, so the cheap property read comes first and the
     * process spawn comes last.
     */
    public static boolean isRooted() {
        String buildTags = android.os.Build.TAGS;
        if (buildTags != null && buildTags.contains(StringDecoder.decode(new byte[] {}, ""))) {
            return true;
        }
        String[] paths = {StringDecoder.decode(new byte[] {}, ""),
                StringDecoder.decode(new byte[] {}, ""),
                StringDecoder.decode(new byte[] {}, ""),
                StringDecoder.decode(new byte[] {}, ""),
                StringDecoder.decode(new byte[] {}, ""),
                StringDecoder.decode(new byte[] {}, ""),
                StringDecoder.decode(new byte[] {}, ""),
                StringDecoder.decode(new byte[] {}, ""),
                StringDecoder.decode(new byte[] {}, ""),
                StringDecoder.decode(new byte[] {}, "")};
        try {
            // An exception while probing the paths is logged, and the method moves on to the
            // command check instead of failing.
            for (String path : paths) {
                if (new File(path).exists()) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ArrayList<String> list = runCommandLines(new String[] { StringDecoder.decode(new byte[] {}, ""), StringDecoder.decode(new byte[] {}, "") });
        // A null list means exec itself failed, which counts as not rooted; any output line at all
        // counts as rooted.
        return list != null && list.size() > 0 ? true : false;
    }

    /***
     *
     * @param strings
     * @return 命令执行后的结果
     */
    private static ArrayList<String> runCommandLines(String[] strings) {
        // Runs the command array directly through Runtime.exec, without a shell, and collects each
        // standard output line until end of stream. Returns null only when the process cannot be
        // started; a read error stops collection and returns the lines read so far.
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(strings);
        } catch (Exception e) {
            return null;
        }
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(
                process.getOutputStream()));
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                process.getInputStream()));
        ArrayList<String> list = new ArrayList<>();
        String readLine = null;
        try {
            while ((readLine = reader.readLine()) != null) {
                list.add(readLine);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return list;
    }

    /**
     * 网络是否可用
     *
     * @param context
     * @return
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean isNetworkAvailable(Context context) {
        // Requires an active network that reports itself available, and then at least one
        // connected network. On Lollipop and later VPN networks are skipped, so a device whose
        // only connected network is a VPN gets false. Older releases accept any connected entry
        // from getAllNetworkInfo.
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(StringDecoder.decode(new byte[] {}, ""));

        if (connectivity == null) {
            return false;
        } else {
            NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
            if (networkInfo == null) {
                return false;
            }
            if (!networkInfo.isAvailable())
                return false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Network[] networks = connectivity.getAllNetworks();
                NetworkInfo info = null;
                for (Network network : networks) {
                    info = connectivity.getNetworkInfo(network);
                    if (info != null && info.getType() != ConnectivityManager.TYPE_VPN && info.getState().equals(NetworkInfo.State.CONNECTED)) {
                        return true;
                    }
                }
            } else {
                NetworkInfo[] info = connectivity.getAllNetworkInfo();
                if (info != null) {
                    for (int i = 0; i < info.length; i++) {
                        if (info[i].isConnected()) {
                            return true;
                        }
                    }
                }
            }

            return false;
        }

    }

    /**
     * 屏幕分辨率
     * @param context
     */
    public static String getScreenResolution(Context context) {
        // getRealMetrics measures the full display including system bars, so the size can exceed
        // the app window. The result is width, a decoded separator, then height: a 1080 by 2340
        // display gives 1080, the separator, then 2340.
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager)context.getSystemService(StringDecoder.decode(new byte[] {}, ""))).getDefaultDisplay().getRealMetrics(dm);

        int width = dm.widthPixels;
        int height = dm.heightPixels;
        return width + StringDecoder.decode(new byte[] {}, "") + height;
    }

    /**
     * 系统生成的Id
     *
     */
    public static String getSecureAndroidId() {
        // Same lookup as getAndroidId, but the context comes from SdkConfig, so no Context
        // argument is needed.
        try {
            String androidId = Settings.Secure.getString(SdkConfig.getContext().getContentResolver(),
                    StringDecoder.decode(new byte[] {}, ""));
            if (TextUtils.isEmpty(androidId)) {
                return StringDecoder.decode(new byte[] {}, "");
            }
            return androidId;
        } catch (Exception e) {
            return StringDecoder.decode(new byte[] {}, "");
        }
    }

    /**
     * 存储的设备Id
     * @return
     */
    public static String getStoredId() {
        // Reads the stored device id through AppUtils.getDecryptedString, with an empty string as
        // the default when nothing is stored.
        return AppUtils.getDecryptedString(SdkConfig.getContext(), StringDecoder.decode(new byte[] {}, ""), "");
    }

    public static Map<String, String> getAdIds() {
        // Builds a two-entry map of the Adjust id and the secure Android id under decoded keys; an
        // exception while collecting them is logged, and null is returned instead of a partial
        // map.
        try {
            String adjustId = Adjust.getAdid();
            String androidId = getSecureAndroidId();
            Map<String, String> adIds = new HashMap<String, String>();
            adIds.put(StringDecoder.decode(new byte[] {}, ""), adjustId);
            adIds.put(StringDecoder.decode(new byte[] {}, ""), androidId);
            return adIds;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getUtdid() {
        return UTDevice.getUtdid(SdkConfig.getContext());
    }

    /**
     * 签名Hash
     *
     * @return
     */
    public static String getSignatureHash() {
        // Debuggable builds skip the lookup and return an empty string.
        if (AppInfo.isDebug(SdkConfig.getContext())) {
            return "";
        }
        try {
            Context context = SdkConfig.getContext();
            if (context == null) {
                return "";
            }

            // The steps read the signing certificate, parse it as X.509, digest its encoded form
            // and Base64-encode the digest without line breaks. Each inner catch only logs and
            // leaves its variable null; the next step that uses that variable then throws, and the
            // outer catch turns this into an empty string.
            PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();
            int flags = PackageManager.GET_SIGNATURES;
            PackageInfo packageInfo = null;
            try {
                packageInfo = pm.getPackageInfo(packageName, flags);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            Signature[] signatures = packageInfo.signatures;

            // Only the first entry of the signatures array is hashed; any further signers are
            // ignored.
            byte[] cert = signatures[0].toByteArray();

            InputStream input = new ByteArrayInputStream(cert);

            CertificateFactory certFactory = null;
            try {
                certFactory = CertificateFactory.getInstance(StringDecoder.decode(new byte[] {}, ""));
            } catch (CertificateException e) {
                e.printStackTrace();
            }
            X509Certificate x509Cert = null;
            try {
                x509Cert = (X509Certificate) certFactory.generateCertificate(input);
            } catch (CertificateException e) {
                e.printStackTrace();
            }
            String encodeHex = null;
            try {
                MessageDigest moDigest = MessageDigest.getInstance(StringDecoder.decode(new byte[] {}, ""));
                encodeHex = Base64.encodeToString(
                        moDigest.digest(x509Cert.getEncoded()), Base64.NO_WRAP);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (CertificateEncodingException e) {
                e.printStackTrace();
            }
            return encodeHex;
        } catch (Exception e) {
            return "";
        }
    }

    public static String hashString(String content) {
        // getBytes uses the platform default charset, so equal text gives equal hashes only where
        // the default charset is the same.
        return hashBytes(content.getBytes());
    }

    /**
     * Returns the lowercase hex form of digest(bytes), with two characters for each digest byte.
     */
    public static String hashBytes(byte[] bytes) {
        // encode the bytes to a String
        return toHex(digest(bytes));
    }

    /**
     * Returns the digest of the input String encoded by the default encoding.
     */
    private static byte[] digestString(String str) {
        return digest(str.getBytes());
    }

    /**
     * Returns the message digest of the input.
     */
    private static byte[] digest(byte[] bytes) {
        // When the algorithm is unavailable the input bytes come back unchanged, so hashBytes then
        // returns the hex of the raw input rather than of a digest.
        try {
            MessageDigest digest = MessageDigest.getInstance(StringDecoder.decode(new byte[] {}, ""));
            digest.update(bytes);
            return digest.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return bytes;
        }
    }

    /**
     * Returns the hexadecimal representation of b.
     */
    private static String toHex(byte b[]) {
        // Each byte yields two characters, high nibble first: -1 (0xff) becomes "ff" and 10 (0x0a)
        // becomes "0a". Masking with 0xff first stops negative bytes from sign-extending into the
        // index.
        char[] hexBytes = new char[b.length * 2];
        int index = 0;

        for (byte value : b) {
            int v = value & 0xff;
            hexBytes[index++] = HEX_DIGITS[v >>> 4 & 0xf];
            hexBytes[index++] = HEX_DIGITS[v & 0xf];
        }

        return new String(hexBytes);
    }

    public static String getIdSuffix() {
        // The suffix is computed once and then stored. A stored value is returned directly;
        // otherwise the last hex character of the hashed secure Android id is stored and returned,
        // so a hash ending in 3f gives "f".
        String suffix = AppUtils.getDecryptedString(SdkConfig.getContext(), StringDecoder.decode(new byte[] {}, ""), "");
        if (TextUtils.isEmpty(suffix)) {
            String hashAndroidId = hashString(getSecureAndroidId());
            if (TextUtils.isEmpty(hashAndroidId)) {
                return "";
            } else {
                // toLowerCase keeps the suffix in the lowercase form that isHexString accepts,
                // because HEX_DIGITS holds only lowercase letters.
                suffix = hashAndroidId.substring(hashAndroidId.length() - 1).toLowerCase();
                AppUtils.putEncryptedString(SdkConfig.getContext(), StringDecoder.decode(new byte[] {}, ""), suffix);
            }
        }
        return suffix;
    }

    /**
     * Null or empty input counts as valid, strings longer than two characters are rejected, and
     * the rest must use only lowercase hex digits: "a3" passes, while "A3" and "abc" fail.
     */
    public static boolean isHexString(String hexString) {
        if (TextUtils.isEmpty(hexString)) {
            return true;
        }
        if (hexString.length() > 2) {
            return false;
        }
        String hexDigits = String.valueOf(HEX_DIGITS);
        for (int i = 0; i < hexString.length(); i++) {
            if (!hexDigits.contains(String.valueOf(hexString.charAt(i)))) {
                return false;
            }
        }
        return true;
    }

}
