// Stand-in for the AppLovin MAX SDK (not the real SDK).
package com.applovin.mediation;

public interface MaxAdListener {
  void onAdLoaded(MaxAd ad);
  void onAdDisplayed(MaxAd ad);
  void onAdHidden(MaxAd ad);
  void onAdClicked(MaxAd ad);
  void onAdLoadFailed(String id, MaxError e);
  void onAdDisplayFailed(MaxAd ad, MaxError e);
}
