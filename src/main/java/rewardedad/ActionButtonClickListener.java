/*
 * Click handler that reads the ad's title and button text, each null when that part is missing,
 * and passes both with the activity to the static SspRewardVideoShowActivity.a.
 */
package rewardedad;

import android.view.View;

import com.adfly.sdk.core.bean.asset.RewardedVideo4AdObject;
import com.adfly.sdk.rewardedvideo.SspRewardVideoShowActivity;

public class ActionButtonClickListener implements View.OnClickListener {
  public final SspRewardVideoShowActivity activity;
  public final RewardedVideo4AdObject adObject;
  public ActionButtonClickListener(SspRewardVideoShowActivity activity, RewardedVideo4AdObject adObject){
    this.activity = activity;
    this.adObject = adObject;
  }
  @Override
  public void onClick(View v) {
    String title = null;
    // Title and button are optional, so a missing one leaves its text null instead of throwing.
    if(adObject.getTitle() != null){
      title = adObject.getTitle().getText();
    }
    String buttonStr = null;
    if(adObject.getButton() != null){
      buttonStr = adObject.getButton().getText();
    }
    SspRewardVideoShowActivity.a(activity, title, buttonStr);
  }
}
