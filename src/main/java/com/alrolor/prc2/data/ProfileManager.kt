package com.alrolor.prc2.data

import android.content.Context
import android.content.SharedPreferences

/**
 * Persistent key/value settings over SharedPreferences. getPut* returns the stored value and writes
 * the default when the key is absent. Before init there is no store: getPut* returns the default
 * and put* stores nothing.
 */
object ProfileManager {
    private var sp: SharedPreferences? = null

    fun init(context: Context, name: String) {
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE)
    }

    private fun <T> getPut(key: String, default: T, get: SharedPreferences.() -> T, put: (String, T) -> Unit): T {
        val sp = sp ?: return default
        if (!sp.contains(key)) put(key, default)
        return sp.get()
    }

    fun getPutInt(key: String, default: Int) = getPut(key, default, { getInt(key, default) }, ::putInt)
    fun putInt(key: String, value: Int) { sp?.edit()?.putInt(key, value)?.apply() }

    fun getPutBoolean(key: String, default: Boolean) = getPut(key, default, { getBoolean(key, default) }, ::putBoolean)
    fun putBoolean(key: String, value: Boolean) { sp?.edit()?.putBoolean(key, value)?.apply() }

    fun getPutFloat(key: String, default: Float) = getPut(key, default, { getFloat(key, default) }, ::putFloat)
    fun putFloat(key: String, value: Float) { sp?.edit()?.putFloat(key, value)?.apply() }

    fun getPutString(key: String, default: String) = getPut(key, default, { getString(key, default) ?: default }, ::putString)
    fun putString(key: String, value: String) { sp?.edit()?.putString(key, value)?.apply() }
}
