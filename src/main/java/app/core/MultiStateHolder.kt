/*
 * One class plays several unrelated roles, and the integer kind fixed by each constructor records
 * which role an instance plays. Each constructor stores its arguments in the generic slots first,
 * second, third and flag. Each method casts those slots back to the types one particular
 * constructor put there, so calling a method on an instance built by another constructor fails
 * with ClassCastException. The roles include network-callback registration, track selection,
 * extractor-output wrapping, a linked name/value list printed by toString, a cached
 * SharedPreferences string, file-cache editors with commit and abort, and report sending through
 * an executor. Only abort and toString switch on kind; every other method relies on the caller
 * using the matching constructor.
 */
package app.core

import android.content.Context
import android.content.SharedPreferences
import android.media.AudioManager
import android.media.Spatializer
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.SparseArray
import com.google.android.gms.internal.ads.as0
import com.google.android.gms.internal.ads.bn
import com.google.android.gms.internal.ads.cw0
import com.google.android.gms.internal.ads.d1_2
import com.google.android.gms.internal.ads.ea_2
import com.google.android.gms.internal.ads.f80
import com.google.android.gms.internal.ads.f9_2
import com.google.android.gms.internal.ads.gz
import com.google.android.gms.internal.ads.jl0
import com.google.android.gms.internal.ads.kf0
import com.google.android.gms.internal.ads.kk1
import com.google.android.gms.internal.ads.kq
import com.google.android.gms.internal.ads.lk1
import com.google.android.gms.internal.ads.n5
import com.google.android.gms.internal.ads.n91
import com.google.android.gms.internal.ads.o1_2
import com.google.android.gms.internal.ads.o60
import com.google.android.gms.internal.ads.pk1
import com.google.android.gms.internal.ads.q5_2
import com.google.android.gms.internal.ads.q8_2
import com.google.android.gms.internal.ads.qk1
import com.google.android.gms.internal.ads.sk1
import com.google.android.gms.internal.ads.tu0
import com.google.android.gms.internal.ads.tw0
import com.google.android.gms.internal.ads.u8_2
import com.google.android.gms.internal.ads.v1_2
import com.google.android.gms.internal.ads.vk1
import com.google.android.gms.internal.ads.wv0
import com.google.android.gms.tasks.Task
import d3.z0_2
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.PrintWriter
import java.io.StringWriter
import java.util.Arrays
import java.util.Objects
import java.util.concurrent.ExecutorService
import java.util.concurrent.atomic.AtomicMarkableReference
import java.util.concurrent.atomic.AtomicReference
import tb.l0_2

/**
 * Holds state for several unrelated roles; [kind] selects which role an instance plays.
 */
