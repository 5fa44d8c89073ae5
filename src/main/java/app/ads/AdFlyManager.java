/*
 * Drives the AdFly SDK through one shared instance. initialize starts the SDK with the app key and
 * secret, and when the SDK reports ready it posts the first rewarded-video load to the main
 * thread. init binds the Activity whose content view hosts interactive ads, shown either as one
 * shared view or as one view per placement depending on interactiveMode. The rewarded flow keeps
 * loading and showing flags and an 8-second load timeout, and it reloads after an ad closes. Shows
 * and clicks are reported through Tracker.
 */
package app.ads;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.adfly.sdk.core.AdError;
import com.adfly.sdk.core.AdFlySdk;
import com.adfly.sdk.core.AdflyAd;
import com.adfly.sdk.core.SdkConfiguration;
import com.adfly.sdk.core.SdkInitializationListener;
import com.adfly.sdk.interactive.InteractiveAdView;
import com.adfly.sdk.rewardedvideo.RewardedVideoAd;
import com.adfly.sdk.rewardedvideo.RewardedVideoListener;

import analytics.Tracker;

import codec.StringDecoder;

import java.util.HashMap;
import java.util.Map;

public class AdFlyManager {

	private static String TAG = StringDecoder.decode(new byte[]{}, "");
	/**
	 * Created lazily by the first getInstance and never reset, so every caller shares the context,
	 * Activity and ad state below.
	 */
	private static AdFlyManager instance = null;
	private Context mContext;
	private boolean initialized = false;
	/**
	 * Set from the app's debuggable flag in initialize; it gates logDebug only, while some
	 * callbacks log through Log.v regardless.
	 */
	private boolean debugEnabled = false;

	private AdFlyManager() {

	}
	
	public static AdFlyManager getInstance() {
		if (instance == null) {
			instance = new AdFlyManager();
		}
		return instance;
	}

	private void logDebug(String tag, String content) {
		if (debugEnabled) {
			Log.v(tag, content);
		}
	}

	private int dip2px(Context context, float dipValue)
   {
       float scale = context.getResources().getDisplayMetrics().density;
       // Rounds to the nearest pixel by adding 0.5 before truncating: 10 dip at density 2.75 gives
       // 27.5 + 0.5 = 28.
       return (int)(dipValue * scale + 0.5f);
   }

	private boolean isDebug(Context context) {   
	    return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;   
	}

	/**
	 * Returns true only when the active network is available and, from Lollipop on, some non-VPN
	 * network is CONNECTED, or, before Lollipop, any network reports connected. A missing service,
	 * no active network or any exception gives false.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private static boolean isNetworkAvailable(Context context) {
	    try {
	        ConnectivityManager cm = (ConnectivityManager) context
	                .getSystemService(StringDecoder.decode(new byte[]{}, ""));
	        if (cm == null) {
	            return false;
	        }
	        NetworkInfo activeNetWorkInfo = cm.getActiveNetworkInfo();
	        if (activeNetWorkInfo == null) {
	            return false;
	        }
	        if (!activeNetWorkInfo.isAvailable()) {
	            return false;
	        }
	
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	            Network[] networks = cm.getAllNetworks();
	            for (Network network : networks) {
	                NetworkInfo networkInfo = cm.getNetworkInfo(network);
	                // VPN entries are skipped, so a VPN alone, without another connected network,
	                // does not count.
	                if (networkInfo != null && networkInfo.getType() != ConnectivityManager.TYPE_VPN) {
	                    if (networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
	                        return true;
	                    }
	                }
	            }
	        } else {
	            NetworkInfo[] networkInfoAry = cm.getAllNetworkInfo();
	            if (networkInfoAry == null) {
	                return false;
	            }
	            for (NetworkInfo networkInfo : networkInfoAry) {
	                if (networkInfo.isConnected()) {
	                    return true;
	                }
	            }
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    return false;
	}

	/**
 	* sdk初始化 
 	*/
	public void initialize(Application context, String adFlyAppKey, String adFlyAppSecret, String adFlyRewardedUnitId) {
		// The context and debug flag are stored before the key check, so they are set even when an
		// empty key makes the method return without starting the SDK.
		mContext = context;
		debugEnabled = isDebug(context);
		if (TextUtils.isEmpty(adFlyAppKey)) {
			return;
		}

		setRewardedUnitId(adFlyRewardedUnitId);

		// Needs mContext, assigned above, to turn 10 dip into pixels for adPadding; it also
		// selects the single shared interactive view.
		setInteractiveMode(false);

		AdFlySdk.initialize(context, new SdkConfiguration.Builder()
                .appKey(adFlyAppKey)
                .appSecret(adFlyAppSecret)
                .build(), new SdkInitializationListener() {
            public void onInitializationFinished() {
                Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
                // initialized is set first so the posted loadRewardedAd passes its first guard;
                // the load runs on mHandler's main looper, the same thread that runs the load
                // timeout.
                initialized = true;
                mHandler.post(new Runnable() {
                    public void run() {
                		loadRewardedAd();
                    }
                });
            }
        });
	}

