// Stand-in for Firebase Analytics, which no registry here serves: it sends nothing and only keeps
// the last screen it was told of.
package com.google.firebase.analytics

import android.app.Activity
import android.content.Context

class FirebaseAnalytics private constructor() {

    var currentScreen: String? = null
        private set

    fun setCurrentScreen(activity: Activity, screenName: String?, screenClassOverride: String?) {
        currentScreen = screenName
    }

    companion object {
        private val instance = FirebaseAnalytics()

        fun getInstance(context: Context) = instance
    }
}
