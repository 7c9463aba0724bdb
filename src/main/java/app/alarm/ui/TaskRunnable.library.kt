package app.alarm.ui

import android.content.Context
import android.content.SharedPreferences
import android.os.RemoteException
import android.util.Log
import android.view.View
import app.adclient.Wrapper
import app.consent.ConsentError
import app.consent.ConsentState
import app.consent.FormLoader
import app.alarm.AlarmUtils
import repository.AlarmRepository
import app.deviceid.AppSetIdStore
import app.jobs.WorkRunner
import app.misc.Defaults
import app.state.LoadStatus
import app.state.StateHolder
import app.sync.Pending
import app.timing.TimeFormatter
import app.util.AppUtils
import app.work.Holder
import com.google.android.gms.ads.internal.client.zzfm
import com.google.android.gms.ads.internal.util.client.zzo
import com.google.android.gms.ads.internal.util.zzb
import com.google.android.gms.internal.ads.ur
import com.pelsalor.alarmclock.activity.MainActivity
import com.pelsalor.alarmclock.app.AlarmApp
import com.pelsalor.alarmclock.services.TimerService
import com.kizitonwose.calendarview.ui.CalendarLayoutManager
import com.ssomai.android.scalablelayout.ScalableLayout
import java.util.concurrent.ThreadPoolExecutor
import java.util.logging.Level

/**
 * Dispatches on type; target must be the class each branch casts it to, or the cast throws
 * ClassCastException.
 */
// Library kinds of TaskRunnable, moved here verbatim: no app caller selects them. Out of the build.
class TaskRunnable(val target: Any, val type: Int) : Runnable {
	/** Runs queued work items until none is left to run. */
	private fun drainQueue() {
		while (true) {
			val runner = target as WorkRunner
			// Work is taken under the runner's lock; a null result ends the loop and returns.
			val work = synchronized(runner) { runner.awaitWorkToRun() } ?: return

			val queue = work.queue!!
			// Checked once per item so the start and finish lines always pair up; nanoTime stays
			// -1 when not logging and is then never read.
			val isLogging = WorkRunner.logger.isLoggable(Level.FINE)
			val nanoTime: Long
			if (isLogging) {
				nanoTime = System.nanoTime()
				TimeFormatter.log(work, queue, "starting")
			} else {
				nanoTime = -1L
			}
			try {
				WorkRunner.runWork(runner, work)
			} catch (e: Throwable) {
				try {
					// Hand the loop over to a fresh thread before rethrowing
					(runner.backend.value as ThreadPoolExecutor).execute(this)
					throw e
				} finally {
					if (isLogging) {
						TimeFormatter.log(work, queue, "failed a run in " + TimeFormatter.formatDuration(System.nanoTime() - nanoTime))
					}
				}
			}
			if (isLogging) {
				TimeFormatter.log(work, queue, "finished run in " + TimeFormatter.formatDuration(System.nanoTime() - nanoTime))
			}
		}
	}

			1 -> {
				val holder = target as StateHolder
				if (holder.isStale()) {
					// Only stale holders are reset; fresh ones keep their state.
					holder.moveTo(LoadStatus.Initial, Defaults.EMPTY)
				}
			}

			2 -> run {
				val holder = target as Holder
				synchronized(holder.lock) {
					val w = holder.worker
					w?.dispatch()
				}
				Unit
			}

			3 -> drainQueue()
			4 -> {
				val listener = (target as Wrapper).client.b
				if (listener != null) {
					try {
						listener.zze(1)
					} catch (e: RemoteException) {
						zzo.zzk("Could not notify onAdFailedToLoad event.", e)
					}
				}
			}

			5 -> {
				val listener = (target as zzfm).b
				if (listener != null) {
					try {
						listener.zze(1)
					} catch (e: RemoteException) {
						zzo.zzk("Could not notify onAdFailedToLoad event.", e)
					}
				}
			}

			7 -> {
				Thread.currentThread()
				val client: zzb = target as zzb
				client.zza()
			}

			8 -> run {
				val igClient = target as AppSetIdStore
				val context = igClient.owner as Context
				val preferences: SharedPreferences = AppSetIdStore.prefs(context)
				val lastAppSetIdTimestamp = preferences.getLong("app_set_id_last_used_time", -1L)
				// 33696000000 ms is 390 days after last use; with no stored timestamp (-1) the ID
				// is never cleared.
				val forgetDeviceAfterMs = if (lastAppSetIdTimestamp != -1L) lastAppSetIdTimestamp + 33696000000L else -1L
				if (forgetDeviceAfterMs != -1L && System.currentTimeMillis() > forgetDeviceAfterMs) {
					val context = igClient.owner as Context
					val appSetIdPrefs: SharedPreferences = AppSetIdStore.prefs(context)
					// commit() writes synchronously; a failed write is only logged and the ID
					// stays.
					if (!appSetIdPrefs.edit().remove("app_set_id").commit()) {
						Log.e("AppSet", "Failed to clear app set ID generated for App ${context.packageName}")
					}
					val configurationPrefs = context.getSharedPreferences("app_set_id_storage", Context.MODE_PRIVATE)
					if (!configurationPrefs.edit().remove("app_set_id_last_used_time").commit()) {
						Log.e("AppSet", "Failed to clear app set ID last used time for App ${context.packageName}")
					}
				}
			}

			9 -> (target as Pending).flush()
			10 -> (target as CalendarLayoutManager).a().f()
			11 -> {
				val timeoutError = ConsentError(4, "Web view timed out.")
				// getAndSet(null) lets the callback fire at most once, even if the form finishes
				// at the same time.
				val callback = (target as FormLoader).callbackRef.getAndSet(null)
				callback?.onFailure(timeoutError.toFormError())
			}

			// Rethrows the wrapped exception on whichever thread runs this.
			13 -> throw RuntimeException(target as Exception)
			else -> {
				(target as ScalableLayout).requestLayout()
				(target as ScalableLayout).forceLayout()
			}
}
