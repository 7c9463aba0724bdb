package app.alarm.ui;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import repository.AlarmRepository;

public final class AdsInitListener implements OnInitializationCompleteListener {
    public final AdBannerController owner;

    public AdsInitListener(AdBannerController adBannerController) {
        this.owner = adBannerController;
    }

    @Override // com.google.android.gms.ads.initialization.OnInitializationCompleteListener
    public final void onInitializationComplete(InitializationStatus initializationStatus) {
        AdBannerController adBannerController = this.owner;
        adBannerController.startupTask.start();
        if (!AlarmRepository.helper().isPremium()) {
            adBannerController.adLoader.load();
        }
        ka.b0_2.r(ka.b0_2.a(pa.n_2.a), null, new PostAdsInitCoroutine(adBannerController, null), 3);
    }
}
