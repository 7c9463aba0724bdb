/*
 * Lists sleep tracks in a RecyclerView and draws each row from three sources: the items list, the
 * download progress map and the activity's current player. updateProgress records a download
 * percentage by file name and then refreshes rows. onBindViewHolder reads its state through the
 * holder's adapter. For each row it shows either a progress gauge, an equalizer animation or the
 * idle status icon. It then routes clicks to the listener, which is the same object passed as
 * listenerOwner, seen through two interfaces.
 */
package app.alarm.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.pelsalor.alarmclock.R
import com.pelsalor.alarmclock.activity.SleepTimerActivity
import com.pelsalor.alarmclock.data.SleepMusic
import databinding.ItemSleepTrackBinding
import repository.AlarmRepository
import app.sleeptimer.SlideViewController

class SleepTrackAdapter(
    val activity: SleepTimerActivity,
    listenerOwner: ListenerOwner,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The constructor argument must also implement SlideViewController, or this cast throws at
     * construction. Click handlers later cast the same object back to ListenerOwner.
     */
    val listener: SlideViewController = listenerOwner as SlideViewController
    val items = ArrayList<SleepMusic>()
    /**
     * Holds the file names of tracks that are downloading. Whether a key is present, not its
     * value, decides if a row shows the progress view.
     */
    val progressByFile = LinkedHashMap<String, Int>()
    var showCategories = false

    fun updateProgress(progress: Int, fileName: String) {
        when (progress) {
            0 -> progressByFile[fileName] = 0
            // 100 is stored and then removed at once, so a finished download leaves no entry and
            // its row goes back to the play-state view. Any other value is kept; for example, 40
            // for a file keeps its gauge at 40.
            100 -> {
                progressByFile[fileName] = 100
                progressByFile.remove(fileName)
            }
            else -> progressByFile[fileName] = progress
        }
        val pos = items.indexOfFirst { it.fileName == fileName }
        // If no listed item has this file name, every row is refreshed. Otherwise only the
        // matching row is redrawn, with a payload.
        if (pos == -1) notifyDataSetChanged()
        else notifyItemChanged(pos, Unit)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val vh = viewHolder as TrackViewHolder
        val adapter = vh.adapter
        val pos = vh.bindingAdapterPosition
        // A holder without an adapter position binds an empty SleepMusic instead of indexing
        // items, which would fail at -1.
        val music = if (pos == RecyclerView.NO_POSITION) SleepMusic() else adapter.items[pos]
        val binding = vh.binding

        binding.tvName.text = music.name

        if (adapter.showCategories) {
            binding.tvCategory.isVisible = true
            val catId = music.categoryId
            val cats = adapter.activity.categoryAdapter.items
            val category = cats.firstOrNull { it.id == catId }
            // The category name comes from the activity's category adapter and is left blank when
            // no category id matches.
            binding.tvCategory.text = category?.name ?: ""
        } else {
            binding.tvCategory.isVisible = false
        }

        // Rows are recycled, so the status icon is reset here before the download or playing state
        // may hide it.
        binding.ivStatus.setImageResource(R.drawable.ic_not_playing)

        val favResId = if (AlarmRepository.helper().isFavoriteSound(music.fileName)) {
            R.drawable.ic_fav_on
        } else {
            R.drawable.ic_fav_off_carbon
        }
        binding.ivFavorite.setImageResource(favResId)

        binding.ivPremium.isVisible = music.isPremium


        // A track that is still downloading shows its progress instead of the play state
        if (adapter.progressByFile.containsKey(music.fileName)) {
            binding.ivStatus.isVisible = false
            binding.playing.isVisible = false

            binding.gaugeProgress.isVisible = true
            binding.tvProgress.isVisible = true

            val progress = adapter.progressByFile[music.fileName] ?: 0

            binding.gaugeProgress.value = progress
            binding.tvProgress.text = binding.root.context.getString(R.string.progress_d, progress)
        } else {
            binding.gaugeProgress.isVisible = false
            binding.tvProgress.isVisible = false

            // The equalizer shows only when a player exists, holds this row's file and is playing.
            // Any other case falls back to the status icon.
            if (
                adapter.activity.player != null &&
                music.fileName == adapter.activity.getPlayer().fileName &&
                adapter.activity.getPlayer().player.isPlaying
            ) {
                binding.playing.isVisible = true

                // The classic theme gets the classic equalizer animation, and every other theme
                // gets the carbon one.
                val theme = AlarmRepository.helper().getThemeId()
                binding.playing.setAnimation(
                    if (theme == R.style.ClassicTheme) R.raw.equalizer_classic else R.raw.equalizer_carbon
                )
                binding.ivStatus.isVisible = false
            } else {
                binding.playing.isVisible = false
                binding.ivStatus.isVisible = true
            }
        }

        binding.vDividerPick.isVisible = AlarmRepository.helper().isNewSound(music.fileName)

        // False only for a premium track when the user lacks premium. In that case the favorite
        // icon is hidden and tapping the row asks for an upgrade.
        val hasClick = (music.isPremium && !AlarmRepository.helper().hasPremium()).not()

        binding.ivFavorite.isVisible = hasClick
        if (hasClick) {
            binding.ivFavorite.setOnClickListener {
                // pos is captured at bind time, so it can be NO_POSITION or out of date if the
                // list changes before the click.
                adapter.listener.onClickFavorite(music, pos, vh)
            }
            vh.itemView.setOnClickListener {
                (adapter.listener as ListenerOwner).onMusicSelected(music)
            }
        } else {
            // Clears any favorite handler that a recycled view kept from a track it showed
            // earlier.
            binding.ivFavorite.setOnClickListener(null)
            vh.itemView.setOnClickListener {
                (adapter.listener as ListenerOwner).onUpgradeClick()
            }
        }

    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): RecyclerView.ViewHolder {
        return TrackViewHolder(
            this,
            ItemSleepTrackBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        )
    }

}
