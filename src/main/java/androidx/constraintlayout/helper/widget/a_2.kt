package androidx.constraintlayout.helper.widget

import app.alarm.ui.AdBannerController
import app.alarm.ui2.AlarmViewHolder
import com.pelsalor.alarmclock.view.SwitchPlus

/**
 * Posted work: kind 16 takes the banner's height as the main screen's
 * offset, 19 turns a refused alarm switch back off.
 */
class a_2(private val target: Any, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            16 -> (target as AdBannerController).let { it.offset = it.adBanner.height.toFloat() }
            19 -> ((target as AlarmViewHolder).binding.swEnable as SwitchPlus).isChecked = false
            else -> throw IllegalArgumentException("a_2 kind $kind")
        }
    }
}
