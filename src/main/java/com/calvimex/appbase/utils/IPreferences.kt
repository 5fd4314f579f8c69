/*
 * Wraps one private SharedPreferences file in a single shared instance that stores strings, longs
 * and booleans by key. Every write goes through beginTransition. It passes one reused editor to an
 * action, commits at once, and returns whether the commit succeeded. clear hands this to
 * IPreferencesClear, which empties the file but keeps keys that start with "_keep_".
 */
package com.calvimex.appbase.utils

import android.content.Context
import android.content.SharedPreferences

class IPreferences private constructor(context: Context) {

    var mSharedPreferences: SharedPreferences? = null
    var mEditor: SharedPreferences.Editor? = null

    init {
        mSharedPreferences = context.getSharedPreferences("store_preferences", Context.MODE_PRIVATE)
        // This one editor is shared by every write, so any change an action leaves on it goes out
        // with the next commit.
        mEditor = mSharedPreferences!!.edit()
    }

    fun beginTransition(action: (SharedPreferences.Editor) -> Unit): Boolean {
        val editor = mEditor!!
        action(editor)
        // commit writes to disk before it returns and gives false if the write failed.
        return editor.commit()
    }

    fun saveStringData(key: String, value: String) = beginTransition {
        it.putString(key, value)
    }

    fun getStringData(key: String): String {
        // A key that is missing returns an empty string.
        return mSharedPreferences!!.getString(key, "")!!
    }

    fun saveLongData(key: String, value: Long) = beginTransition {
        it.putLong(key, value)
    }

    fun getLongData(key: String, defaultValue: Long): Long {
        return mSharedPreferences!!.getLong(key, defaultValue)
    }

    fun saveBooleanData(key: String, value: Boolean) = beginTransition {
        it.putBoolean(key, value)
    }

    fun getBooleanData(key: String, defaultValue: Boolean): Boolean {
        return mSharedPreferences!!.getBoolean(key, defaultValue)
    }

    /**
     * Clears every entry but those whose key starts with "_keep_".
     */
    fun clear() = beginTransition(IPreferencesClear(this))

    companion object {
        private var mPref: IPreferences? = null

        @JvmStatic
        fun getInstance(context: Context): IPreferences {

            // The instance is created on the first call, and every later call returns it and
            // ignores the context it is given.
            mPref ?: let {
                mPref = IPreferences(context)
            }
            return mPref!!
        }
    }

}
