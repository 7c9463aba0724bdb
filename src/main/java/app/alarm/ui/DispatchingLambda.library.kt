package app.alarm.ui

import app.alarm.adapters.AlarmAdapter
import app.alarm.adapters.SleepTimerAdapter
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import builders.buildDescriptor
import com.pelsalor.alarmclock.activity.MainActivity
import com.pelsalor.alarmclock.activity.SleepTimerActivity
import descriptor.BuiltDescriptor
import descriptor.ContextualDescriptor
import descriptor.ObjectKind
import descriptor.OpenPolymorphicKind
import app.alarm.dialog.TimerCountdownPickerDialog
import internalserializers.ObjectTypeSerializer
import internalserializers.computeHashCode
import reflect.TypeReference
import serializers.PolymorphicTypeSerializer
import java.util.UUID

// Library kinds of DispatchingLambda, moved here verbatim: no app caller selects them. Out of the build.
class DispatchingLambda(
        4 -> (target as Array<*>).iterator()
        5 -> (target as Iterable<*>).iterator()
        8 -> (target as PolymorphicTypeSerializer).let {
            ContextualDescriptor(
                buildDescriptor("kotlinx.serialization.Polymorphic", OpenPolymorphicKind, emptyArray(), ElementsBuilder(it, 8)),
                it.baseClass
            )
        }
        // Only the first element is used; an empty list throws.
        9 -> ((target as ArrayList<*>)[0] as TypeReference).target()
        10 -> (target as BuiltDescriptor).let { computeHashCode(it, it.typeParameters) }
        else -> (target as ObjectTypeSerializer).let {
            buildDescriptor("kotlin.Unit", ObjectKind, emptyArray(), ElementsBuilder(it, 10))
        }
}
