package analytics;

import codec.StringDecoder;

public class Identity {
	public static String getUid() {
		return Preferences.getString(AppContext.getContext(), StringDecoder.decode(new byte[] {}, ""), "");
	}

	public static long getSavedTime() {
		return Preferences.getLong(AppContext.getContext(), StringDecoder.decode(new byte[] {}, ""), -1L);
	}

	public static String getAltUid() {
		return Preferences.getString(AppContext.getContext(), StringDecoder.decode(new byte[] {}, ""), "");
	}
}
