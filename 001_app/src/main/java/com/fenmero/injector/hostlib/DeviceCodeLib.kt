package com.fenmero.injector.hostlib

import android.content.Context
import app.util.AdLogger
import java.util.UUID

/** A code naming this device install: made once, then kept in the app's preferences. */
object DeviceCodeLib {
    @JvmStatic
    @Synchronized
    fun getCode(): String {
        val prefs = AdLogger.getContext().getSharedPreferences("hostlib", Context.MODE_PRIVATE)
        return prefs.getString("device_code", null)
            ?: UUID.randomUUID().toString().also { prefs.edit().putString("device_code", it).apply() }
    }
}
