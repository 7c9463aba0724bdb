/*
 * Binder-backed ItemHolder whose methods call j with M0() and code 1 or 2; readCount reads one int
 * and then recycles the result.
 */
package app.service

import android.os.IBinder
import com.google.android.gms.internal.measurement.x_2
import kotlin.jvm.internal.l_2

class ParcelServiceProxy(binder: IBinder, descriptor: String, proxyId: Int) :
    x_2(binder, descriptor, proxyId), ItemHolder {

    override fun getInterface() = l_2.d(j(M0(), 1))
    override fun readCount() = j(M0(), 2).run {
        val readInt = this.readInt()
        recycle()
        readInt
    }
}
