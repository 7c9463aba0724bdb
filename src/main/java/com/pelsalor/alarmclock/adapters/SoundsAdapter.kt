/*
 * Lists sounds for a chooser, with a fixed "none" row at position 0 and each SoundData shifted
 * down one, so sounds[position - 1] holds throughout. Tapping a row's icon previews or pauses that
 * sound through the listener, and currentlyPlaying holds the adapter position being previewed, or
 * -1, while prefs keep the playing url. Tapping a whole row reports the choice and stops any
 * preview. setPlaying does all the coloring and play/pause icon swaps.
 */
package com.pelsalor.alarmclock.adapters

import android.content.Context
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat

import com.pelsalor.alarmclock.R
import com.pelsalor.alarmclock.app.prefs
import com.pelsalor.alarmclock.data.SoundData
import com.pelsalor.alarmclock.soundChooserDialog.SoundChooserListener

class SoundsAdapter(private val sounds: List<SoundData>, private val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Adapter position, not a sounds index, of the row in preview; -1 when none. Used to rebind
     * the old row when another starts.
     */
    private var currentlyPlaying = -1
    var listener: SoundChooserListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_sound, parent, false)
        return ViewHolder(view)
    }

    /**
     * One extra row for the "none" choice at position 0.
     */
    override fun getItemCount() = sounds.size + 1

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as ViewHolder
        // Row 0 has no sound: its icon does nothing and a row click reports null as the choice.
        if (position == 0) {
            vh.title.setText(R.string.none)
            vh.icon.setOnClickListener(null)
            vh.itemView.setOnClickListener {
                listener?.onSoundChosen(null)
                listener?.onPauseSound()
                // The row that was playing is rebound without its pause icon.
                if (currentlyPlaying >= 0)
                    notifyItemRangeChanged(currentlyPlaying, 1, null)
                currentlyPlaying = -1
                prefs.currentlyPlayingUrl = ""
            }
            setPlaying(vh, false, false)
            vh.icon.setImageResource(R.drawable.not_chosen)
        } else {
            val sound = sounds[position - 1]
            vh.title.text = sound.name
            vh.icon.setOnClickListener {
                // A second tap on the playing row pauses it; a tap on another row starts that
                // sound and rebinds the old one so it drops its pause icon. Example: row 2
                // playing, tap row 5, row 2 is notified and currentlyPlaying becomes 5.
                if (currentlyPlaying == position) {
                    listener?.onPauseSound()
                    currentlyPlaying = -1
                    prefs.currentlyPlayingUrl = ""
                } else {
                    listener?.onPlaySound(sound.getUri())
                    if (currentlyPlaying >= 0)
                        notifyItemRangeChanged(currentlyPlaying, 1, null)
                    currentlyPlaying = position
                    prefs.currentlyPlayingUrl = sound.url
                }
                // Animates to pause only when this row is now the playing one, otherwise back to
                // play.
                setPlaying(vh, currentlyPlaying == position, true)
            }
            vh.itemView.setOnClickListener {
                // Reads adapterPosition at click time instead of the bound position, so the chosen
                // sound follows the row if items moved.
                listener?.onSoundChosen(sounds[vh.adapterPosition - 1])
                listener?.onPauseSound()
                prefs.currentlyPlayingUrl = ""
            }
            // A row whose url equals the stored "currently_playing" pref is drawn as playing and
            // becomes currentlyPlaying again on rebind.
            if (prefs.getString("currently_playing", "") == sound.url) {
                currentlyPlaying = position
                setPlaying(vh, true, false)
            } else {
                setPlaying(vh, false, false)
            }
        }
    }

    /**
     * pause true gives checked colors and the pause icon; false gives the unchecked color and the
     * play icon. With animate, the matching vector morph is started, and if it cannot be created
     * the static icon is set instead.
     */
    fun setPlaying(vh: ViewHolder, pause: Boolean, animate: Boolean) {
        if (pause) {
            vh.title.setTextColor(ContextCompat.getColor(context, R.color.text_checked_color))
            vh.icon.setColorFilter(ContextCompat.getColor(context, R.color.radio_checked_color),
                PorterDuff.Mode.SRC_IN)
        } else {
            val color = ContextCompat.getColor(context, R.color.unchecked_color)
            vh.title.setTextColor(color)
            vh.icon.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        }
        if (animate) {
            AnimatedVectorDrawableCompat.create(context,
                if (pause) R.drawable.ic_play_to_pause else R.drawable.ic_pause_to_play)?.let {
                vh.icon.setImageDrawable(it)
                it.start()
            } ?: if (pause) vh.icon.setImageResource(R.drawable.ic_pause)
            else vh.icon.setImageResource(R.drawable.ic_play)
        } else {
            vh.icon.setImageResource(if (pause) R.drawable.ic_pause else R.drawable.ic_play)
        }
    }


    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: ImageView = itemView.findViewById(R.id.icon)
        val title: TextView = itemView.findViewById(R.id.title)
    }
}
