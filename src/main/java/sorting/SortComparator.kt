package sorting

import com.pelsalor.alarmclock.data.SleepCategory
import com.pelsalor.alarmclock.data.SleepMusic

/** Orders sleep categories (kinds 1 to 3) or sleep music (kind 5) by their order field. */
class SortComparator(private val kind: Int) : Comparator<Any> {
    override fun compare(a: Any, b: Any): Int = order(a).compareTo(order(b))

    private fun order(item: Any) = when (item) {
        is SleepCategory -> item.order
        else -> (item as SleepMusic).order
    }
}
