package app.alarmclock.tasks

import auth.AuthUser

import completion.CompletionSource

import android.app.job.JobParameters
import android.content.SharedPreferences
import android.graphics.Typeface
import android.net.Uri
import android.os.StrictMode
import android.util.Log
import android.view.View

import androidx.browser.trusted.TrustedWebActivityServiceConnectionPool
import androidx.constraintlayout.motion.widget.ViewTransition
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.strictmode.FragmentStrictMode
import androidx.fragment.app.strictmode.Violation
import androidx.lifecycle.DispatchQueue

import transport.TransportRuntimeHolder
import transport.TransportTarget

import com.airbnb.lottie.z_2
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.android.gms.internal.ads.l8
import com.google.android.gms.internal.ads.pg0
import com.pelsalor.alarmclock.R
import com.pelsalor.alarmclock.activity.BannerContainer
import com.pelsalor.alarmclock.activity.SleepTimerActivity
import com.yandex.mobile.ads.banner.BannerAdSize
import com.yandex.mobile.ads.banner.BannerAdView
import com.yandex.mobile.ads.common.AdRequest

import errors.ErrorCode
import errors.StoreException

import executors.Backoff
import executors.GuardedExecutor
import executors.LimitedExecutor

import immutable.PersistentSortedSet

import sorting.ItemComparator

import remote.ActiveStream
import remote.NetworkStatus
import remote.OnlineTracker
import remote.RetryTask
import remote.StreamHeaders
import remote.StreamState

import io.appmetrica.analytics.impl.Fg
import io.appmetrica.analytics.impl.G0
import io.appmetrica.analytics.impl.U
import io.appmetrica.analytics.impl.Yb
import io.appmetrica.analytics.impl.ug
import io.appmetrica.analytics.impl.vg
import io.appmetrica.analytics.plugins.PluginErrorDetails

import java.util.Collections
import java.util.Date
import java.util.HashMap
import java.util.HashSet
import java.util.Locale
import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Semaphore

import listops.ListOps

import local.KeyReference
import local.LocalCache
import local.LocalCacheStartTask
import local.TargetRecord
import local.ViewChangeSet

import model.DocKey

import mutation.MutationGroup
import mutation.WriteOp

import numbers.NumberUtils

import priority.EventPriority

import reporting.EventUploader

import rpc.DataStoreState
import rpc.Headers
import rpc.PermissionsManager

import settings.SettingsStore

import streams.StreamListener

import sync.ClientCore

import tokens.AppCheckLog
import tokens.AppCheckTokenManager

import app.alarm.ui.BannerActivity

/**
 * kind selects how target and argument are cast and used. A mismatched pair throws
 * ClassCastException when run.
 */
// Library kinds of TaskRunnable, moved here verbatim: no app caller selects them. Out of the build.
class TaskRunnable(val kind: Int, val target: Any?, val argument: Any?) : Runnable {
            0 -> {
                val factory = target as PriorityThreadFactory
                val runnable = argument as Runnable
                // Priority and policy are set on the calling thread before the runnable and are
                // not restored afterwards. A null policy leaves the thread's current policy in
                // place.
                android.os.Process.setThreadPriority(factory.priority)
                val policy = factory.threadPolicy
                if (policy != null) {
                    StrictMode.setThreadPolicy(policy)
                }
                runnable.run()
            }

            1 -> {
                val callable = target as Callable<*>
                val holder = argument as SubscriptionFeature
                val future = holder.future as TaskFuture<Any?>
                // Any Exception from the callable completes the future exceptionally. Other
                // Throwables propagate.
                try {
                    val result = callable.call()
                    future.set(result)
                } catch (e2: Exception) {
                    future.setException(e2)
                }
            }

            2 -> {
                val runnable = argument as Runnable
                val executor = target as ThrottledExecutor
                val semaphore = executor.semaphore as Semaphore
                try {
                    runnable.run()
                } finally {
                    semaphore.release()
                    executor.scheduleNext()
                }
            }

