/*
 * Runs the sleep timer screen: it loads sleep categories and tracks from Firestore, or from a
 * cache in shared preferences that is reused for up to 30 days, and shows the categories in a
 * two-column grid. Picking a category opens its tracks in a sliding panel, and playing a track
 * goes through a lazily created MediaPlayerController, downloading the file from Firebase Storage
 * first when no local copy exists. The player reports back through onStateChanged, which swaps the
 * play icon, restarts or cancels the countdown, clears "new" flags and moves on to the next
 * allowed track. timerMillis is shared state, read by the countdown start, the on-screen text and
 * the volume fade in adjustVolumeForTimer.
 */
package com.pelsalor.alarmclock.activity

import android.content.SharedPreferences
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.GridLayoutManager
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.storage.FirebaseStorage
import com.pelsalor.alarmclock.R
import com.pelsalor.alarmclock.data.SleepCategory
import com.pelsalor.alarmclock.data.SleepMusic
import com.squareup.picasso.Picasso
import app.sleeptimer.SlideViewController
import app.alarm.AlarmUtils
import app.alarm.adapters.SleepTimerAdapter
import app.alarm.adapters.SleepTrackAdapter
import databinding.SleepTimerBinding
import repository.AlarmRepository
import app.sleeptimer.FavoriteTracksSlide
import app.sleeptimer.SleepTracksSlide
import sorting.SortComparator
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.TaskExecutors
import app.alarm.ui.BannerActivity
import app.alarm.ui.CountdownTimerListener
import app.alarm.ui.HeaderSpanLookup
import app.alarm.ui.LayoutPaddingListener
import ui.LoadFailureListener
import app.alarm.ui.SleepTrackProgressListener
import app.alarm.ui.ScrollToOffsetRunnable
import app.alarm.ui.SleepTimerClickListener
import app.alarm.ui.SleepTimerSeekListener
import app.alarm.ui.SleepTrackDownloadListener
import app.alarm.ui.SleepTrackFailureHandler
import app.alarm.ui.TaskResultHandler
import app.alarm.ui.AlarmSoundHelper
import app.alarm.ui.ButtonClickListener
import app.util.AppUtils
import app.util.MediaPlayerController
import app.util.PlaybackCallback
import app.util.PlaybackEvent

/**
 * Implements PlaybackCallback so it can receive playback events in onStateChanged, and passes
 * itself to MediaPlayerController and togglePlay.
 */
class SleepTimerActivity : BannerActivity(), PlaybackCallback {

    /**
     * Assigned in onCreate before anything else touches the views, so every method that reads it
     * needs onCreate to have run.
     */
    lateinit var binding: SleepTimerBinding
    /**
     * Both panels are built in onCreate from views inside the binding, so they only exist after
     * the binding is inflated.
     */
    lateinit var sleepTracksVc: SleepTracksSlide
    lateinit var favoriteSleepTracksVc: FavoriteTracksSlide
    val firestore: FirebaseFirestore = FirebaseFirestore.getInstance()

    /**
     * Nullable because it is created on demand by getPlayer and set back to null in onDestroy, so
     * callers should go through getPlayer rather than read this field.
     */
    @JvmField
    var player: MediaPlayerController? = null
    /**
     * Only one countdown is kept: each Playing event cancels the previous one before starting a
     * new one.
     */
    var timer: CountdownTimerListener? = null

    /**
     * Built on first access, which in onCreate is the assignment to rvCategories, so the seek
     * listener it receives already has a live activity.
     */
    val categoryAdapter: SleepTimerAdapter by lazy {
        SleepTimerAdapter(this, SleepTimerSeekListener(this))
    }

    /**
     * Upper limit of the fade in adjustVolumeForTimer; 1.0 means the fade ends at full player
     * volume.
     */
    var maxVolume = 1.0f
    var currentVolume = 1.0f

