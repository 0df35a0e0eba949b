// Stand-in for the Yandex Mobile Ads SDK (not the real SDK).
package com.yandex.mobile.ads.rewarded;

import com.yandex.mobile.ads.common.*;

public interface RewardedAdEventListener {
	void onAdLoaded();
	void onAdFailedToLoad(AdRequestError error);
	void onAdShown();
	void onAdDismissed();
	void onAdClicked();
	void onLeftApplication();
	void onReturnedToApplication();
	void onImpression(ImpressionData data);
	void onRewarded(Reward reward);
}
