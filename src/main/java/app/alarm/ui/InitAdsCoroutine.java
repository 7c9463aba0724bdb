/*
 * Coroutine body that starts Mobile Ads initialization for an AdBannerController's activity. It
 * registers AdsInitListener, so interstitial preloading and the ready signal follow when
 * initialization completes.
 */
package app.alarm.ui;

import com.google.android.gms.ads.MobileAds;

public final class InitAdsCoroutine extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final AdBannerController owner;

    public InitAdsCoroutine(AdBannerController adBannerController, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.owner = adBannerController;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        InitAdsCoroutine coroutine = (InitAdsCoroutine) create((kotlinx.coroutines.CoroutineScope) obj, (kotlin.coroutines.Continuation) obj2);
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        // invoke runs the body once and returns Unit whatever invokeSuspend yields; the body never
        // suspends.
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        return new InitAdsCoroutine(this.owner, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        kotlin.ResultKt.throwOnFailure(obj);
        AdBannerController adBannerController = this.owner;
        // Only starts initialization; the work that follows runs later in
        // AdsInitListener.onInitializationComplete.
        MobileAds.initialize(adBannerController.activity, new AdsInitListener(adBannerController));
        return kotlin.Unit.INSTANCE;
    }
}