class MultiStateHolder private constructor(@JvmField val kind: Int) :
    c5.f0_2,
    d1_2,
    sk1,
    n0.o_2 {
    /**
     * Slot whose type depends on the constructor, for example the preferences key for kind 8, the
     * cache entry for kinds 10 and 13, and the Context for kind 5.
     */
    @JvmField
    var first: Any? = null

    /**
     * Slot whose type depends on the constructor, for example the head node for kind 11, the
     * written-index flags for kinds 10 and 13, and the ExecutorService for kind 5.
     */
    @JvmField
    var second: Any? = null

    /**
     * Slot whose type depends on the constructor; in kind 11 it is the tail node and moves as
     * fields are appended.
     */
    @JvmField
    var third: Any? = null

    /**
     * Meaning depends on the kind: finished editor for kind 10, value already read for kind 8,
     * reporting enabled for kind 5, a non-type-3 output requested for kind 3, and null values
     * omitted for kind 11.
     */
    @JvmField
    var flag = false

    companion object {

        /**
         * Volatile so a write from one thread is seen by later reports on any thread; sendReport
         * copies it into every report, and it starts at 1.
         */
        @JvmField
        @Volatile
        var reportCode: Int = 1

        /**
         * Queues one of two tasks on the executor, chosen by enabled, and returns the kind-5
         * holder at once without waiting for that task.
         */
        @JvmStatic
        fun create(context: Context, service: ExecutorService, enabled: Boolean): MultiStateHolder {
            val source = h3.h_2()
            if (enabled) {
                service.execute(kf0(15, context, source))
            } else {
                service.execute(f80(source, 20))
            }
            return MultiStateHolder(5, context, service, source.a, enabled)
        }
    }

    /**
     * Kind 2, with every slot left null and flag false.
     */
    constructor() : this(2)

    /**
     * General form that sets kind and every slot directly; create uses it for kind 5.
     */
    constructor(kind: Int, first: Any?, second: Any?, third: Any?, flag: Boolean) : this(kind) {
        this.first = first
        this.second = second
        this.third = third
        this.flag = flag
    }

    /**
     * Kind 4, with only third set.
     */
    constructor(source: f9_2?) : this(4) {
        flag = false
        first = null
        second = null
        third = source
    }

    /**
     * Kind 6, the configuration that c reads: renderers, policy, the flag passed to every track,
     * and the support array.
     */
    constructor(renderers: vk1?, policy: pk1?, flag: Boolean, support: IntArray?) : this(6) {
        this.first = renderers
        this.second = policy
        this.flag = flag
        this.third = support
    }

    /**
     * Kind 4 alternative, with first and second set and third null.
     */
    constructor(first: Any?, source: q8_2?) : this(4) {
        flag = false
        this.first = first
        this.second = source
        third = null
    }

    /**
     * Kind 3: wraps an output, and third starts as an empty SparseArray of wrapped tracks keyed by
     * track id.
     */
    constructor(output: d1_2?, parser: n5?) : this(3) {
        first = output
        second = parser
        third = SparseArray<Any>()
    }

    /**
     * Kind 8: a null settings object throws NullPointerException here, and second stays unread
     * until readString runs.
     */
    constructor(settings: z0_2?, key: String?) : this(8) {
        Objects.requireNonNull(settings)
        third = settings
        f2.s_2.e(key)
        first = key
    }

    /**
     * Kind 7: when there is no AudioManager or jl0.e(context) is true, every slot is cleared and
     * flag is false.
     */
    constructor(context: Context?, listener: vk1?) : this(7) {
        val manager: AudioManager? = if (context == null) null else gz.p(context)
        if (manager != null && !jl0.e(context)) {
            val spatializer: Spatializer = manager.spatializer
            first = spatializer
            // Level 0 is Spatializer.SPATIALIZER_IMMERSIVE_LEVEL_NONE, so flag is true only when
            // some immersive level is supported.
            flag = spatializer.immersiveAudioLevel != 0
            val callback = qk1(this, listener)
            third = callback
            val looper = Looper.myLooper()
            kq.s(looper)
            // The handler is bound to the calling thread's Looper; looper!! throws on a thread
            // without one.
            val handler = Handler(looper!!)
            second = handler
            // The executor is built from the handler, so state changes reach the callback on that
            // same thread.
            spatializer.addOnSpatializerStateChangedListener(u8_2(2, handler), callback)
        } else {
            first = null
            flag = false
            second = null
            third = null
        }
    }

    /**
     * Kind 1, used by start; flag starts false, so the first start uses the c delay.
     */
    constructor(scheduler: c5.l_2?, executor: h5.f?, source: c5.g?) : this(1) {
        third = scheduler
        flag = false
        first = executor
        second = source
    }

    /**
     * Kind 11: second and third both point at one head node; second keeps the head while third
     * advances as the tail.
     */
    constructor(name: String?) : this(11) {
        val head = t2.e(29)
        second = head
        third = head
        flag = false
        first = name
    }

    /**
     * Kind 12: the callback in third is built around this holder, and a and b register and
     * unregister that same object.
     */
    constructor(supplier: b2.h_2?, listener: n0.n_2?) : this(12) {
        third = a9.b_2(this, 5)
        second = supplier
        first = listener
    }

    /**
     * Kind 9: the buffer holds 8192 when flag is true and 1024 otherwise, and it is wrapped
     * unmarked.
     */
    constructor(source: l4.c?, flag: Boolean) : this(9) {
        third = source
        second = AtomicReference<Any?>(null)
        this.flag = flag
        val buffer = h4.d_2(if (flag) 8192 else 1024)
        first = AtomicMarkableReference<Any?>(buffer, false)
    }

    /**
     * Kind 13: second is null when entry.e is true; otherwise it holds one written-flag per index,
     * sized by cache.h.
     */
    constructor(cache: w.c, entry: w.b_2) : this(13) {
        third = cache
        first = entry
        second = if (entry.e) null else BooleanArray(cache.h)
    }

    /**
     * Kind 10: the same scheme as kind 13, with two index flags.
     */
    constructor(cache: hb.i_2, entry: hb.e) : this(10) {
        third = cache
        first = entry
        second = if (entry.e) null else BooleanArray(2)
    }

    /**
     * Records in flag whether a network is active before registering. Returns false after logging
     * at WARN (5) when registration throws a RuntimeException, so the caller knows no callback is
     * registered.
     */
    override fun a(): Boolean {
        val supplier = second as b2.h_2
        flag = (supplier.get() as ConnectivityManager).activeNetwork != null
        return try {
            (supplier.get() as ConnectivityManager)
                .registerDefaultNetworkCallback(third as a9.b_2)
            true
        } catch (e: RuntimeException) {
            if (Log.isLoggable("ConnectivityMonitor", 5)) {
                Log.w("ConnectivityMonitor", "Failed to register callback", e)
            }
            false
        }
    }

    /**
     * Unregisters the same callback object that a registered.
     */
    override fun b() {
        ((second as b2.h_2).get() as ConnectivityManager)
            .unregisterNetworkCallback(third as a9.b_2)
    }

    /**
     * Builds one lk1 per track of group in index order, then returns the first count items through
     * cw0.l. With group.a = 6, the array starts at 4 slots; when needed reaches 5, wv0.f returns a
     * larger capacity and the array is copied before the fifth item is stored.
     */
    override fun c(rendererIndex: Int, group: bn, formatSupport: IntArray): tw0 {
        val policy = second as pk1
        val selection = kk1(first as vk1, policy)
        (third as IntArray)[rendererIndex]
        cw0.c
        as0.h(4, "initialCapacity")
        var items = arrayOfNulls<Any>(4)
        var count = 0
        var index = 0
        // formatSupport must have at least group.a entries, or the index read throws.
        while (index < group.a) {
            val track = lk1(rendererIndex, group, index, policy, formatSupport[index], flag, selection)
            val length = items.size
            val needed = count + 1
            // Grow the backing array when it is full.
            val capacity = wv0.f(length, needed)
            if (capacity > length) {
                items = Arrays.copyOf(items, capacity)
            }
            items[count] = track
            index++
            count = needed
        }
        return cw0.l(count, items)
    }

    /**
     * For kind 10 it works under the cache lock: check throws IllegalStateException if this editor
     * already finished, and cache.b runs only while the entry's current editor is this one, yet
     * flag is set either way. Every other kind delegates to w.c.a with false.
     */
    @Throws(IOException::class)
    fun abort() {
        when (kind) {
            10 -> {
                val cache = third as hb.i_2
                synchronized(cache) {
                    check(!flag)
                    if ((first as hb.e).g == this) {
                        cache.b(this, false)
                    }
                    flag = true
                }
                return
            }

            else -> {
                w.c.a(third as w.c, this, false)
                return
            }
        }
    }

    /**
     * Forwards to the wrapped output; once any non-type-3 output was requested, it also sets i on
     * every wrapped track.
     */
    override fun e() {
        (first as d1_2).e()
        if (flag) {
            val tracks = third as SparseArray<*>
            var i = 0
            while (i < tracks.size()) {
                (tracks.valueAt(i) as q5_2).i = true
                i++
            }
        }
    }

    /**
     * Stored as its decimal text through addField, so toString always prints it.
     */
    fun addLong(value: Long, name: String?) {
        addField(name, value.toString())
    }

    /**
     * Links the new node after the current tail before making it the tail; in the opposite order
     * the chain would break.
     */
    fun addObject(value: Any?, name: String?) {
        val holder = t2.e(29)
        (third as t2.e).e_3 = holder
        third = holder
        holder.d = value
        holder.c_2 = name
    }

    /**
     * Stored as the text "true" or "false".
     */
    fun addBoolean(name: String?, value: Boolean) {
        addField(name, value.toString())
    }

    override fun i(seekMap: o1_2) {
        (first as d1_2).i(seekMap)
    }

    /**
     * Type-3 outputs are wrapped once per id and reused, so j(5, 3) twice returns the same q5_2.
     * Any other type passes straight through and sets flag, which e later checks.
     */
    override fun j(id: Int, type: Int): v1_2 {
        val output = first as d1_2
        if (type != 3) {
            flag = true
            return output.j(id, type)
        }
        @Suppress("UNCHECKED_CAST")
        val tracks = third as SparseArray<q5_2>
        val existing = tracks.get(id)
        if (existing != null) {
            return existing
        }
        val track = q5_2(output.j(id, 3), second as n5)
        tracks.put(id, track)
        return track
    }

    /**
     * Nodes built here are k3.d_2 instances, which toString prints even when null values are
     * omitted.
     */
    fun addField(name: String?, value: String?) {
        val holder: t2.e = k3.d_2(29)
        (third as t2.e).e_3 = holder
        third = holder
        holder.d = value
        holder.c_2 = name
    }

    /**
     * Same rule as the kind-10 abort, but it passes true to cache.b.
     */
    fun commit() {
        val cache = third as hb.i_2
        synchronized(cache) {
            check(!flag)
            if ((first as hb.e).g == this) {
                cache.b(this, true)
            }
            flag = true
        }
    }

    /**
     * Acts only while this editor is the entry's current one: if cache.l is set it aborts through
     * cache.b, otherwise it only sets entry.f.
     */
    fun detach() {
        val entry = first as hb.e
        if (entry.g == this) {
            val cache = third as hb.i_2
            if (cache.l) {
                cache.b(this, false)
                return
            }
            entry.f = true
        }
    }

    /**
     * Kind 13 under the cache lock: throws IllegalStateException if entry.f is not this editor,
     * marks index 0 written, creates the cache directory, and returns only the file at index 0.
     */
    fun getFile(): File {
        return synchronized(third as w.c) {
            val entry = first as w.b_2
            if (entry.f !== this) {
                throw IllegalStateException()
            }
            if (!entry.e) {
                (second as BooleanArray)[0] = true
            }
            val file = entry.d[0]
            (third as w.c).b.mkdirs()
            file
        }
    }

    /**
     * Kind 10 under the cache lock: it marks the index written and opens the file with truncation.
     * After a FileNotFoundException it creates the parent directory and retries once. When this is
     * no longer the current editor, it returns the same discarding sink.
     */
    fun newSink(index: Int): tb.g0_2 {
        val cache = third as hb.i_2
        synchronized(cache) {
            check(!flag)
            val entry = first as hb.e
            if (entry.g == this) {
                if (!entry.e) {
                    (second as BooleanArray?)!![index] = true
                }
                val file = entry.d[index] as File
                val sink: tb.c
                try {
                    sink = try {
                        tb.x_2.a
                        tb.c(1, FileOutputStream(file, false), l0_2())
                    } catch (missing: FileNotFoundException) {
                        // Create the parent directory and try once more.
                        file.parentFile.mkdirs()
                        tb.x_2.a
                        tb.c(1, FileOutputStream(file, false), l0_2())
                    }
                } catch (missing: FileNotFoundException) {
                    // Fall back to a sink that discards everything written to it.
                    return tb.f()
                }
                return hb.j_2(sink, hb.c(cache, this))
            }
            return tb.f()
        }
    }

    /**
     * Reads the preference only on the first call and returns the cached value afterwards; flag is
     * needed because a cached null is also a valid result when the key is absent.
     */
    fun readString(): String? {
        if (!flag) {
            flag = true
            second = (third as z0_2).s().getString(first as String?, null)
        }
        return second as String?
    }

    /**
     * apply writes to disk in the background, while the cache is updated at once so readString
     * sees the new value.
     */
    fun writeString(value: String?) {
        val editor: SharedPreferences.Editor = (third as z0_2).s().edit()
        editor.putString(first as String?, value)
        editor.apply()
        second = value
    }

    fun reportError(tag: Int, durationMs: Long, error: Exception?) {
        sendReport(tag, durationMs, error, null, null)
    }

    /**
     * Kind 1: schedules a GARBAGE_COLLECTION task on the executor, with the delay chosen by flag.
     */
    override fun start() {
        (third as c5.l_2).b
        val delay = if (flag) c5.l_2.d else c5.l_2.c
        val type: h5.e = h5.e.GARBAGE_COLLECTION
        val task = androidx.constraintlayout.helper.widget.a_2(this, 5)
        (first as h5.f).a(type, delay, task)
    }

    fun reportEvent(tag: Int, durationMs: Long) {
        sendReport(tag, durationMs, null, null, null)
    }

    /**
     * Kind 11 prints name{...}, starting after the head node. For name "Foo" with addField("x",
     * "1") and addObject(null, "y"), it prints Foo{x=1, y=null}, or Foo{x=1} when flag is set.
     * Array values go through deepToString of a one-element wrapper with the outer brackets cut,
     * so an int array {1, 2} prints as [1, 2]; every other kind uses Object.toString.
     */
    override fun toString(): String {
        when (kind) {
            11 -> {
                val omitNullValues = flag
                val stringBuilder = StringBuilder(32)
                stringBuilder.append(first as String?)
                stringBuilder.append('{')
                var holder = (second as t2.e).e_3 as t2.e?
                var separator = ""
                while (holder != null) {
                    val value = holder.d
                    if (holder is k3.d_2 || value != null || !omitNullValues) {
                        stringBuilder.append(separator)
                        val name = holder.c_2 as String?
                        if (name != null) {
                            stringBuilder.append(name)
                            stringBuilder.append('=')
                        }
                        if (value != null && value.javaClass.isArray) {
                            val arrayString: String = Arrays.deepToString(arrayOf<Any>(value))
                            stringBuilder.append(arrayString, 1, arrayString.length - 1)
                        } else {
                            stringBuilder.append(value)
                        }
                        separator = ", "
                    }
                    holder = holder.e_3 as t2.e?
                }
                return stringBuilder.append('}').toString()
            }

            else -> return super.toString()
        }
    }

    /**
     * When flag is false, no report is built and o60(28) is passed to third.i. Otherwise the
     * message gets the package name, duration, reportCode, the optional stack trace and class
     * name, and both optional names, and it is then handed to third.i with the executor.
     */
    fun sendReport(
        tag: Int,
        durationMs: Long,
        error: Exception?,
        providerName: String?,
        secondaryName: String?
    ): Task<*> {
        if (!flag) {
            return (third as h3.r_2).i(second as ExecutorService?, o60(28))
        }
        val context = first as Context
        val v: n91 = ea_2.w()
        val packageName = context.packageName
        // v.d() is called before every write to v.c, and that pairing must be kept for any new
        // field.
        v.d()
        ea_2.x(v.c as ea_2, packageName)

        v.d()
        ea_2.B(v.c as ea_2, durationMs)

        // Read once so the report carries a single consistent value.
        val code: Int = reportCode
        v.d()
        ea_2.D(v.c as ea_2, code)

        // Add throwable
        if (error != null) {
            tu0.a
            val stackTrace = StringWriter()
            // printStackTrace also writes the chain of causes into the text.
            error.printStackTrace(PrintWriter(stackTrace))
            val throwableString = stackTrace.toString()

            v.d()
            ea_2.C(v.c as ea_2, throwableString)

            val throwableName = error.javaClass.name
            v.d()
            ea_2.A(v.c as ea_2, throwableName)
        }

        // Add secondary name if it is set
        if (secondaryName != null) {
            v.d()
            ea_2.y(v.c as ea_2, secondaryName)
        }

        // Add provider name if it is set
        if (providerName != null) {
            v.d()
            ea_2.z(v.c as ea_2, providerName)
        }

        return (third as h3.r_2).i(
            second as ExecutorService?,
            com.android.billingclient.api.x_2(v, tag, 11)
        )
    }
}
