/*
 * Application subclass that runs one-time process setup. It installs multidex first, then in
 * onCreate parses a file through Utils, configures the API client, starts Firebase analytics,
 * starts App Center with its Crashes module, and configures the Version and PushManager SDKs. The
 * API, Version and PushManager calls all receive the same key and HMAC pair, read from string
 * resources.
 */
package com.dalsanex.rougefm

import android.app.Application
import android.content.Context

import com.microsoft.appcenter.AppCenter

import com.dalsanex.rougefm.analytics.FManager
import com.dalsanex.rougefm.utils.Utils
import com.dalsanex.rougefm.ws.ApiManager
import com.dalsanex.version.configuration.Version
import com.microsoft.appcenter.crashes.Crashes

import push.sdk.core.PushManager

class RougeFMApplication : Application() {
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // MultiDex is installed in attachBaseContext so that classes in secondary dex files can be
        // loaded before onCreate uses them.
        androidx.multidex.MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()

        Utils.getInstance().parseFile(applicationContext)
        apiInit()
        analyticsInit()
        crashesInit()
        hcnxSdkInit()
    }

    private fun apiInit() {
        // Initialisation de l'API
        ApiManager.getInstance().configure(getString(R.string.highnotif_api_key), getString(R.string.highnotif_hmac))
    }

    private fun analyticsInit() {
        FManager.instance.init(applicationContext)
    }

    private fun crashesInit() {
        AppCenter.start(this, "APPCENTER_APP_SECRET", Crashes::class.java)
    }

    private fun hcnxSdkInit() {
        Version.getInstance(applicationContext).configure(
            applicationContext,
            getString(R.string.highnotif_api_key),
            getString(R.string.highnotif_hmac),
            0, 0
        )

        PushManager.getInstance().configure(applicationContext, getString(R.string.highnotif_api_key), getString(R.string.highnotif_hmac))
    }
}
