package app.alarm.ui;

public final class PostAdsInitCoroutine extends r9.i_2 implements y9.p_2 {
    public final AdBannerController owner;

    public PostAdsInitCoroutine(AdBannerController adBannerController, p9.c continuation) {
        super(2, continuation);
        this.owner = adBannerController;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // invoke runs the body once on a fresh instance from create and always returns the unit
        // value.
        PostAdsInitCoroutine coroutine = (PostAdsInitCoroutine) create((ka.z_2) obj, (p9.c) obj2);
        l9.w_2 unit = l9.w_2.a;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final p9.c create(Object obj, p9.c continuation) {
        return new PostAdsInitCoroutine(this.owner, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        com.bumptech.glide.c.p(obj);
        // The only work is telling the owner's activity that ads are ready.
        this.owner.activity.onAdsReady();
        return l9.w_2.a;
    }
}
