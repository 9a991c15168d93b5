package com.fenmero.injector.hostlib

import android.content.Context
import java.util.Properties

/**
 * The host's ids and ad hosts. They come from the `hostlib.properties` that the app ships; a system
 * property `hostlib.<key>` (for example `-Dhostlib.best_host=http://127.0.0.1:8787`) overrides one.
 */
object HostLib {
    private val shipped: Properties by lazy {
        Properties().apply { HostLib::class.java.getResourceAsStream("/hostlib.properties")?.use { load(it) } }
    }

    internal fun setting(key: String): String? = System.getProperty("hostlib.$key") ?: shipped.getProperty(key)

    private fun required(key: String): String = setting(key) ?: throw IllegalStateException("hostlib setting $key is missing")

    @JvmStatic
    fun getAppID(): String = required("app_id")

    @JvmStatic
    fun getAppVersion(ctx: Context): Long = ctx.packageManager.getPackageInfo(ctx.packageName, 0).longVersionCode

    @JvmStatic
    fun getAppVersionName(ctx: Context): String = ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionName ?: ""

    /** Base URL of the ad server for direct requests. */
    @JvmStatic
    fun getBestHost(): String = required("best_host")

    /** Base URL of the ad server reached through the local proxy when the direct host fails. */
    @JvmStatic
    fun getCfHost(): String = required("cf_host")
}