            3 -> {
                val client = target as ClientCore
                com.bumptech.glide.c.h(
                    client.syncEngine != null,
                    "SyncEngine not yet initialized"
                )
                val user = argument as AuthUser
                com.bumptech.glide.d_2.d(
                    arrayOf<Any?>(user.uid), 1, "FirestoreClient",
                    "Credential changed. Current user: %s"
                )
                val syncEngine = client.syncEngine
                // Equality is checked before currentUser is overwritten. On the same user,
                // callbacks and the local store are left as they are.
                val sameUser = syncEngine.currentUser.equals(user)
                syncEngine.currentUser = user

                if (!sameUser) {
                    val callbacks = syncEngine.pendingWriteCallbacks
                    for (entry in callbacks.entries) {
                        for (callback in entry.value as List<CompletionSource<Any?>>) {
                            val code = ErrorCode.CANCELLED
                            val error = StoreException("'waitForPendingWrites' task is cancelled due to User change.")
                            com.bumptech.glide.c.h(
                                code != ErrorCode.OK,
                                "A FirebaseFirestoreException should never be thrown for OK"
                            )
                            callback.setException(error)
                        }
                    }
                    // Cleared after every callback has failed, so a later pass cannot complete one
                    // a second time.
                    callbacks.clear()

                    val localStore = syncEngine.localStore
                    // Batches are read before switchUser so the previous user's pending writes
                    // still count. Keys from both the old and new batches are merged, so documents
                    // lose the old user's edits and gain the new user's.
                    val batchesBefore = localStore.mutationQueue.allBatches()
                    localStore.switchUser(user)
                    val startIndexManager = LocalCacheStartTask(localStore, 0)
                    val persistence = localStore.persistence
                    // The index manager and mutation queue start in separate transactions, index
                    // manager first.
                    persistence.runTransaction("Start IndexManager", startIndexManager)
                    persistence.runTransaction("Start MutationQueue", LocalCacheStartTask(localStore, 1))
                    val batchesAfter = localStore.mutationQueue.allBatches()

                    // Collect the keys touched by the batches of both users
                    var changedKeys = DocKey.EMPTY_SET
                    for (batches in listOf(batchesBefore, batchesAfter)) {
                        for (batch in batches as List<MutationGroup>) {
                            for (op in batch.mutations as ArrayList<WriteOp>) {
                                changedKeys = changedKeys.insert(op.key)
                            }
                        }
                    }
                    syncEngine.emitChanges(
                        localStore.localDocuments.getDocuments(changedKeys),
                        null
                    )
                }
                val remoteStore = syncEngine.remoteStore
                // This runs whether or not the user changed, but only while b is set.
                if (remoteStore.b) {
                    com.bumptech.glide.d_2.d(
                        arrayOf<Any?>(), 1, "RemoteStore",
                        "Restarting streams for new credential."
                    )
                    remoteStore.d()
                }
            }

            4 -> {
                TrustedWebActivityServiceConnectionPool.a(
                     this.target as TrustedWebActivityServiceConnectionPool,
                    this.argument as Uri
                )
            }

            5 -> {
                ViewTransition.a(
                    this.target as ViewTransition,
                    this.argument as Array<View>
                )
            }

            6 -> {
                ResourcesCompat.FontCallback.a(
                    this.target as ResourcesCompat.FontCallback,this.argument as Typeface?
                )
            }

            7 -> {
                DispatchQueue.a(
                    this.target as DispatchQueue,
                    this.argument as Runnable
                )
            }

            8 -> {
                val mutationQueue = (this.target as LocalCache).mutationQueue
                val token = this.argument as com.google.protobuf.k_2
                // The token is assigned first and then persisted, so the stored state includes it.
                mutationQueue.lastStreamToken = token
                mutationQueue.persist()
            }

