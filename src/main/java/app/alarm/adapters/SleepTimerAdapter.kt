/*
 * Lists sleep categories in a RecyclerView and, once a native ad is available, inserts it as one
 * extra row at position 4. Construction starts the ad loads: an AdMob native request whenever ads
 * are not removed, and a Yandex native request only when AdMob is not enabled and ads are not
 * removed. getItemCount, getItemViewType and the index mapping in onBindViewHolder all read the ad
 * managers' current state, so the ad row and the shift of later categories depend on the same
 * condition. setItems replaces the category list and rebinds everything, and a category click goes
 * to sleepActivity.showSleepTimer.
 */
package app.alarm.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.Guideline
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView
import databinding.ItemSleepCategoryBinding
import app.ads.AdMobEventListener
import com.pelsalor.alarmclock.R
import com.pelsalor.alarmclock.activity.SleepTimerActivity
import com.pelsalor.alarmclock.app.AlarmApp
import com.pelsalor.alarmclock.data.SleepCategory
import com.pelsalor.alarmclock.view.SleepTimerItemContainer
import com.squareup.picasso.Picasso
import com.yandex.mobile.ads.nativeads.NativeAdLoader
import com.yandex.mobile.ads.nativeads.NativeAdRequestConfiguration
import com.yandex.mobile.ads.nativeads.template.NativeBannerView
import app.alarm.ui.SleepTimerSeekListener
import app.ads.interstitial.NativeAdManager
import app.ads.interstitial.YandexAdManager
import app.ads.interstitial.VideoLifecycleCallback
import app.data.DataHolder
import databinding.BindingRow

