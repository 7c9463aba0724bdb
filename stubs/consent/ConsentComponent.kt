// Stand-in for the User Messaging Platform's component (see app.consent.ConsentState).
package consent

import android.content.Context
import app.consent.ConsentState
import java.util.concurrent.Executor
import java.util.concurrent.Executors

class ConsentComponent private constructor(context: Context) {
    @JvmField
    val executor: Executor = Executors.newSingleThreadExecutor()

    private val state = ConsentState(context.applicationContext, this)

    @JvmField
    val consentInformationProvider = Provider { state }

    fun interface Provider<T> {
        fun get(): T
    }

    companion object {
        private var instance: ConsentComponent? = null

        @JvmStatic
        @Synchronized
        fun get(context: Context) = instance ?: ConsentComponent(context).also { instance = it }
    }
}
