/*
 * Drives the sleep timer screen's track list, showing each SleepMusic with cover, name, selection
 * border, download spinner and lock, and placing one native ad row at position 4 once an ad is
 * loaded. With an ad present, adapter positions and musicItems indexes differ, so getItemCount,
 * getItemViewType and getItem must agree on that one-slot shift. Tapping an unlocked row sets
 * selectedItemIndex, then plays the local file or asks the activity to download it.
 * filesInDownload holds pending downloads, and downloadFinished clears one and redraws. Locked
 * rows start a purchase through the activity's billing manager.
 */
package com.pelsalor.alarmclock.adapters

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.common.util.zzc
import com.pelsalor.alarmclock.R
import com.pelsalor.alarmclock.activity.SleepTimerActivity
import com.pelsalor.alarmclock.ads.NativeAdManager
import com.pelsalor.alarmclock.ads.nativetemplates.TemplateView
import com.pelsalor.alarmclock.app.prefs
import com.pelsalor.alarmclock.data.SleepMusic
import com.squareup.picasso.Picasso

class SleepMusicAdapter(private val activity: SleepTimerActivity, private val callback: Callback) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    interface Callback
    private val inflater = LayoutInflater.from(activity)
    /**
     * Tracks in display order with no ad entry; getItem maps adapter positions onto it.
     */
    val musicItems = ArrayList<SleepMusic>()
    /**
     * Adapter position, not a musicItems index, of the highlighted row; -1 means none is
     * highlighted.
     */
    var selectedItemIndex = -1
    /**
     * File names whose download is running; a row whose fileName is here shows its progress bar.
     */
    val filesInDownload = mutableSetOf<String>()
    private val nativeAdManagerDelegate = lazy { NativeAdManager(activity, object : NativeAdManager.Callback {}) }
    val nativeAdManager by nativeAdManagerDelegate
    /**
     * Reading the property forces the lazy delegate, so the NativeAdManager is built with the
     * adapter rather than on the first hasAd call.
     */
    init {
        nativeAdManager
    }
    /**
     * Redraws only when the name was actually pending, so an unknown or repeated name triggers no
     * refresh.
     */
    fun downloadFinished(fileName: String) {
        if (filesInDownload.remove(fileName)) {
            notifyDataSetChanged()
        }
    }
    /**
     * Position -1 yields an empty SleepMusic. With an ad loaded, positions above 4 step back one
     * (position 6 reads musicItems[5]), since position 4 is the ad row and onBindViewHolder calls
     * this only for item rows.
     */
    fun getItem(position : Int): SleepMusic {
        return if (position == -1) SleepMusic()
        else {
            if (nativeAdManager.hasAd() && position > 4) {
                musicItems[position - 1]
            } else {
                musicItems[position]
            }
        }
    }
    /**
     * The ad slot is added only with at least four tracks, so position 4 exists after them; with 4
     * tracks and an ad the count is 5 and the ad is the last row. With fewer tracks no ad row
     * appears even if one is loaded.
     */
    override fun getItemCount(): Int {
        return if (musicItems.size >= 4 && nativeAdManager.hasAd()) {
            musicItems.size + 1
        } else {
            musicItems.size
        }
    }
    override fun getItemViewType(position: Int): Int {
        var fillerType: Int = VIEW_TYPE_ITEM
        // Once an ad is loaded it takes position 4
        if (nativeAdManager.hasAd() && position >= 4) {
            // Every other position stays an item row.
            if (position == 4) fillerType = VIEW_TYPE_NATIVE
        }
        return fillerType
    }
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            VIEW_TYPE_ITEM -> {
                val itemHolder = holder as ItemViewHolder
                val item = getItem(position)
                Picasso.get().load(item.thumbnailUrl).into(itemHolder.ivCover, null)
                itemHolder.tvName.text = item.displayName
                if (position == selectedItemIndex) {
                    itemHolder.tvName.setTextColor(ContextCompat.getColor(activity, R.color.radio_checked_color))
                    itemHolder.ivSelectedBorder.visibility = View.VISIBLE
                } else {
                    itemHolder.tvName.setTextColor(ContextCompat.getColor(activity, R.color.text_checked_color))
                    itemHolder.ivSelectedBorder.visibility = View.INVISIBLE
                }
                if (item.fileName in filesInDownload) {
                    itemHolder.pbDownload.visibility = View.VISIBLE
                } else {
                    itemHolder.pbDownload.visibility = View.GONE
                }
                // A row is playable when it has no sku or that sku's flag is stored as true in
                // prefs; otherwise its click is cleared and the lock button is shown.
                if (item.skuId.isEmpty() || prefs.prefs.getBoolean(item.skuId, false)) {
                    itemHolder.v.setOnClickListener {
                        // The highlight moves to this bind's position, and every row is redrawn so
                        // the old one loses its border.
                        selectedItemIndex = position
                        notifyDataSetChanged()
                        // Start a 15 minute countdown if none is set
                        if (activity.countDownTimeLeftMs == 0L) {
                            activity.countDownTimeLeftMs = 900000L
                            activity.updateCountDownText()
                        }
                        activity.findViewById<TextView>(R.id.tvTrackName).text = item.displayName
                        val musicFile = zzc.getMusicFile(activity, item.fileName)
                        // Plays straight from storage when the file exists; otherwise flags the
                        // activity to play this file once downloadMusicFile has fetched it.
                        if (musicFile.exists()) {
                            activity.player.playFile(activity, item.fileName, Uri.fromFile(musicFile), true)
                        } else {
                            activity.shouldPlayAfterDownload = true
                            activity.fileNameToPlay = item.fileName
                            activity.downloadMusicFile(item.fileName)
                        }
                    }
                    itemHolder.ibLock.visibility = View.GONE
                    // Listeners are cleared on both branches because recycled holders can switch
                    // between locked and unlocked tracks.
                    itemHolder.ibLock.setOnClickListener(null)
                } else {
                    itemHolder.v.setOnClickListener(null)
                    itemHolder.ibLock.visibility = View.VISIBLE
                    itemHolder.ibLock.setOnClickListener {
                        activity.skuPurchaseInProgress = item.skuId
                        activity.billingManager.initiatePurchaseFlow(item.skuId, "inapp")
                    }
                }
            }
            VIEW_TYPE_NATIVE -> {
                val adHolder = holder as NativeAdViewHolder
                val nativeAdManager = nativeAdManager
                val templateView = adHolder.templateView
                val customAd  = nativeAdManager.unifiedNativeAd
                // No ad yet: shouldNotifyOnLoad is set and loadNative started, and the template is
                // left as laid out.
                if (customAd == null) {
                    nativeAdManager.shouldNotifyOnLoad = true
                    nativeAdManager.loadNative()
                } else {
                    val background = ColorDrawable(Color.TRANSPARENT)
                    templateView.setNativeAd(customAd)
                    templateView.visibility = View.VISIBLE
                }
            }
        }
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val vh: RecyclerView.ViewHolder
        vh = when(viewType) {
            VIEW_TYPE_ITEM -> ItemViewHolder(inflater.inflate(R.layout.item_sleep_music, parent, false))
            VIEW_TYPE_NATIVE -> NativeAdViewHolder(inflater.inflate(R.layout.item_native, parent, false))
            else -> ItemViewHolder(parent)
        }
        return vh
    }
    /**
     * Looks up the row's views once per holder so each bind only sets values.
     */
    private class ItemViewHolder(val v: View) : RecyclerView.ViewHolder(v) {
        val ivCover: ImageView = v.findViewById(R.id.ivCover)
        val ivSelectedBorder: ImageView = v.findViewById(R.id.ivSelectedBorder)
        val ibLock: ImageButton = v.findViewById(R.id.ibLock)
        val tvName: TextView = v.findViewById(R.id.tvName)
        val pbDownload: ProgressBar = v.findViewById(R.id.pbDownload)
    }
    private class NativeAdViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val templateView: TemplateView = view.findViewById(R.id.nativeAd)
    }
    /**
     * View type ids returned by getItemViewType and switched on when creating and binding holders.
     */
    companion object {
        private const val VIEW_TYPE_ITEM = 1
        private const val VIEW_TYPE_NATIVE = 2
    }
}