    /**
     * 15 minutes is 900,000 ms. Zero means no countdown is started on Playing, and playMusic puts
     * a zero back to this default.
     */
    var timerMillis = 15 * 60 * 1000L
    /**
     * Set together with pendingFileName when a play request has to wait for a download, recording
     * which file that download is for.
     */
    var waitingForDownload = false
    var pendingFileName: String = ""

    /**
     * Full track list from cache or Firestore. It is the source for the per-category panel lists
     * and for counting new sounds.
     */
    val allSleepMusicItems = ArrayList<SleepMusic>()
    /**
     * Keeps the initial scroll-to-offset from being posted more than once.
     */
    var layoutPostDone = false

    /**
     * Last track handed to playMusic. NeedsNextFile uses it to find its place in musicQueue and
     * does nothing while it is null.
     */
    var currentMusic: SleepMusic? = null
    val musicQueue = ArrayList<SleepMusic>()

    override fun isBannerVisible(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Written on every creation of the screen, before any views exist.
        AlarmRepository.helper().setBooleanPref("SHOULD_SHOW_INTER_AFTER_SLEEP_TIMER", true)

        binding = SleepTimerBinding.inflate(layoutInflater)
        setContentView(binding.root)

        applyStatusBarPadding(binding.blurView)

        // Shift the overlay toolbars below the status bar once; tag_overlay_padded marks views already adjusted
        run {
            // The root insets give the status bar height once the window is attached. Before that
            // getRootWindowInsets returns null, so the system status_bar_height dimension is used,
            // and 0 if that resource is missing.
            val rootView = findViewById<View>(android.R.id.content)
            val statusBarHeight = ViewCompat.getRootWindowInsets(rootView)?.let { insets ->
                insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
            } ?: run {
                val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
                if (resourceId > 0) resources.getDimensionPixelSize(resourceId) else 0
            }

            // With a height of 0 neither toolbar is moved.
            if (statusBarHeight > 0) {
                val toolbarView = binding.sleepTracksVc.findViewById<View>(R.id.sleepTracksToolbar)
                // The tag makes this step idempotent, so running it again cannot add the offset
                // twice.
                if (toolbarView != null && toolbarView.getTag(R.id.tag_overlay_padded) != true) {
                    val lp = toolbarView.layoutParams
                    // Only ConstraintLayout params get the extra top margin. Other params leave
                    // the toolbar unmoved and untagged.
                    if (lp is ConstraintLayout.LayoutParams) {
                        lp.topMargin = lp.topMargin + statusBarHeight
                        toolbarView.layoutParams = lp
                        toolbarView.setTag(R.id.tag_overlay_padded, true)
                    }
                }

                val favToolbarView = binding.favoriteSleepTracksVc.findViewById<View>(R.id.favoriteToolbar)
                if (favToolbarView != null && favToolbarView.getTag(R.id.tag_overlay_padded) != true) {
                    // The favorites toolbar gets the height as extra top padding instead, so its
                    // background extends under the status bar.
                    favToolbarView.setPadding(
                        favToolbarView.paddingLeft,
                        favToolbarView.paddingTop + statusBarHeight,
                        favToolbarView.paddingRight,
                        favToolbarView.paddingBottom
                    )
                    val fLp = favToolbarView.layoutParams
                    // Only a fixed height is grown. MATCH_PARENT and WRAP_CONTENT are negative, so
                    // they are skipped. For example, a 56 px toolbar under a 24 px status bar
                    // becomes 80 px, which keeps its content area the same size.
                    if (fLp != null && fLp.height > 0) {
                        fLp.height = fLp.height + statusBarHeight
                        favToolbarView.layoutParams = fLp
                    }
                    favToolbarView.setTag(R.id.tag_overlay_padded, true)
                }
            }
        }

        sleepTracksVc = SleepTracksSlide(this, binding.sleepTracksVc)
        favoriteSleepTracksVc = FavoriteTracksSlide(this, binding.favoriteSleepTracksVc)

        val sleepTracksView = sleepTracksVc.view
        // Once laid out, a panel keeps its on-screen position as the one it slides back to.
        sleepTracksView.post { sleepTracksVc.hiddenY = sleepTracksView.y }
        sleepTracksVc.slide(false, false)
        sleepTracksVc.title = sleepTracksView.findViewById(R.id.tvCategory)
        sleepTracksVc.albumArt = sleepTracksView.findViewById(R.id.ivCategoryCover)
        sleepTracksVc.recyclerView = sleepTracksView.findViewById(R.id.rvSleepTracks)
        sleepTracksVc.albumArt?.clipToOutline = true
        // The panel keeps its own adapter so that onStateChanged can refresh it through
        // sleepTracksVc.
        val sleepTracksAdapter = SleepTrackAdapter(sleepTracksVc.activity, sleepTracksVc)
        sleepTracksVc.sleepTracksAdapter = sleepTracksAdapter
        sleepTracksVc.recyclerView?.adapter = sleepTracksAdapter
        sleepTracksView.findViewById<ImageButton>(R.id.ibBackSleepTracks)
            .setOnClickListener(ButtonClickListener(sleepTracksVc, 17))

        val favoriteView = favoriteSleepTracksVc.view
        favoriteView.post { favoriteSleepTracksVc.hiddenY = favoriteView.y }
        favoriteSleepTracksVc.slide(false, false)
        favoriteSleepTracksVc.recyclerView = favoriteView.findViewById(R.id.rvFavoriteSleepTracks)
        val favoriteSleepTracksAdapter = SleepTrackAdapter(favoriteSleepTracksVc.activity, favoriteSleepTracksVc)
        favoriteSleepTracksVc.favoriteSleepTracksAdapter = favoriteSleepTracksAdapter
        favoriteSleepTracksVc.recyclerView?.adapter = favoriteSleepTracksAdapter
        favoriteView.findViewById<ImageButton>(R.id.ibBackFavorite)
            .setOnClickListener(ButtonClickListener(favoriteSleepTracksVc, 16))

        findViewById<TextView>(R.id.tv_title).setText(R.string.sleep_timer)
        // Left empty until playMusic shows a track name.
        binding.tvTrackName.setText("")

        binding.rvCategories.adapter = categoryAdapter
        val glm = GridLayoutManager(this, 2)
        glm.spanSizeLookup = HeaderSpanLookup(this)
        binding.rvCategories.layoutManager = glm

        // If the blur overlay has already been measured, the padding is applied now. Otherwise
        // LayoutPaddingListener waits for the layout pass. topPad is 8sdp plus the overlay height,
        // so with an 8sdp of 16 px and a 120 px overlay the first grid row starts 136 px down.
        if (binding.blurView.isLaidOut && !binding.blurView.isLayoutRequested) {
            val topPad = resources.getDimensionPixelSize(R.dimen._8sdp) + binding.blurView.height
            // Padding is set only when it differs, which avoids a needless relayout.
            if (binding.rvCategories.paddingTop != topPad)
                binding.rvCategories.setPadding(binding.rvCategories.paddingLeft, topPad, binding.rvCategories.paddingRight, binding.rvCategories.paddingBottom)

            if (!layoutPostDone) {
                binding.rvCategories.post(ScrollToOffsetRunnable(this, topPad))
                layoutPostDone = true
            }
        } else {
            binding.blurView.addOnLayoutChangeListener(LayoutPaddingListener(this, 1))
        }

        findViewById<ImageButton>(R.id.ib_back).setOnClickListener(SleepTimerClickListener(this, 3))

        binding.ibFavorite.setOnClickListener(SleepTimerClickListener(this, 4))
        binding.ibPlay.setOnClickListener(SleepTimerClickListener(this, 5))
        // Called before the listener is attached so the icon already matches the stored is_repeat
        // value.
        updateRepeatIcon()
        binding.ibRepeat.setOnClickListener(SleepTimerClickListener(this, 6))
        binding.tvTimer.setOnClickListener(SleepTimerClickListener(this, 0))
        binding.sbVolume.setOnSeekChangeListener(SleepTimerSeekListener(this))
        binding.ibMute.setOnClickListener(SleepTimerClickListener(this, 1))
        binding.ibRefreshCategories.setOnClickListener(SleepTimerClickListener(this, 2))

        // With the default 900,000 ms this shows 0 hours, 15 minutes, 0 seconds.
        updateTimerText()

        // Cached lists are reused for up to 30 days before reloading from Firestore
        val prefs = AlarmRepository.helper()
        // A missing timestamp reads as 0, so the age is the whole epoch time and the code fetches
        // from the network.
        val lastCategoriesTime = (prefs.sharedPreferences as SharedPreferences).getLong("LAST_SLEEP_CATEGORIES_CHECK_TIME", 0L)
        val ONE_MONTH_MS = 1000L * 60 * 60 * 24 * 30
        // A list fetched 10 days ago is 864,000,000 ms old, which is within 2,592,000,000 ms, so
        // the cache is used.
        if (System.currentTimeMillis() - lastCategoriesTime <= ONE_MONTH_MS) {
            val cached = AlarmRepository.helper().getCachedSleepCategories()
            if (cached.isNotEmpty()) {
                val sortedCategories = cached.sortedWith(SortComparator(1))
                categoryAdapter.setItems(sortedCategories)
                // The cache is non-empty in this branch, so the refresh button ends up hidden and
                // the spinner is turned off.
                binding.ibRefreshCategories.visibility = if (sortedCategories.isNotEmpty()) View.GONE else View.VISIBLE
                binding.pbRefreshing.visibility = View.GONE
            } else {
                // An empty cache triggers a network load whatever its age.
                loadSleepCategories()
            }
        } else {
            loadSleepCategories()
        }

        // Tracks keep their own timestamp, so categories and music can be fresh or stale
        // independently.
        val lastMusicTime = (AlarmRepository.helper().sharedPreferences as SharedPreferences).getLong("LAST_SLEEP_MUSIC_CHECK_TIME", 0L)
        if (System.currentTimeMillis() - lastMusicTime <= ONE_MONTH_MS) {
            val cachedMusic = AlarmRepository.helper().getCachedSleepMusic()
            if (cachedMusic.isNotEmpty()) {
                allSleepMusicItems.clear()
                allSleepMusicItems.addAll(cachedMusic)
                // Sorting is skipped for zero or one item.
                if (allSleepMusicItems.size > 1)
                    allSleepMusicItems.sortWith(SortComparator(5))
            } else {
                loadSleepMusic()
            }
        } else {
            loadSleepMusic()
        }
    }

