package app.alarm.ui;

import com.google.android.gms.ads.MobileAds;

/**
 * Starts MobileAds initialization with the owner's activity. AdsInitListener takes over once it
 * completes.
 */
public final class InitAdsCoroutine extends r9.i_2 implements y9.p_2 {
    public final AdBannerController owner;

    public InitAdsCoroutine(AdBannerController adBannerController, p9.c continuation) {
        super(2, continuation);
        this.owner = adBannerController;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        InitAdsCoroutine coroutine = (InitAdsCoroutine) create((ka.z_2) obj, (p9.c) obj2);
        l9.w_2 unit = l9.w_2.a;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final p9.c create(Object obj, p9.c continuation) {
        // create copies only the owner, so each run uses a new instance with the given
        // continuation.
        return new InitAdsCoroutine(this.owner, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        com.bumptech.glide.c.p(obj);
        AdBannerController adBannerController = this.owner;
        MobileAds.initialize(adBannerController.activity, new AdsInitListener(adBannerController));
        return l9.w_2.a;
    }
}
