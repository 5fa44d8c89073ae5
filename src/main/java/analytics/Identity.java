/*
 * Reads three values saved in the SDK's shared preferences under decoded keys: two strings that
 * default to empty and a long that defaults to -1 when unset.
 */
package analytics;

import app.store.PrefsUtil;
import app.store.SdkConfig;
import codec.StringDecoder;

public class Identity {
	public static String getUid() {
		return PrefsUtil.getString(SdkConfig.getContext(), StringDecoder.decode(new byte[] {}, ""), "");
	}

	public static long getSavedTime() {
		return PrefsUtil.getLong(SdkConfig.getContext(), StringDecoder.decode(new byte[] {}, ""), -1L);
	}

	public static String getAltUid() {
		return PrefsUtil.getString(SdkConfig.getContext(), StringDecoder.decode(new byte[] {}, ""), "");
	}
}
