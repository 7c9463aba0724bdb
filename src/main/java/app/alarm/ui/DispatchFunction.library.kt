package app.alarm.ui

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.datastore.core.CorruptionException
import androidx.datastore.preferences.SharedPreferencesMigration
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import repository.AlarmRepository
import com.google.android.gms.internal.measurement.z3_2
import com.pelsalor.alarmclock.activity.CalendarActivity
import com.pelsalor.alarmclock.activity.MainActivity
import com.pelsalor.alarmclock.data.SleepMusic
import com.kizitonwose.calendarview.CalendarView
import java.util.ArrayList
import java.util.Calendar

/**
 * Kind selects the behaviour and target holds the captured object for it. Each branch casts target
 * and p1, so a mismatched pair throws ClassCastException.
 */
// Library kinds of DispatchFunction, moved here verbatim: no app caller selects them. Out of the build.
class DispatchFunction(
            4 -> {
                val mutablePreferences = p1 as MutablePreferences
                val key = target as i5.k_2
                var count = 0L
                // Only string-set entries are touched. A set containing today's key shrinks to
                // just that key; any other set is removed. With three sets, two holding today's
                // key, two are trimmed, one is dropped, and the count is 2.
                for ((k, value) in mutablePreferences.asMap()) {
                    if (value is Set<*>) {
                        val typedKey = k as Preferences.Key<Set<String>>
                        val set = value as Set<String>
                        val todayKey = key.d(System.currentTimeMillis())
                        if (set.contains(todayKey)) {
                            mutablePreferences.set(typedKey, setOf(todayKey))
                            count++
                        } else {
                            mutablePreferences.remove(typedKey)
                        }
                    }
                }
                val keyStreakCount = i5.k_2.c
                // A zero count removes the streak key instead of storing 0.
                if (count == 0L) {
                    mutablePreferences.remove(keyStreakCount)
                    null
                } else {
                    mutablePreferences.set(keyStreakCount, count)
                    null
                }
            }
            // A collection that contains itself prints a placeholder, which prevents toString from
            // recursing forever.
            5 -> (if (p1 === target) "(this Collection)" else p1.toString())
            6 -> {
                val context = p1 as Context
                val config = target as q4.g
                z3_2.n(SharedPreferencesMigration(context, config.a))
            }
            7 -> {
                val ex = p1 as CorruptionException
                // Logs the corruption and returns a new value instead of rethrowing.
                Log.w("FirebaseSessions", "CorruptionException in session data DataStore", ex)
                r5.l0_2(
                    (target as r5.m0_2).a.a(null),
                    null,
                    null,
                )
            }
            8 -> {
                val builder = p1 as xa.a_2
                builder.a(
                    "type",
                    za.n1_2
                        .b,
                )
                // For a class named "Foo" this gives "kotlinx.serialization.Polymorphic<Foo>".
                val descriptorName =
                    "kotlinx.serialization.Polymorphic<" +
                        ((target as va.d_2).a as kotlin.jvm.internal.f).g() +
                        ">"
                builder.a(
                    "value",
                    i4.t1_2.i(
                        descriptorName,
                        xa.i_2.c,
                        emptyArray(),
                    ),
                )
                kotlin.Unit
            }
            9 -> {
                val index = p1 as Int
                val descriptor = target as xa.h_2
                // Formats one element as "name: serialName". An index outside the element arrays
                // throws.
                descriptor.e[index] + ": " + descriptor.f[index].a()
            }
            10 -> {
                (p1 as xa.a_2)
                (target as za.x0_2)
                // Only the casts run, and no elements are added to the builder.
                kotlin.Unit
            }
            11 -> {
                val index = p1 as Int
                val descriptor = target as za.b1_2
                descriptor.e[index] + ": " + descriptor.h(index).a()
            }
            else -> {
                // Covers every kind outside 0 to 11, adding three elements in order: first,
                // second, third.
                val builder = p1 as xa.a_2
                val triple = target as za.o1_2
                builder.a("first", triple.a.descriptor)
                builder.a("second", triple.b.descriptor)
                builder.a("third", triple.c.descriptor)
                kotlin.Unit
            }
}
