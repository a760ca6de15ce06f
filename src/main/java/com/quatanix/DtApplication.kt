package com.quatanix

import android.app.Application
import app.dispatch.DispatchLambda
import com.google.firebase.FirebaseApp
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin

/** The app: Firebase from the settings it carries, then Koin through the start-up block (id 1). */
class DtApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        FirebaseApp.initializeApp(this)
        startKoin { DispatchLambda(1, this@DtApplication).invoke(this) }
    }

    /** Only emulated processes end here (Robolectric between tests): the graph goes with the app. */
    override fun onTerminate() {
        stopKoin()
        super.onTerminate()
    }
}