class SleepTimerAdapter(
    val sleepActivity: SleepTimerActivity,
    val viewModel: SleepTimerSeekListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Backing list owned by the adapter; setItems copies entries into it, so later changes to the
     * caller's list do not show up here.
     */
    val items: ArrayList<SleepCategory> = ArrayList()
    /**
     * Holds the loaded AdMob native ads and their loader; its hasAds decides whether the ad row
     * exists and which ad layout is inflated.
     */
    val nativeAdManager: NativeAdManager = NativeAdManager(SleepAdListener(this))
    /**
     * Holds the Yandex loader, the ad unit id read from resources, the load listener and the
     * current ad; a non-null ad also enables the ad row.
     */
    val yandexAdManager: YandexAdManager = YandexAdManager(
        sleepActivity.getString(R.string.yandex_native_id)
    )
    /**
     * Given to the Yandex manager as its listener in init, but only when AdMob is not enabled.
     */
    val adListener: SleepAdListener = SleepAdListener(this)

    init {
        if (AlarmApp.helper.hasAdsRemoved().not()) {
            // Ads kept from an earlier load are destroyed and cleared before the new request, so
            // the list holds only ads from this loader.
            val loadedAds = nativeAdManager.nativeAds
            for (ad in loadedAds) {
                ad.destroy()
            }
            loadedAds.clear()
            // Video ads start unmuted. Each loaded ad goes to nativeAdManager.onAdsLoaded with the
            // activity, and load events go to an AdMobEventListener bound to the same manager.
            val adLoader = AdLoader.Builder(
                sleepActivity,
                sleepActivity.getString(R.string.admob_native_id)
            ).forNativeAd(
                { ad -> nativeAdManager.onAdsLoaded(sleepActivity, ad) }
            ).withNativeAdOptions(
                NativeAdOptions.Builder().setVideoOptions(
                    VideoOptions.Builder()
                        .setStartMuted(false)
                        .build()
                ).build()
            ).withAdListener(
                AdMobEventListener(nativeAdManager, 2)
            ).build()
            nativeAdManager.adLoader = adLoader
            adLoader.loadAd(AdRequest.Builder().build())
        }
        // With AdMob enabled, the Yandex side is detached: its listener is cleared, and any held
        // ad loses its event listener and is dropped. This keeps yandexAdManager.ad null, so the
        // Yandex ad cannot add an ad row.
        if (AlarmApp.helper.isAdMobEnabled()) {
            yandexAdManager.adListener = null
            val ad = yandexAdManager.ad
            if (ad != null) {
                ad.setNativeAdEventListener(null)
                yandexAdManager.ad = null
            }
        } else {
            // Otherwise the Yandex ad reports to adListener. A new request starts with the ad slot
            // cleared and asks the SDK to load images automatically.
            yandexAdManager.adListener = adListener
            if (!AlarmApp.helper.hasAdsRemoved()) {
                yandexAdManager.ad = null
                val nativeAdLoader: NativeAdLoader = yandexAdManager.loader
                nativeAdLoader.setNativeAdLoadListener(yandexAdManager.loadListener)
                nativeAdLoader.loadAd(
                    NativeAdRequestConfiguration.Builder(yandexAdManager.adUnitId)
                    .setShouldLoadImagesAutomatically(true)
                    .build()
                )
            }
        }
    }

    override fun getItemCount(): Int {
        val itemsSize = items.size
        // The ad row is added only when there are at least four categories and either ad source
        // has an ad: 6 categories with an ad give 7 rows, while 3 categories give 3 rows.
        if (itemsSize >= 4 && (nativeAdManager.hasAds() || yandexAdManager.ad != null)) {
            return itemsSize + 1
        }
        return itemsSize
    }

    // With an ad loaded, position 4 shows the ad and later categories shift by one
    override fun getItemViewType(position: Int): Int {
        // Type 1 is a category row and type 2 is the ad row; the result is worked out from the
        // live ad state on each call and not stored.
        return if (nativeAdManager.hasAds() || yandexAdManager.ad != null) {
            if (position >= 4 && position == 4) 2 else 1
        } else 1
    }

    /**
     * Type 1 builds a category holder. Any other type builds an ad holder, using the AdMob layout
     * when AdMob ads are loaded and the Yandex banner layout otherwise.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            1 -> {
                val view = inflater.inflate(R.layout.item_sleep_category, parent, false)
                // missingId is updated before each nested lookup, so a failed check throws with
                // the ID of the first absent view, such as ivNew when only that view is missing.
                var missingId = R.id.guideline
                if (ViewBindings.findChildViewById<Guideline>(view, R.id.guideline) != null) {
                    missingId = R.id.ivCover
                    val ivCover: ImageView? = ViewBindings.findChildViewById(view, R.id.ivCover)
                    if (ivCover != null) {
                        missingId = R.id.ivNew
                        val ivNew: ImageView? = ViewBindings.findChildViewById(view, R.id.ivNew)
                        if (ivNew != null) {
                            missingId = R.id.tvName
                            val tvName: TextView? = ViewBindings.findChildViewById(view, R.id.tvName)
                            if (tvName != null) {
                                return CategoryViewHolder(
                                    this,
                                    ItemSleepCategoryBinding(view as SleepTimerItemContainer, ivCover, ivNew, tvName, 25)
                                )
                            }
                        }
                    }
                }
                throw NullPointerException(
                    "Missing required view with ID: " + view.resources.getResourceName(missingId)
                )
            }
            else -> {
                // Every AdMob asset view must be present in item_native; the chain checks them in
                // a fixed order and reports the first one missing.
                if (nativeAdManager.hasAds()) {
                    val view = inflater.inflate(R.layout.item_native, parent, false)
                    var missingId = R.id.ad_advertiser
                    if (ViewBindings.findChildViewById<TextView>(view, R.id.ad_advertiser) != null) {
                        missingId = R.id.ad_app_icon
                        if (ViewBindings.findChildViewById<ImageView>(view, R.id.ad_app_icon) != null) {
                            missingId = R.id.ad_body
                            if (ViewBindings.findChildViewById<TextView>(view, R.id.ad_body) != null) {
                                missingId = R.id.ad_call_to_action
                                if (ViewBindings.findChildViewById<AppCompatButton>(view, R.id.ad_call_to_action) != null) {
                                    missingId = R.id.ad_headline
                                    if (ViewBindings.findChildViewById<TextView>(view, R.id.ad_headline) != null) {
                                        missingId = R.id.ad_media
                                        if (ViewBindings.findChildViewById<MediaView>(view, R.id.ad_media) != null) {
                                            missingId = R.id.ad_price
                                            if (ViewBindings.findChildViewById<TextView>(view, R.id.ad_price) != null) {
                                                missingId = R.id.ad_stars
                                                if (ViewBindings.findChildViewById<RatingBar>(view, R.id.ad_stars) != null) {
                                                    missingId = R.id.ad_store
                                                    if (ViewBindings.findChildViewById<TextView>(view, R.id.ad_store) != null) {
                                                        // The root FrameLayout and the NativeAdView inside
                                                        // it are kept in the holder; missingId moves to
                                                        // nativeAdView only after that last lookup fails.
                                                        val layout = view as FrameLayout
                                                        val nativeAdView: NativeAdView? =
                                                            ViewBindings.findChildViewById(view, R.id.nativeAdView)
                                                        if (nativeAdView != null) {
                                                            return NativeAdViewHolder(
                                                                this,
                                                                DataHolder(layout, layout, nativeAdView, 5)
                                                            )
                                                        }
                                                        missingId = R.id.nativeAdView
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    throw NullPointerException(
                        "Missing required view with ID: " + view.resources.getResourceName(missingId)
                    )
                } else {
                    // The root of the Yandex layout is itself the NativeBannerView, which the
                    // holder stores for binding.
                    val view = inflater.inflate(R.layout.item_native_yandex, parent, false)
                    if (view == null) {
                        throw NullPointerException("rootView")
                    }
                    val bannerView = view as NativeBannerView
                    YandexAdViewHolder(this, BindingRow(11, bannerView, bannerView))
                }
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The type and the item index come from holder.bindingAdapterPosition, not from the
        // position argument.
        when (getItemViewType(holder.bindingAdapterPosition)) {
            1 -> {
                val categoryViewHolder = holder as CategoryViewHolder
                val position = categoryViewHolder.bindingAdapterPosition
                // NO_POSITION binds an empty SleepCategory. With an ad present, positions after 4
                // read one item back, so position 5 reads items[4], while positions below 4 read
                // the same index, so position 3 reads items[3].
                val item = if (position == RecyclerView.NO_POSITION) {
                    SleepCategory()
                } else if (nativeAdManager.hasAds() || yandexAdManager.ad != null) {
                    if (position > 4) {
                        items[position - 1]
                    } else {
                        items[position]
                    }
                } else {
                    items[position]
                }
                // The badge shows only when the helper finds music for this category in the
                // activity's full sleep music list.
                categoryViewHolder.binding.ivNew.visibility = if (
                    AlarmApp.helper.hasMusicInCategory(item.id, sleepActivity.allSleepMusicItems)
                ) View.VISIBLE else View.GONE
                // A category with a blank small image URL falls back to the app logo; otherwise
                // Picasso loads the URL into the cover view.
                if (item.smallImg.isBlank()) {
                    (categoryViewHolder.binding.ivCover as ImageView).setImageResource(R.drawable.logo)
                } else {
                    Picasso.get().load(item.smallImg).into(categoryViewHolder.binding.ivCover as ImageView)
                }
                (categoryViewHolder.binding.tvName as TextView).text = item.name
                // The listener captures the item from this bind, so a tap opens the sleep timer
                // for the category shown when the row was bound.
                categoryViewHolder.binding.rootView.setOnClickListener {
                    sleepActivity.showSleepTimer(item)
                }
            }
            // The AdMob path needs both loaded AdMob ads and an AdMob holder; a Yandex holder at
            // this position falls through to the else branch.
            2 -> if (nativeAdManager.hasAds() && holder is NativeAdViewHolder) {
                val nativeAdViewHolder = holder as NativeAdViewHolder
                val nativeAdView = nativeAdViewHolder.binding.extras as NativeAdView
                val manager = nativeAdViewHolder.adapter.nativeAdManager
                if (manager.hasAds()) {
                    val loadedAds = manager.nativeAds
                    // Index 0 modulo the list size selects the first loaded ad.
                    val nativeAd = loadedAds[0 % loadedAds.size]
                    // Each asset view is registered with the NativeAdView, so the SDK knows which
                    // view shows which asset, before the content is filled in.
                    nativeAdView.mediaView = nativeAdView.findViewById(R.id.ad_media)
                    nativeAdView.headlineView = nativeAdView.findViewById(R.id.ad_headline)
                    nativeAdView.bodyView = nativeAdView.findViewById(R.id.ad_body)
                    nativeAdView.callToActionView = nativeAdView.findViewById(R.id.ad_call_to_action)
                    nativeAdView.iconView = nativeAdView.findViewById(R.id.ad_app_icon)
                    nativeAdView.priceView = nativeAdView.findViewById(R.id.ad_price)
                    nativeAdView.starRatingView = nativeAdView.findViewById(R.id.ad_stars)
                    nativeAdView.storeView = nativeAdView.findViewById(R.id.ad_store)
                    nativeAdView.advertiserView = nativeAdView.findViewById(R.id.ad_advertiser)
                    (nativeAdView.headlineView as TextView).text = nativeAd.headline
                    // Missing optional assets are hidden: body, call to action and price become
                    // INVISIBLE and keep their space, while a missing icon becomes GONE.
                    if (nativeAd.body == null) {
                        nativeAdView.bodyView?.visibility = View.INVISIBLE
                    } else {
                        nativeAdView.bodyView?.visibility = View.VISIBLE
                        (nativeAdView.bodyView as TextView).text = nativeAd.body
                    }
                    if (nativeAd.callToAction == null) {
                        nativeAdView.callToActionView?.visibility = View.INVISIBLE
                    } else {
                        nativeAdView.callToActionView?.visibility = View.VISIBLE
                        (nativeAdView.callToActionView as Button).text = nativeAd.callToAction
                    }
                    if (nativeAd.icon == null) {
                        nativeAdView.iconView?.visibility = View.GONE
                    } else {
                        (nativeAdView.iconView as ImageView).setImageDrawable(
                            nativeAd.icon?.drawable
                        )
                        nativeAdView.iconView?.visibility = View.VISIBLE
                    }
                    if (nativeAd.price == null) {
                        nativeAdView.priceView?.visibility = View.INVISIBLE
                    } else {
                        nativeAdView.priceView?.visibility = View.VISIBLE
                        (nativeAdView.priceView as TextView).text = nativeAd.price
                    }
                    // setNativeAd is called after the assets are filled, so the ad is attached
                    // with its registered views already populated.
                    nativeAdView.setNativeAd(nativeAd)
                    val mediaContent = nativeAd.mediaContent
                    // Image children of the media view get adjustViewBounds, so static images keep
                    // their aspect ratio.
                    nativeAdView.mediaView?.apply {
                        setMediaContent(mediaContent)
                        children.forEach {
                            if (it is ImageView) {
                                it.adjustViewBounds = true
                            }
                        }
                    }
                    // Video lifecycle callbacks are attached only when the media content has
                    // video.
                    if (mediaContent != null && mediaContent.hasVideoContent()) {
                        mediaContent.videoController.setVideoLifecycleCallbacks(VideoLifecycleCallback())
                    }
                }
            } else {
                // The Yandex path reads the manager's current ad again and sets it on the banner
                // view, skipping the call if the ad has become null.
                if (yandexAdManager.ad != null && holder is YandexAdViewHolder) {
                    val yandexAdViewHolder = holder
                    val nativeAdView = yandexAdViewHolder.binding.textView as NativeBannerView
                    val ad = yandexAdViewHolder.adapter.yandexAdManager.ad
                    if (ad != null) {
                        nativeAdView.setAd(ad)
                    }
                }
            }
        }
    }

    fun setItems(items: List<SleepCategory>) {
        // Replaces all categories and rebinds every row with notifyDataSetChanged, which also
        // recounts the ad row through getItemCount.
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }
}