    /**
     * The values come from integer division. For example, 5,430,000 ms is 5,430 s, which gives 1
     * hour, 90 % 60 = 30 minutes and 5,430 % 60 = 30 seconds.
     */
    fun updateTimerText() {
        binding.tvTimer.text = getString(
            R.string.timer_time,
            timerMillis / 1000 / 60 / 60,
            timerMillis / 1000 / 60 % 60,
            timerMillis / 1000 % 60
        )
    }

    val categoryFilters = listOf("national")

    fun updateRepeatIcon() {
        // Same preference key and default that playMusic and playFileByName pass to togglePlay.
        val isRepeat = (AlarmRepository.helper().sharedPreferences as SharedPreferences).getBoolean("is_repeat", false)

        if (isRepeat) {
            AlarmUtils.setIconResource(binding.ibRepeat, R.attr.themeBtnSleepTimerRepeatOn)
        } else {
            AlarmUtils.setIconResource(binding.ibRepeat, R.attr.themeBtnSleepTimerRepeatOff)
        }
    }

    override fun onStateChanged(event: PlaybackEvent) {
        when (event) {
            PlaybackEvent.Playing -> {
                binding.ibPlay.setImageResource(AppUtils.resolveThemeResourceId(this, R.attr.themeBtnSleepTimerPause))
                binding.pbPlay.visibility = android.view.View.GONE
                // Every Playing event, resume included, starts a fresh countdown from the current
                // timerMillis. A value of 0 leaves no timer running.
                timer?.cancel()
                if (timerMillis > 0) {
                    timer = CountdownTimerListener(this, timerMillis).also {
                        it.start()
                    }
                }

                // The playing file is no longer new, so its flag is cleared and the stored count
                // of new sounds is recomputed over the full list.
                val fileName = getPlayer().fileName
                val prefs = AlarmRepository.helper()
                val listToUse = allSleepMusicItems

                prefs.setBooleanPref("is_new_$fileName", false)
                prefs.setIntPref("NEW_SLEEP_MUSIC_COUNT", prefs.countNewSounds(listToUse))

                // The track is matched by fileName to find its category. A file that is not in the
                // list skips the category refresh.
                val playingTrack = listToUse.find { it.fileName == fileName }
                if (playingTrack != null) {
                    val catId = playingTrack.categoryId
                    // When hasMusicInCategory returns false for this category, its grid row is
                    // redrawn. The loop takes the first item with a matching id.
                    if (!prefs.hasMusicInCategory(catId, listToUse)) {
                        val adapter = categoryAdapter
                        var indexToUpdate = -1
                        for (i in adapter.items.indices) {
                            if (adapter.items[i].id == catId) {
                                indexToUpdate = i
                                break
                            }
                        }
                        // For example, with an ad row present, item 6 is drawn at position 7,
                        // while item 2 stays at position 2.
                        if (indexToUpdate != -1) {
                            // Rows past the ad row sit one further down than their item.
                            val adRow = adapter.itemCount > adapter.items.size && indexToUpdate >= 4
                            adapter.notifyItemChanged(if (adRow) indexToUpdate + 1 else indexToUpdate)
                        }
                    }
                }

                // Both panel lists rebind so their rows reflect the new player state.
                sleepTracksVc.sleepTracksAdapter.notifyDataSetChanged()
                favoriteSleepTracksVc.favoriteSleepTracksAdapter.notifyDataSetChanged()
            }

            PlaybackEvent.Paused -> {
                binding.ibPlay.setImageResource(AppUtils.resolveThemeResourceId(this, R.attr.themeBtnSleepTimerPlay))
                binding.pbPlay.visibility = android.view.View.GONE
                // Pausing cancels the countdown. The next Playing event starts a new one from
                // timerMillis.
                timer?.cancel()

                sleepTracksVc.sleepTracksAdapter.notifyDataSetChanged()
                favoriteSleepTracksVc.favoriteSleepTracksAdapter.notifyDataSetChanged()
            }

            PlaybackEvent.Stopped -> {
                binding.ibPlay.setImageResource(AppUtils.resolveThemeResourceId(this, R.attr.themeBtnSleepTimerPlay))
                binding.pbPlay.visibility = android.view.View.GONE
                timer?.cancel()

                sleepTracksVc.sleepTracksAdapter.notifyDataSetChanged()
                favoriteSleepTracksVc.favoriteSleepTracksAdapter.notifyDataSetChanged()
            }

            // Released and Idle reset the controls and timer but leave the panel lists as they
            // are.
            PlaybackEvent.Released -> {
                binding.ibPlay.setImageResource(AppUtils.resolveThemeResourceId(this, R.attr.themeBtnSleepTimerPlay))
                binding.pbPlay.visibility = android.view.View.GONE
                timer?.cancel()
            }

            PlaybackEvent.Idle -> {
                binding.ibPlay.setImageResource(AppUtils.resolveThemeResourceId(this, R.attr.themeBtnSleepTimerPlay))
                binding.pbPlay.visibility = android.view.View.GONE
                timer?.cancel()
            }

            PlaybackEvent.Preparing -> {
                binding.ibPlay.setImageResource(AppUtils.resolveThemeResourceId(this, R.attr.themeBtnSleepTimerPause))
                // The pause icon shows straight away with a spinner. The countdown waits until the
                // Playing event.
                binding.pbPlay.visibility = android.view.View.VISIBLE
            }

            PlaybackEvent.NeedsNextFile -> {
                val currentTrack = currentMusic ?: return
                val queue = musicQueue
                if (queue.isEmpty()) return

                // An unknown current track gives -1, so the increment below makes index 0 the
                // first candidate.
                var currentIndex = queue.indexOfFirst { it.fileName == currentTrack.fileName }

                var nextTrack: SleepMusic? = null

                // Advance through the queue, skipping premium tracks unless the user has premium
                for (attempt in queue.indices) {
                    // The loop wraps around and tries at most queue.size candidates. The last of
                    // these is the current track itself. For example, with 3 queued tracks and the
                    // current one at index 2, it tries indices 0, 1 and then 2.
                    currentIndex++
                    if (currentIndex >= queue.size) currentIndex = 0

                    val candidate = queue[currentIndex]

                    if (AlarmRepository.helper().hasPremium() || !candidate.isPremium) {
                        nextTrack = candidate
                        break
                    }
                }

                // If every candidate is premium and the user has no premium, nothing new is
                // played.
                if (nextTrack != null) {
                    playMusic(nextTrack)
                }
            }
        }
    }

