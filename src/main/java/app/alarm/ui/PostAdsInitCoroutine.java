/*
 * Coroutine body, launched by AdsInitListener on the main dispatcher, that tells the owning
 * controller's activity that ads are ready by calling onAdsReady.
 */
package app.alarm.ui;

public final class PostAdsInitCoroutine extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final AdBannerController owner;

    public PostAdsInitCoroutine(AdBannerController adBannerController, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.owner = adBannerController;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        PostAdsInitCoroutine coroutine = (PostAdsInitCoroutine) create((kotlinx.coroutines.CoroutineScope) obj, (kotlin.coroutines.Continuation) obj2);
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        // invoke discards invokeSuspend's return value and always yields Unit; the body never
        // suspends, so nothing is lost.
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        // create carries only the owner across; the scope argument is not used.
        return new PostAdsInitCoroutine(this.owner, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        kotlin.ResultKt.throwOnFailure(obj);
        this.owner.activity.onAdsReady();
        return kotlin.Unit.INSTANCE;
    }
}
