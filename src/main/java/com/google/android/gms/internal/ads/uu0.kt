package com.google.android.gms.internal.ads

/** Thrown when a state that no branch handles reaches MainActivity.handleState. */
class uu0 : IllegalStateException("Unhandled state")
