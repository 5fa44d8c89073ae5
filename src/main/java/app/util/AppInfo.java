/*
 * Reads facts about the running app and the system it runs on: the ZIP comment of the installed
 * APK, OS release and language, version name and code, package name, and the debuggable flag.
 * Version lookups go through getPackageInfo, which asks the PackageManager for this app's own
 * package. Every method is static and keeps no state between calls.
 */
package app.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.appsflyer.AppSwitches;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.zip.ZipFile;

import codec.StringDecoder;

public class AppInfo {

    /**
     * Opens the installed APK at the path from getPackageCodePath as a ZIP archive and returns its
     * archive-level comment. Below KitKat, or when opening or reading the archive throws
     * IOException, it falls through to the decoded fallback string instead.
     */
    public static String getApkComment(Context context) {
        File file = new File(context.getPackageCodePath());
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                ZipFile zipFile = new ZipFile(file);
                String comment = zipFile.getComment();
                zipFile.close();
                return comment;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return StringDecoder.decode(new byte[] {}, "");
    }

    /**
     * 系统版本
     */
    public static String getSystemVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * 系统语言
     */
    public static String getSystemLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }

    public static int getVersionCode(Context context) {
        int code = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // On P and later the long version code is turned into text and parsed back as an int,
            // so a code above Integer.MAX_VALUE makes parseInt throw NumberFormatException.
            code = Integer.parseInt(String.valueOf(getPackageInfo(context).getLongVersionCode()));
        } else {
            code = Integer.parseInt(String.valueOf(getPackageInfo(context).versionCode));
        }
        return code;
    }

    public static String getPackageName(Context context) {
        // When AppSwitches reports the package name as hidden, callers get the decoded fallback
        // instead of the real name.
        if (AppSwitches.isPackageNameHidden(context)) return StringDecoder.decode(new byte[] {}, "");
        return context.getPackageName();
    }

    /**
     * Returns null when the PackageManager throws NameNotFoundException for this app's own package
     * name.
     */
    public static PackageInfo getPackageInfo(Context context) {
        PackageInfo pi = null;

        PackageManager pm = context.getPackageManager();
        try {
            pi = pm.getPackageInfo(context.getPackageName(), 0);
            return pi;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pi;
    }

    public static boolean isDebug(Context context) {
        // Tests only the FLAG_DEBUGGABLE bit of the application flags; other set bits do not
        // affect the result.
        return (context.getApplicationInfo().flags
                & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
