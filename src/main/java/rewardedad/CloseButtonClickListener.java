package rewardedad;

import android.view.View;

import com.adfly.sdk.rewardedvideo.SspRewardVideoShowActivity;

public class CloseButtonClickListener implements View.OnClickListener{
  public final SspRewardVideoShowActivity activity;

  public CloseButtonClickListener(SspRewardVideoShowActivity activity){
    this.activity = activity;
  }
  @Override
  public void onClick(View v) {
    if (null != activity.H) {
      activity.H.cancel();
      activity.H = null;
    }
    if (null != activity.I) {
      activity.I.cancel();
      activity.I = null;
    }
    // E is dismissed without a null check, so it must be set when this runs.
    activity.E.dismiss();
    activity.E = null;
    activity.finish();
  }
}