            9 -> {
                val localStore = this.target as LocalCache
                for (changes in this.argument as ArrayList<ViewChangeSet>) {
                    val targetId = changes.targetId
                    val references = localStore.references
                    for (key in changes.added) {
                        val reference = KeyReference(key as DocKey, targetId)
                        // byKey and byTarget always receive the same reference, so the two indexes
                        // hold the same entries.
                        references.byKey = (references.byKey as PersistentSortedSet).insert(reference)
                        references.byTarget = (references.byTarget as PersistentSortedSet).insert(reference)
                    }
                    // The reference delegate is told of each removal before the reference leaves
                    // byKey and byTarget.
                    for (key in changes.removed) {
                        localStore.persistence.referenceDelegate().removeReference(key as DocKey)
                    }
                    for (key in changes.removed) {
                        val reference = KeyReference(key as DocKey, targetId)
                        references.byKey = (references.byKey as PersistentSortedSet).remove(reference)
                        references.byTarget = (references.byTarget as PersistentSortedSet).remove(reference)
                    }
                    // Only snapshots not served from cache advance the limbo-free snapshot
                    // version.
                    if (!changes.fromCache) {
                        val targets = localStore.targets
                        val record = targets.get(targetId) as TargetRecord?
                        com.bumptech.glide.c.h(
                            record != null,
                            "Can't set limbo-free snapshot version for unknown target: %s",
                            targetId
                        )
                        val snapshotVersion = record!!.snapshotVersion
                        val sequenceNumber = record.sequenceNumber
                        val purpose = record.purpose
                        val queryTarget = record.target
                        val recordTargetId = record.targetId
                        val resumeToken = record.resumeToken

                        // snapshotVersion is passed twice, so the record's current snapshot
                        // version also becomes its limbo-free version. All other fields are copied
                        // unchanged.
                        val updatedRecord = TargetRecord(
                            queryTarget,
                            recordTargetId,
                            sequenceNumber,
                            purpose,
                            snapshotVersion,
                            snapshotVersion,
                            resumeToken,
                            record.expectedCount
                        )
                        // The in-memory map is always updated, but the target cache is written
                        // only when shouldPersist allows it.
                        targets.put(targetId, updatedRecord)
                        if (LocalCache.shouldPersist(record, updatedRecord, null)) {
                            localStore.targetCache.updateTarget(updatedRecord)
                        }
                    }
                }
            }

            10 -> {
                FragmentStrictMode.a(
                    this.target as FragmentStrictMode.Policy,
                    this.argument as Violation
                )
            }

            11 -> {
                FragmentStrictMode.b(
                    this.target as String,
                    this.argument as Violation
                )
            }

            12 -> {
                (this.target as SettingsStore).setFlag(this.argument as String,false)
            }

            16 -> {
                val listener = this.target as StreamListener
                val hashMap = HashMap<String, String>()
                val headers = this.argument as Headers
                // Empty headers give an empty set without allocating one.
                val names: Set<String> = if (headers.size == 0) {
                    Collections.emptySet()
                } else {
                    val nameSet = HashSet<String>(headers.size)
                    for (j in 0 until headers.size) {
                        val bytes = headers.nameAt(j)
                        // ISO-8859-1 maps each byte to one character, so any byte sequence
                        // decodes.
                        nameSet.add(String(bytes, Charsets.ISO_8859_1))
                    }
                    Collections.unmodifiableSet(nameSet)
                }
                for (name in names) {
                    // The name is lowercased with Locale.ENGLISH so matching does not depend on
                    // the device locale. The map keeps the original spelling.
                    if (StreamHeaders.LOGGED_NAMES.contains(name.lowercase(Locale.ENGLISH))) {
                        hashMap[name] = headers.get(PermissionsManager(name, Headers.ASCII_MARSHALLER)) as String
                    }
                }
                // Nothing is logged when no received header is in LOGGED_NAMES.
                if (!hashMap.isEmpty()) {
                    val stream = listener.stream as ActiveStream
                    com.bumptech.glide.d_2.d(arrayOf<Any?>(System.identityHashCode(stream), hashMap),1,stream.javaClass.simpleName,"(%x) Stream received headers: %s")
                }
            }

            17 -> {
                val listener =  this.target as StreamListener
                val status = this.argument as DataStoreState
                val stream = listener.stream as ActiveStream
                // A closed stream with an OK status is logged at level 1. Any other status is
                // logged at level 2, with the status included.
                if (status.isOk()) {
                    com.bumptech.glide.d_2.d(arrayOf<Any?>(System.identityHashCode(stream)),1,stream.javaClass.simpleName,"(%x) Stream closed.")
                } else{
                    com.bumptech.glide.d_2.d(arrayOf<Any?>(System.identityHashCode(stream),status),2,stream.javaClass.simpleName,"(%x) Stream closed with status: %s.")
                }
                // The close is logged before this check, so it appears in the log even on a
                // non-started stream.
                com.bumptech.glide.c.h(
                    stream.isStarted(),
                    "Can't handle server close on non-started stream!"
                )
                // The Error state is used even when the status is OK.
                stream.handleClose(StreamState.Error,status)
            }