    /** Opens a category's tracks in the sliding panel. */
    fun showSleepTimer(category: SleepCategory) {
        // A blank largeImg shows the app logo; otherwise Picasso loads the image URL into the
        // cover.
        sleepTracksVc.title?.text = category.name
        sleepTracksVc.albumArt?.let { art ->
            if (category.largeImg.isBlank()) art.setImageResource(R.drawable.logo)
            else Picasso.get().load(category.largeImg).into(art)
        }
        sleepTracksVc.sleepTracksAdapter.apply {
            showCategories = false
            items.clear()
            // The panel shows only the tracks whose categoryId matches, in the order of
            // allSleepMusicItems.
            items.addAll(allSleepMusicItems.filter { it.categoryId == category.id })
            notifyDataSetChanged()
        }
        SlideViewController.slideIn(sleepTracksVc)
    }

    fun playMusic(music: SleepMusic) {
        currentMusic = music

        // A zero timer is put back to the 15-minute default and shown before playback starts.
        if (timerMillis == 0L) {
            timerMillis = 15 * 60 * 1000L
            updateTimerText()
        }

        binding.tvTrackName.text = music.name

        // A local copy in internal storage is played at once, with the current repeat setting.
        // Without one, the file is downloaded and its name recorded as pending.
        val file = AppUtils.getInternalFile(this, music.fileName)
        if (file.exists()) {
            getPlayer().togglePlay(this, music.fileName, Uri.fromFile(file), (AlarmRepository.helper().sharedPreferences as SharedPreferences).getBoolean("is_repeat", false))
        } else {
            waitingForDownload = true
            pendingFileName = music.fileName
            downloadSleepMusic(music.fileName)
        }
    }

