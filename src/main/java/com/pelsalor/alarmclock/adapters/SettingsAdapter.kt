/*
 * Supplies the rows of a settings list, one per entry in items, where each entry is both the row's
 * view type and its kind: remove ads, themes, rate, and privacy. The items come from the ads
 * preference when the adapter is built. selectedItem holds the one row that is currently selected.
 * Clicks change it and call notifyItemChanged, and the rebind then expands or collapses the
 * ExpandableLayout of the themes and rate rows to match. The rate row either opens the store
 * listing or collects a written review to send by email, the privacy row opens a web page, and the
 * remove-ads row hands the purchase to the Callback.
 */
package com.pelsalor.alarmclock.adapters

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.pelsalor.alarmclock.R
import com.pelsalor.alarmclock.app.prefs
import com.willy.ratingbar.ScaleRatingBar
import net.cachapa.expandablelayout.ExpandableLayout
import net.cachapa.expandablelayout.util.FastOutSlowInInterpolator

/**
 * The activity is used to start intents and read strings, and the recyclerView is scrolled while a
 * row expands.
 */
class SettingsAdapter(val activity: Activity, val recyclerView: RecyclerView, val callback: Callback) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val inflater = LayoutInflater.from(activity)
    /**
     * Read once at construction, so a later change to prefs.areAdsOff shows only if this array is
     * assigned again.
     */
    var items = getItemsFromPrefs()
    /**
     * Adapter position of the single selected row, or NO_POSITION when none is selected; every
     * click handler below reads and rewrites it.
     */
    var selectedItem = RecyclerView.NO_POSITION

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        // The stored constant is returned as is, so onCreateViewHolder switches on these same
        // values.
        return items[position]
    }

    /**
     * With ads on this gives [0, 1, 2, 3], so remove-ads sits at position 0; with ads off it gives
     * [1, 2, 3], and themes moves to position 0.
     */
    fun getItemsFromPrefs(): Array<Int> {
        return if(prefs.areAdsOff) {
            arrayOf(VIEW_TYPE_THEMES, VIEW_TYPE_RATE, VIEW_TYPE_PRIVACY)
        } else {
            arrayOf(VIEW_TYPE_REMOVE_ADS, VIEW_TYPE_THEMES, VIEW_TYPE_RATE, VIEW_TYPE_PRIVACY)
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        when(items[position]) {
            VIEW_TYPE_THEMES -> {
                (viewHolder as ThemesViewHolder).apply {
                    // The row is expanded only when it is the selected one, and the state is
                    // applied without animation on each bind.
                    themeSelectionContainer.setExpanded(adapterPosition == selectedItem, false)
                    bCalm.setOnClickListener(ThemeClickListener(CalmTheme(), this))
                    bCarbon.setOnClickListener(ThemeClickListener(CarbonTheme(), this))
                    bDawn.setOnClickListener(ThemeClickListener(DawnTheme(), this))
                    bClassic.setOnClickListener(ThemeClickListener(ClassicTheme(), this))

                    // Marks the radio of the stored theme; a themeId other than these four styles
                    // leaves every radio as inflated.
                    when (prefs.themeId) {
                        R.style.CalmTheme -> {
                            radioCalm.setImageResource(R.drawable.radio_on)
                        }
                        R.style.CarbonTheme -> {
                            radioCarbon.setImageResource(R.drawable.radio_on)
                        }
                        R.style.ClassicTheme -> {
                            radioClassic.setImageResource(R.drawable.radio_on)
                        }
                        R.style.DawnTheme -> {
                            radioDawn.setImageResource(R.drawable.radio_on)
                        }
                    }
                }
            }
            VIEW_TYPE_REMOVE_ADS -> {
                (viewHolder as RemoveAdsViewHolder).apply {
                    // Selection is toggled and the previously selected row is redrawn, but this
                    // row is not, and buyNoAds runs on every tap either way.
                    root.setOnClickListener {
                        if (adapterPosition == selectedItem) {
                            selectedItem = RecyclerView.NO_POSITION
                        } else {
                            notifyItemChanged(selectedItem)
                            selectedItem = adapterPosition
                        }

                        callback.buyNoAds()
                    }
                }
            }
            VIEW_TYPE_RATE -> {
                (viewHolder as RateViewHolder).apply {
                    // The holder itself handles the tap, toggling selection the same way
                    // ThemesViewHolder does.
                    bRate.setOnClickListener(viewHolder)

                    rateContainer.setOnExpansionUpdateListener(viewHolder)
                    rateContainer.interpolator = FastOutSlowInInterpolator()
                    rateContainer.setExpanded(adapterPosition == selectedItem, false)
                    // Each bind hides the review box, so the first tap of the send button always
                    // goes down the rating branch.
                    etReview.visibility = View.GONE

                    ibSendReview.setOnClickListener {
                        if (etReview.visibility == View.GONE) {
                            // A rating of 4 or 5 goes to the store, while 3 or below reveals the
                            // review box instead; the next tap then sends the email.
                            if (ratingBar.rating > 3) {
                                try {
                                    // The market scheme is tried first and the https store page is
                                    // the fallback; if no app handles either, the failure is only
                                    // logged.
                                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${activity.packageName}")))
                                } catch (anfe: ActivityNotFoundException) {
                                    anfe.printStackTrace()
                                    try {
                                        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=${activity.packageName}")))
                                    } catch (anfe2: ActivityNotFoundException) {
                                        anfe2.printStackTrace()
                                    }
                                }

                            } else {
                                etReview.visibility = View.VISIBLE
                            }
                        } else {
                            val subject = activity.getString(R.string.review_subject)
                            // An empty review still produces an email, with an empty body.
                            val body = etReview.text?.toString() ?: ""
                            val email = activity.getString(R.string.review_email)

                            // Subject and body are URI-encoded so spaces and symbols survive
                            // inside the mailto query.
                            val uri = Uri.parse("mailto:" + email
                                    + "?subject=" + Uri.encode(subject)
                                    + "&body=" + Uri.encode(body))

                            val emailIntent = Intent(Intent.ACTION_SENDTO)
                            emailIntent.data = uri
                            emailIntent.data = uri
                            // A chooser is shown so the user picks which mail app receives the
                            // message.
                            activity.startActivity(Intent.createChooser(emailIntent, activity.getString(R.string.send_email)))
                        }
                    }
                }
            }
            VIEW_TYPE_PRIVACY -> {
                (viewHolder as PrivacyViewHolder).apply {
                    root.setOnClickListener {
                        if (adapterPosition == selectedItem) {
                            selectedItem = RecyclerView.NO_POSITION
                        } else {
                            notifyItemChanged(selectedItem)
                            selectedItem = adapterPosition
                        }

                        val url = activity.getString(R.string.privacyUrl)
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        // The page opens only if some app can handle the URL; otherwise the tap
                        // just changes the selection.
                        if (intent.resolveActivity(activity.packageManager) != null) {
                            activity.startActivity(intent)
                        }
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Each known view type inflates its own layout without attaching it to the parent, since
        // RecyclerView attaches it later.
        return when(viewType) {
            VIEW_TYPE_THEMES -> {
                ThemesViewHolder(inflater.inflate(R.layout.item_setting_themes, parent, false))
            }
            VIEW_TYPE_REMOVE_ADS -> {
                RemoveAdsViewHolder(inflater.inflate(R.layout.item_setting_remove_ads, parent, false))
            }
            VIEW_TYPE_RATE -> {
                RateViewHolder(inflater.inflate(R.layout.item_setting_rate, parent, false))
            }
            VIEW_TYPE_PRIVACY -> {
                PrivacyViewHolder(inflater.inflate(R.layout.item_setting_privacy, parent, false))
            }
            else -> {
                ThemesViewHolder(parent)
            }
        }
    }

    /**
     * Implemented by the host screen; the adapter calls it whenever the remove-ads row is tapped.
     */
    interface Callback {
        fun buyNoAds()
    }

    /**
     * Serves as both the toggle button's listener and the expansion listener, and both are
     * registered once in init rather than on each bind.
     */
    inner class ThemesViewHolder(val v: View) : RecyclerView.ViewHolder(v), View.OnClickListener, ExpandableLayout.OnExpansionUpdateListener {
        val bThemes: FrameLayout = v.findViewById(R.id.bThemes)
        val themeSelectionContainer: ExpandableLayout = v.findViewById(R.id.themeSelectionContainer)

        val bCalm: FrameLayout = v.findViewById(R.id.bCalm)
        val bCarbon: FrameLayout = v.findViewById(R.id.bCarbon)
        val bDawn: FrameLayout = v.findViewById(R.id.bDawn)
        val bClassic: FrameLayout = v.findViewById(R.id.bClassic)

        val radioCarbon: ImageView = v.findViewById(R.id.radioCarbon)
        val radioClassic: ImageView = v.findViewById(R.id.radioClassic)
        val radioCalm: ImageView = v.findViewById(R.id.radioCalm)
        val radioDawn: ImageView = v.findViewById(R.id.radioDawn)

        /**
         * Makes the same radio marking as onBindViewHolder, so a freshly created holder is correct
         * before its first bind.
         */
        init {
            bThemes.setOnClickListener(this)

            themeSelectionContainer.setOnExpansionUpdateListener(this)
            themeSelectionContainer.interpolator = FastOutSlowInInterpolator()

            when (prefs.themeId) {
                R.style.CalmTheme -> {
                    radioCalm.setImageResource(R.drawable.radio_on)
                }
                R.style.CarbonTheme -> {
                    radioCarbon.setImageResource(R.drawable.radio_on)
                }
                R.style.ClassicTheme -> {
                    radioClassic.setImageResource(R.drawable.radio_on)
                }
                R.style.DawnTheme -> {
                    radioDawn.setImageResource(R.drawable.radio_on)
                }
            }
        }

        /**
         * Toggles selection: tapping the selected row clears it, and tapping another row first
         * redraws the old one so it collapses. Example: with themes at 1 selected, tapping it sets
         * selectedItem to NO_POSITION and rebinds position 1 collapsed.
         */
        override fun onClick(v: View?) {
            val position = adapterPosition
            if (position == selectedItem) {
                selectedItem = RecyclerView.NO_POSITION
            } else {
                notifyItemChanged(selectedItem)
                selectedItem = position
            }

            notifyItemChanged(position)
        }

        /**
         * While the panel is growing, the list scrolls to this row so the opened content comes
         * into view.
         */
        override fun onExpansionUpdate(expansionFraction: Float, state: Int) {
            if (state == ExpandableLayout.State.EXPANDING) {
                recyclerView.smoothScrollToPosition(adapterPosition)
            }
        }
    }

    /**
     * Unlike ThemesViewHolder, its click and expansion listeners are attached in onBindViewHolder.
     */
    inner class RateViewHolder(val v: View) : RecyclerView.ViewHolder(v), View.OnClickListener, ExpandableLayout.OnExpansionUpdateListener {
        val bRate: FrameLayout = v.findViewById(R.id.bRate)
        val rateContainer: ExpandableLayout = v.findViewById(R.id.rateContainer)
        val ibSendReview: ImageButton = v.findViewById(R.id.ibSendReview)
        val etReview: EditText = v.findViewById(R.id.etReview)
        val ratingBar: ScaleRatingBar = v.findViewById(R.id.ratingBar)

        /**
         * Same toggle rule as ThemesViewHolder.onClick, and it shares the same selectedItem, so
         * opening this row collapses the themes row.
         */
        override fun onClick(v: View?) {
            val position = adapterPosition
            if (position == selectedItem) {
                selectedItem = RecyclerView.NO_POSITION
            } else {
                notifyItemChanged(selectedItem)
                selectedItem = position
            }

            notifyItemChanged(position)
        }

        override fun onExpansionUpdate(expansionFraction: Float, state: Int) {
            if (state == ExpandableLayout.State.EXPANDING) {
                recyclerView.smoothScrollToPosition(adapterPosition)
            }
        }
    }

    /**
     * Plain holders, since the click handling for these rows is set in onBindViewHolder.
     */
    inner class PrivacyViewHolder(val root: View) : RecyclerView.ViewHolder(root)
    inner class RemoveAdsViewHolder(val root: View) : RecyclerView.ViewHolder(root)

    /**
     * These values serve both as view types and, through getItemsFromPrefs, as the row identities
     * in items.
     */
    companion object {
        // View types of the settings rows
        private const val VIEW_TYPE_REMOVE_ADS = 0
        private const val VIEW_TYPE_THEMES = 1
        private const val VIEW_TYPE_RATE = 2
        private const val VIEW_TYPE_PRIVACY = 3
    }
}