	private Activity activity = null;
	public void init(Activity activity) {
		// A different Activity drops the container and per-placement views, so the next show
		// builds new views in that Activity's content; binding the same Activity again keeps them.
		if (this.activity != activity) {
			adContainer = null;
			interactiveAdMap = null;
		}
		this.activity = activity;
	}

	private Activity getActivity() {
		return this.activity;
	}

	private FrameLayout adContainer = null;
	private InteractiveAdView interactiveAd = null;
	private Map<String, InteractiveAdView> interactiveAdMap = null;
	/**
	 * false shows one shared InteractiveAdView inside the container; true keeps one view per
	 * placement in interactiveAdMap.
	 */
	private boolean interactiveMode = false;
	private int adPadding = 15;
	private void setInteractiveMode(boolean on) {
		interactiveMode = on;
		adPadding = dip2px(mContext, 10);
	}
	/**
	 * Builds the transparent full-screen container and its single ad view on first use. The
	 * position is updated on every call, but the ad is requested again only when forced, newly
	 * built or made visible after a hide. For example, a second call with new x, y and force false
	 * just moves the ad that is already shown.
	 */
	private void showInteractiveAd(String place, int width, int height, int x, int y, boolean force) {
		boolean adShow = force;
		if (adContainer == null) {
			adContainer = new FrameLayout(getActivity());
			adContainer.setBackgroundColor(Color.TRANSPARENT);
			FrameLayout.LayoutParams fParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			getActivity().addContentView(adContainer, fParams);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			interactiveAd = new InteractiveAdView(getActivity());
			adContainer.addView(interactiveAd, params);
			adShow = true;
		}
		if (adContainer.getVisibility() != View.VISIBLE) {
			adContainer.setVisibility(View.VISIBLE);
			adShow = true;
		}
		interactiveAd.setX(x);
		interactiveAd.setY(y);
		if (adShow) {
			interactiveAd.showAd(width, height, false, place);
		}
	}
	/**
	 * Works like showInteractiveAd but looks up or creates a separate view per placement in the
	 * shared container. A view is requested again only when forced, new or made visible again, and
	 * hiding one placement leaves the others on screen.
	 */
	private void showNamedInteractiveAd(String place, int width, int height, int x, int y, boolean force) {
		if (interactiveAdMap == null) {
			interactiveAdMap = new HashMap<String, InteractiveAdView>();
		}
		if (adContainer == null) {
			adContainer = new FrameLayout(getActivity());
			adContainer.setBackgroundColor(Color.TRANSPARENT);
			FrameLayout.LayoutParams fParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			getActivity().addContentView(adContainer, fParams);
		}
		InteractiveAdView interactiveAd = null;
		if (interactiveAdMap.containsKey(place)) {
			interactiveAd = interactiveAdMap.get(place);
		}
		boolean adShow = force;
		if (interactiveAd == null) {
			interactiveAd = new InteractiveAdView(getActivity());
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			adContainer.addView(interactiveAd, params);
			interactiveAdMap.put(place, interactiveAd);
			adShow = true;
		}
		if (interactiveAd.getVisibility() != View.VISIBLE) {
			interactiveAd.setVisibility(View.VISIBLE);
			adShow = true;
		}
		interactiveAd.setX(x);
		interactiveAd.setY(y);
		if (adShow) {
			interactiveAd.showAd(width, height, false, place);
		}
	}
	/**
	* 显示互动广告 
	* @param place adFly广告单元ID
 	* @param width 指定宽度
 	* @param height 指定高度
	* @param x 广告x坐标
	* @param y 广告y坐标
	* @param force 是否强制显示
	*/
	public void showInteractive(String place, int width, int height, int x, int y, boolean force) {
		// Does nothing without an Activity from init or before the SDK has reported ready; errors
		// from building views or from the SDK are printed and swallowed.
		if (getActivity() == null) {
			return;
		}
		try {
			if (!initialized) {
				return;
			}
			if (interactiveMode) {
				showNamedInteractiveAd(place, width, height, x, y, force);
			} else {
				showInteractiveAd(place, width, height, x, y, force);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	* 隐藏互动广告 
	*/
	public void hideInteractive(String place) {
		try {
			if (!initialized) {
				return;
			}
			// In per-placement mode only that placement's view is hidden; otherwise place is
			// ignored and the whole container goes, and the next showInteractive makes it visible
			// and requests the ad again.
			if (interactiveMode) {
				if (interactiveAdMap != null && interactiveAdMap.containsKey(place)) {
					interactiveAdMap.get(place).setVisibility(View.GONE);
				}
			} else if (adContainer != null) {
				adContainer.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
 	* 激励视频广告
 	*/
 	private String rewardedUnitId = null;
 	/**
 	 * True from a load request until a load result, the timeout, a show or a close; while true,
 	 * loadRewardedAd returns early, so requests never stack.
 	 */
 	private boolean rewardedLoading = false;
	/**
	 * True between the showed callback and the closed or show-error callback, and it blocks
	 * loading while an ad is on screen.
	 */
	private boolean rewardedShowing = false;
 	private RewardedVideoAd rewardedVideoAd;
	private RewardedAdListener rewardedListener;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Only clears the loading flag so that a later tryShowRewardedAd can request again; it does
	 * not stop the SDK load.
	 */
	private Runnable loadTimeout = new Runnable() {
		@Override
		public void run() {
            rewardedLoading = false;
		}
	};

	private void setRewardedUnitId(String value) {
		rewardedUnitId = value;
	}

	private void cancelLoadTimeout() {
		try {
			// The flag is cleared and the pending timeout removed, so a result that arrives before
			// 8 seconds allows a new load at once.
			rewardedLoading = false;
			mHandler.removeCallbacks(loadTimeout);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	* 判断激励广告是否可以显示
	*/
	private boolean isRewardedAdReady() {
		return (rewardedVideoAd != null && rewardedVideoAd.isReady());
	}

	/**
	* 加载激励视频广告
	*/
	private void loadRewardedAd() {
		// Each guard returns silently: not initialized, no unit id, a load in progress, no
		// network, or an ad on screen. The SDK object and its listener are created once and reused
		// for all later loads.
		if (!initialized) {
			return;
		}
		if (TextUtils.isEmpty(rewardedUnitId)) {
			return;
		} 
		if (rewardedLoading) {
			return;
		}
		if (!isNetworkAvailable(mContext)) {
			return;
		}
		if (rewardedShowing) {
			return;
		}
		if (rewardedVideoAd == null) {
			rewardedVideoAd = RewardedVideoAd.getInstance(rewardedUnitId);
			rewardedVideoAd.setRewardedVideoListener(new RewardedVideoListener() {
				/**
                 * Called when the rewarded ad loads successfully.
                 *
                 * @param adflyAd The object containing information about the ad.
                 */
                public void onRewardedAdLoadSuccess(AdflyAd adflyAd) {
                    Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
					// Success and failure both cancel the timeout, so the result, not the timer,
					// ends the loading state.
					cancelLoadTimeout();
                    if (rewardedListener != null) {
						rewardedListener.onRewardedAdLoadSuccess(adflyAd);
					}
                }

                /**
                 * Called when loading the rewarded ad fails.
                 *
                 * @param adflyAd The object containing information about the ad.
                 * @param adError The error that occurred while loading the rewarded ad.
                 */
                public void onRewardedAdLoadFailure(AdflyAd adflyAd, AdError adError) {
                    Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + adError.toString());
					cancelLoadTimeout();
					if (rewardedListener != null) {
						rewardedListener.onRewardedAdLoadFailure(adflyAd, adError);
					}
                }

                /**
                 * Called when an error occurs while showing the rewarded ad.
                 *
                 * @param adflyAd The object containing information about the ad.
                 * @param adError The error that occurred while showing the rewarded ad.
                 */
                public void onRewardedAdShowError(AdflyAd adflyAd, AdError adError) {
                    logDebug(TAG, StringDecoder.decode(new byte[]{}, "") + adError);
					cancelLoadTimeout();
					// A failed show clears showing so that the next tryShowRewardedAd can load; no
					// reload starts here.
					rewardedShowing = false;
					if (rewardedListener != null) {
						rewardedListener.onRewardedAdShowError(adflyAd, adError);
					}
                }

                /**
                 * Called when the rewarded video ad is complete.
                 *
                 * @param adflyAd The object containing information about the ad.
                 */
                public void onRewardedAdCompleted(AdflyAd adflyAd) {
                    logDebug(TAG, StringDecoder.decode(new byte[]{}, ""));
					if (rewardedListener != null) {
						rewardedListener.onRewardedAdCompleted(adflyAd);
					}
                }

                /**
                 * Called when the rewarded ad is displayed.
                 *
                 * @param adflyAd The object containing information about the ad.
                 */
                public void onRewardedAdShowed(AdflyAd adflyAd) {
                    logDebug(TAG, StringDecoder.decode(new byte[]{}, ""));
                    rewardedShowing = true;
                    rewardedLoading = false;					
					// report event
					reportRewardedEvent(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), 
	                    adflyAd.getUnitId(), StringDecoder.decode(new byte[]{}, ""), 
	                    StringDecoder.decode(new byte[]{}, ""), 0, "", "", StringDecoder.decode(new byte[]{}, ""), adflyAd.getUnitId());
					if (rewardedListener != null) {
						rewardedListener.onRewardedAdShowed(adflyAd);
					}
                }

                /**
                 * Called when the rewarded ad is closed.
                 *
                 * @param adflyAd The object containing information about the ad.
                 */
                public void onRewardedAdClosed(AdflyAd adflyAd) {
                    logDebug(TAG, StringDecoder.decode(new byte[]{}, ""));
                    rewardedShowing = false;
                    if (rewardedListener != null) {
						rewardedListener.onRewardedAdClosed(adflyAd);
					}
					// Both flags are false at this point, so the automatic reload below passes
					// those guards; it still skips when the network is down.
					rewardedLoading = false;
					// try load ad again automatically
					loadRewardedAd();
                }

                /**
                 * Called when the rewarded ad is clicked on
                 *
                 * @param adflyAd The object containing information about the ad.
                 */
                public void onRewardedAdClick(AdflyAd adflyAd) {
                    logDebug(TAG, StringDecoder.decode(new byte[]{}, ""));
					// report event
					reportRewardedEvent(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), 
	                    adflyAd.getUnitId(), StringDecoder.decode(new byte[]{}, ""), 
	                    StringDecoder.decode(new byte[]{}, ""), 0, "", "", StringDecoder.decode(new byte[]{}, ""), adflyAd.getUnitId());
					if (rewardedListener != null) {
						rewardedListener.onRewardedAdClick(adflyAd);
					}
                }
			});
		}
        // The flags are set before loadAd so a callback arriving during the call finds the load in
        // progress. The timeout then clears loading after 8 * 1000 ms if no result has come.
        rewardedShowing = false;
        rewardedLoading = true;
		rewardedVideoAd.loadAd();
		mHandler.postDelayed(loadTimeout, 8 * 1000);
		logDebug(TAG, StringDecoder.decode(new byte[]{}, ""));
	}

	/**
	* 设置激励视频广告回调监听器
	*/
	public void setRewardedListener(RewardedAdListener listener) {
		rewardedListener = listener;
	}

	/**
	* 尝试显示激励视频广告
	*/
	public boolean tryShowRewardedAd() {
		// Only reports readiness and shows nothing, so a separate showRewardedAd call is needed.
		// When no ad is ready it starts a load, which its guards may skip, and returns false.
		if (isRewardedAdReady()) {
			return true;
		}

		// try load ad again automatically
		loadRewardedAd();
		return false;
	}

	/**
	* 显示激励视频广告
	*/
	public void showRewardedAd() {
		// Does nothing when no ad is ready, and the caller gets no signal that nothing was shown.
		if (isRewardedAdReady()) {
			rewardedVideoAd.show();
		}
	}
	
	/**
 	* Report event with detailed parameters
 	*/
	private void reportRewardedEvent(String category, String action, String label, 
		String eventLabel, String eventValue, double price, String priceCurrency, String rewardName, 
		String rewardItem, String eventItem) {
		Tracker.trackMetricDetailed(category, action, label, 
			eventLabel, eventValue, price, priceCurrency, rewardName, 
			rewardItem, eventItem);
	}

}
