// Replacement for Firebase's servers, which can't be had here: Firestore collections and Storage
// files are read from the folder named by the system property "alarmclock.firebase.dir"
// (firestore/<collection>/*.json, storage/<path>). Without it every request fails.
package com.google.firebase

import java.io.File
import java.io.IOException

object LocalFirebase {
    fun root(): File {
        val dir = System.getProperty("alarmclock.firebase.dir") ?: throw IOException("Firebase is not reachable")
        return File(dir)
    }
}
