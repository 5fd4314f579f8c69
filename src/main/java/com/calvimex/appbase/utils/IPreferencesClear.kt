/*
 * Acts as the edit for IPreferences.clear. It copies out the entries whose keys start with
 * "_keep_", clears the editor, and writes each kept entry back according to its type.
 */
package com.calvimex.appbase.utils

import android.content.SharedPreferences

class IPreferencesClear(private val preferences: IPreferences): (SharedPreferences.Editor) -> Unit {

    // Clears everything except entries whose keys start with "_keep_", which are written back
    override fun invoke(editor: SharedPreferences.Editor) {
        // The kept entries are read from all before editor.clear() runs. Each one is written back
        // through the same shared editor, so each nested commit carries the clear together with
        // the put. Values of types not matched below, such as string sets, are dropped.
        preferences.mSharedPreferences!!
                .all
                .filterKeys { it.startsWith("_keep_") }
                .let { editor.clear(); it }
                .takeIf { it.isNotEmpty() }
                ?.forEach { entry ->
                    when (val value = entry.value) {
                        is Int -> preferences.beginTransition { it.putInt(entry.key, value) }
                        is Long -> preferences.saveLongData(entry.key, value)
                        is String -> preferences.saveStringData(entry.key, value)
                        is Boolean -> preferences.saveBooleanData(entry.key, value)
                        is Float -> preferences.beginTransition { it.putFloat(entry.key, value) }
                    }
                }
        // This commit applies the clear even when no key was kept, and beginTransition then
        // commits once more.
        editor.commit()
    }
}
