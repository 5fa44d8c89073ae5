/*
 * Holds a fixed unit id and reports it as the ad's unit id.
 */
package rewardedad;

import com.adfly.sdk.core.AdflyAd;

public class AdUnit implements AdflyAd {
  public final String unitId;

  public AdUnit(String unitId){
    this.unitId = unitId;
  }
  @Override
  public String getUnitId() {
    return unitId;
  }
}