    /**
     * Same local-or-download rule as playMusic, but it leaves currentMusic, the track name and the
     * timer untouched.
     */
    fun playFileByName(fileName: String) {
        val file = AppUtils.getInternalFile(this, fileName)
        if (file.exists()) {
            getPlayer().togglePlay(this, fileName, Uri.fromFile(file), (AlarmRepository.helper().sharedPreferences as SharedPreferences).getBoolean("is_repeat", false))
        } else {
            waitingForDownload = true
            pendingFileName = fileName
            downloadSleepMusic(fileName)
        }
    }

    override fun onBackPressed() {
        // Back closes the favorites panel first, then the tracks panel, and only leaves the screen
        // when neither is visible.
        if (favoriteSleepTracksVc.view.visibility == View.VISIBLE) {
            favoriteSleepTracksVc.slide(true, true)
        } else if (sleepTracksVc.view.visibility == View.VISIBLE) {
            sleepTracksVc.slide(true, true)
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Nulling the field makes any later getPlayer call build a new controller instead of
        // returning a released one.
        player?.release()
        player = null
    }

    fun loadSleepCategories() {
        // Offline, it shows whatever is cached, even an empty list, sorted with mode 2. It then
        // reveals the refresh button and shows a toast without querying Firestore.
        if (!AppUtils.isNetworkConnected(this)) {
            val cached = AlarmRepository.helper().getCachedSleepCategories()
            val sorted = cached.sortedWith(SortComparator(2))
            categoryAdapter.setItems(sorted)
            binding.ibRefreshCategories.visibility = View.VISIBLE
            binding.pbRefreshing.visibility = View.GONE
            Toast.makeText(this, R.string.no_internet, Toast.LENGTH_SHORT).show()
            return
        }

        binding.ibRefreshCategories.visibility = View.GONE
        // The spinner replaces the refresh button while the query runs. Results are delivered on
        // the main thread to TaskResultHandler with mode 1.
        binding.pbRefreshing.visibility = View.VISIBLE

        val task = firestore.collection("sleepCategories").get()
        task.addOnSuccessListener(TaskExecutors.MAIN_THREAD, OnSuccessListener(TaskResultHandler(this, 1)))
        task.addOnFailureListener(LoadFailureListener(this, 1))
    }

    /**
     * Unlike loadSleepCategories, this has no network check and no spinner. Results go to
     * TaskResultHandler with mode 0, and failures go to LoadFailureListener with mode 0.
     */
    fun loadSleepMusic() {
        val task = firestore.collection("sleepMusic_v2").get()
        task.addOnSuccessListener(TaskExecutors.MAIN_THREAD, OnSuccessListener(TaskResultHandler(this, 0)))
        task.addOnFailureListener(LoadFailureListener(this, 0))
    }

    /**
     * Creates the controller on first use with a new MediaPlayer and this activity, then keeps
     * returning the same instance until onDestroy clears it.
     */
    fun getPlayer(): MediaPlayerController {
        if (player == null) {
            player = MediaPlayerController(MediaPlayer(), this)
        }
        return player!!
    }

    fun downloadSleepMusic(fileName: String) {
        // Offline, it returns quietly, leaving any waitingForDownload flag set by the caller as it
        // was.
        if (!AppUtils.isNetworkConnected(this)) {
            return
        }

        sleepTracksVc.selectTrack(0, fileName)
        favoriteSleepTracksVc.selectTrack(0, fileName)

        val storage = FirebaseStorage.getInstance()
        // The remote path is sleepMusic/<fileName>, and the file is saved to the same internal
        // file that playMusic checks for.
        val ref = storage.reference.child("sleepMusic/$fileName")
        val task = ref.getFile(Uri.fromFile(AppUtils.getInternalFile(this, fileName)))

        // Success and progress both go to SleepTrackDownloadListener for the same file, with mode
        // 0 and mode 1, and failures go to SleepTrackFailureHandler.
        task.addOnSuccessListener(OnSuccessListener(SleepTrackDownloadListener(this, fileName, 0)))
        task.addOnFailureListener(SleepTrackFailureHandler(this, fileName))
        task.addOnProgressListener(SleepTrackProgressListener(SleepTrackDownloadListener(this, fileName, 1)))
    }

    companion object {
        const val STATE_IDLE = 0

        // Fades the volume down during the last two minutes of the timer
        @JvmStatic
        fun adjustVolumeForTimer(activity: SleepTimerActivity) {
            // Under two minutes, the volume falls linearly from maxVolume down to 0.3 × maxVolume
            // at zero. For example, with maxVolume 1.0 and 60,000 ms left it is 0.7 / 120,000 ×
            // 60,000 + 0.3 = 0.65.
            if (activity.timerMillis < 2 * 60 * 1000L) {
                AlarmSoundHelper.setPerceivedVolume(activity.getPlayer().player, activity.maxVolume * 0.7f / (2 * 60 * 1000L) * activity.timerMillis + 0.3f * activity.maxVolume)
            } else {
                AlarmSoundHelper.setPerceivedVolume(activity.getPlayer().player, activity.maxVolume)
            }
        }
    }
}
