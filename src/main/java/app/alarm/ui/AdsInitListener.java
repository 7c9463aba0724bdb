/*
 * Reacts to the end of Mobile Ads initialization for an AdBannerController. It preloads an
 * interstitial unless the user holds premium, then switches to the main thread to tell the owning
 * activity that ads are ready.
 */
package app.alarm.ui;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import repository.AlarmRepository;

public final class AdsInitListener implements OnInitializationCompleteListener {
    public final AdBannerController owner;

    public AdsInitListener(AdBannerController adBannerController) {
        this.owner = adBannerController;
    }

    @Override
    public final void onInitializationComplete(InitializationStatus initializationStatus) {
        AdBannerController adBannerController = this.owner;
        if (!AlarmRepository.helper().hasPremium()) {
            adBannerController.interstitialAd.loadInterstitial();
        }
        // Launches PostAdsInitCoroutine on a new main-dispatcher scope whether or not premium is
        // held, so the ready signal is sent in both cases.
        kotlinx.coroutines.BuildersKt.launch(kotlinx.coroutines.CoroutineScopeKt.CoroutineScope(kotlinx.coroutines.Dispatchers.getMain()), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new PostAdsInitCoroutine(adBannerController, null));
    }
}
