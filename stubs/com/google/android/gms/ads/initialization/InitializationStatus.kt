// Stand-in for Google Mobile Ads (see com.google.android.gms.ads.AdPlaceholder).
package com.google.android.gms.ads.initialization

class InitializationStatus

fun interface OnInitializationCompleteListener {
    fun onInitializationComplete(status: InitializationStatus)
}