            18 -> {
                val remoteStore = this.target as pg0
                val reachable = NetworkStatus.REACHABLE
                val status = this.argument as NetworkStatus
                val isReachable = status == reachable
                val tracker = remoteStore.g as OnlineTracker
                // Streams restart unless the status already agrees with the tracker: REACHABLE
                // with z_2.a(state, 2) true, or UNREACHABLE with z_2.a(state, 3) true. b must also
                // be set.
                if ((!isReachable || !z_2.a(tracker.state, 2)) && (status != NetworkStatus.UNREACHABLE || !z_2.a(tracker.state, 3)) && remoteStore.b
                ) {
                    com.bumptech.glide.d_2.d(arrayOf<Any?>(),1,"RemoteStore","Restarting streams for network reachability change.")
                    remoteStore.d()
                }
            }
            19 -> {
                (target as JobInfoSchedulerService)
                    .jobFinished(
                        this.argument as JobParameters,false)
            }
            20 -> {
                val completion =  this.target as CompletionSource<Any?>
                val callable = this.argument as Callable<*>
                try {
                    completion.setResult(callable.call())
                } catch (e2: Exception) {
                    completion.setException(e2)
                    // The exception is stored in the completion and also rethrown, so the running
                    // thread sees it too. Throwables that are not Exceptions are neither caught
                    // nor stored.
                    throw java.lang.RuntimeException(e2)
                }
            }
            21 -> {
                val executor =  this.target as GuardedExecutor
                val runnable =  this.argument as Runnable
                runnable.run()
                executor.semaphore.release()
            }
            22 -> {
                val backoff =  this.target as Backoff
                val task = this.argument as RetryTask
                // The time is taken before the task runs, so it marks the start of the attempt.
                backoff.lastAttemptMillis = Date().getTime()
                task.run()
            }
            23 -> {
                val executor =  this.target as LimitedExecutor
                val runnable =  this.argument as Runnable
                runnable.run()
                executor.semaphore.release()
            }
            24 -> {
                G0.a(this.target as G0,this.argument as PluginErrorDetails?)
            }
            25 -> {
                Yb.a(this.target as Yb,this.argument as U)
            }
            26 -> {
                ug.a(this.target as vg,this.argument as Fg?)
            }
            27 -> {
                vg.b(this.target as Fg,this.argument as Throwable)
            }
            28 -> {
                val uploader = this.target as EventUploader
                try {
                    val holder = uploader.contextHolder
                    val priority = EventPriority.HIGHEST
                    val transportContext = (holder.context as TransportTarget).withPriority(priority)
                    // The upload uses the holder's context raised to HIGHEST priority.
                    TransportRuntimeHolder.getInstance().uploader.upload(transportContext, 1)
                } catch (e: Exception) {
                    // upload failures are ignored; the latch is released regardless
                }
                (argument as CountDownLatch).countDown()
            }

            else -> {
                // Every kind not listed above, negative or above 28 included, lands here.
                val tokenManager = this.target as AppCheckTokenManager

                // Retrieve token
                val tag = AppCheckLog.DEFAULT.tag
                val preferences = tokenManager.storageHelper.preferences
                val string = (preferences.get() as SharedPreferences).getString("com.google.firebase.appcheck.TOKEN_TYPE", null)
                val string2 = (preferences.get() as SharedPreferences).getString("com.google.firebase.appcheck.APP_CHECK_TOKEN", null)
                // A token is built only when both the type and the token strings are stored.
                // Either one missing yields null.
                val token: l8? = if (string != null && string2 != null) {
                    try {
                        // An unrecognised type throws. The catch below removes both stored
                        // entries, so the same value is not read again.
                        val tokenType = when (string) {
                            "DEFAULT_APP_CHECK_TOKEN" -> 1
                            "UNKNOWN_APP_CHECK_TOKEN" -> 2
                            else -> throw IllegalArgumentException("No enum constant com.google.firebase.appcheck.internal.StorageHelper.TokenType.$string")
                        }
                        when (z_2.b(tokenType)) {
                            0 -> l8.b(string2)
                            1 -> l8.a(string2)
                            else -> {
                                Log.e(tag, "Reached unreachable section in #retrieveAppCheckToken()", null)
                                null
                            }
                        }
                    } catch (e: IllegalArgumentException) {
                        Log.e(tag, "Failed to parse TokenType of stored token  with type [$string] with exception: " + e.message, null)
                        (preferences.get() as SharedPreferences).edit().remove("com.google.firebase.appcheck.APP_CHECK_TOKEN").remove("com.google.firebase.appcheck.TOKEN_TYPE").apply()
                        null
                    }
                } else null
                // The cached token is replaced only when one was parsed. Otherwise the existing
                // value stays.
                if (token != null) {
                    tokenManager.cachedToken = token
                }

                // Signal that the stored token has been loaded
                (argument as CompletionSource<Any?>).setResult(null)
            }
}
