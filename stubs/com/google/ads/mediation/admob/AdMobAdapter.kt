// Stand-in for Google Mobile Ads' AdMob adapter: the key of the network extras (npa) in a request.
package com.google.ads.mediation.admob

class AdMobAdapter
