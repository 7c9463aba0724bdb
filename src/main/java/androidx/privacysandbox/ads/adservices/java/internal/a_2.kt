package androidx.privacysandbox.ads.adservices.java.internal

import app.alarm.ui.TaskRunnable
import com.google.android.ump.ConsentInformation

/** Kind 8: the answer to MainActivity's consent update, checked by TaskRunnable kind 12. */
class a_2(@JvmField val kind: Int, @JvmField val c_2: Any, @JvmField val d: Any) :
    ConsentInformation.OnConsentInfoUpdateSuccessListener {
    override fun onConsentInfoUpdateSuccess() {
        TaskRunnable(this, 12).run()
    }
}
