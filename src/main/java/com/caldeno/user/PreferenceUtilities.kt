/*
 * Stores and reads small values in one private SharedPreferences file, and every method opens that
 * same file by name, so they all share its keys. Writers open an editor, put a single value and
 * commit before returning. Readers fall back to an empty string or false when a key was never
 * written. The fixed-key pairs and the generic key/value methods reach the same entries, so a
 * caller passing "email" to readKeyValue gets what writeEmail stored. putObject and getObject turn
 * values into JSON strings through one Gson instance, and getObject must follow a putObject for
 * the same key or it throws.
 */
package com.caldeno.user

import android.content.Context

import com.google.gson.Gson
import com.google.gson.GsonBuilder

class PreferenceUtilities {

    /**
     * Every reader and writer opens the file by this name, so changing it leaves all earlier
     * values unread.
     */
    private val preference_key: String = "com.caldeno.FILE_KEY_private"
    /**
     * These key strings are also reachable through the generic methods, which can overwrite them
     * if a caller reuses the same text.
     */
    private val token_key: String = "token"
    private val email_key: String = "email"
    private val venue_key:String = "venue"
    private val category_key:String = "category"
    private val stripe_pub_key:String = "stripe_pub_key"
    private val stripe_id:String = "stripe_id"

    /**
     * putObject and getObject share this one default-configured instance, so JSON written by one
     * is read back by the other with the same settings.
     */
    private val gson: Gson = GsonBuilder().create()

    /**
     * A null token is accepted; Android treats putString with null as removing the key, so a later
     * readToken returns "".
     */
    fun writeToken(context: Context, token: String?) {
        val sharedPref = context.getSharedPreferences(
            preference_key, Context.MODE_PRIVATE
        )
        with (sharedPref.edit()) {
            putString(token_key, token)
            // commit writes before it returns and blocks the calling thread until the write is
            // done, so a read right after it sees the new value.
            commit()
        }
    }

    fun readToken(context: Context): String {
        val sharedPref = context.getSharedPreferences(
            preference_key, Context.MODE_PRIVATE
        )
        // An empty string stands for "never stored", so callers cannot tell it apart from an empty
        // token that was saved.
        return sharedPref.getString(token_key, "")
    }

    fun writeEmail(context: Context, email: String) {
        val sharedPref = context.getSharedPreferences(
            preference_key, Context.MODE_PRIVATE
        )
        with (sharedPref.edit()) {
            putString(email_key, email)
            commit()
        }
    }

    fun readEmail(context: Context): String {
        val sharedPref = context.getSharedPreferences(
            preference_key, Context.MODE_PRIVATE
        )
        return sharedPref.getString(email_key, "")
    }


    /**
     * The venues string is stored exactly as passed, with no parsing.
     */
    fun writeVenues(context: Context, venues: String) {
        val sharedPref = context.getSharedPreferences(
            preference_key, Context.MODE_PRIVATE
        )
        with (sharedPref.edit()) {
            putString(venue_key, venues)
            commit()
        }
    }

    fun readVenues(context: Context): String {
        val sharedPref = context.getSharedPreferences(
            preference_key, Context.MODE_PRIVATE
        )
        return sharedPref.getString(venue_key, "")
    }


    fun writeCategories(context: Context, categories: String) {
        val sharedPref = context.getSharedPreferences(
            preference_key, Context.MODE_PRIVATE
        )
        with (sharedPref.edit()) {
            putString(category_key, categories)
            commit()
        }
    }

    fun readCategories(context: Context): String {
        val sharedPref = context.getSharedPreferences(
            preference_key, Context.MODE_PRIVATE
        )
        return sharedPref.getString(category_key, "")
    }

    fun writeStripeKey(context: Context, key: String) {
        val sharedPref = context.getSharedPreferences(
            preference_key, Context.MODE_PRIVATE
        )
        with (sharedPref.edit()) {
            putString(stripe_pub_key, key)
            commit()
        }
    }

    fun readStripeKey(context: Context): String {
        val sharedPref = context.getSharedPreferences(
            preference_key, Context.MODE_PRIVATE
        )
        return sharedPref.getString(stripe_pub_key, "")
    }


    fun writeStripeId(context: Context,id:String) {
        val sharedPref = context.getSharedPreferences(
            preference_key, Context.MODE_PRIVATE
        )
        with (sharedPref.edit()) {
            putString(stripe_id, id)
            commit()
        }
    }

    fun readStripeId(context: Context): String {
        val sharedPref = context.getSharedPreferences(
            preference_key, Context.MODE_PRIVATE
        )
        return sharedPref.getString(stripe_id, "")
    }

    /**
     * Note the argument order: value comes before key here, but the read methods take only the
     * key.
     */
    fun writeKeyValue(context: Context,value:String,key:String) {
        val sharedPref = context.getSharedPreferences(
            preference_key, Context.MODE_PRIVATE
        )
        with (sharedPref.edit()) {
            putString(key, value)
            commit()
        }
    }

    /**
     * Reading this key with readKeyValue makes getString throw ClassCastException, which that
     * method catches, so it returns "" rather than "true".
     */
    fun writeBooleanKeyValue(context: Context,value:Boolean,key:String) {
        val sharedPref = context.getSharedPreferences(
            preference_key, Context.MODE_PRIVATE
        )
        with (sharedPref.edit()) {
            putBoolean(key, value)
            commit()
        }
    }

    fun readKeyValue(context: Context,key:String): String {
        try {
            val sharedPref = context.getSharedPreferences(
                preference_key, Context.MODE_PRIVATE
            )
            return sharedPref.getString(key, "")
        } catch (e:Exception) {
            return ""
        }

    }

    /**
     * Missing keys give false, but a key holding a string makes getBoolean throw, and nothing here
     * catches it.
     */
    fun readBooleanKeyValue(context: Context,key:String): Boolean {
        val sharedPref = context.getSharedPreferences(
            preference_key, Context.MODE_PRIVATE
        )
        return sharedPref.getBoolean(key, false)
    }

    /**
     * defaultValue applies only to a missing key. Any exception still returns "".
     */
    fun readKeyValue(context: Context,key:String,defaultValue:String): String {
        try {
            val sharedPref = context.getSharedPreferences(
                preference_key, Context.MODE_PRIVATE
            )
            return sharedPref.getString(key, defaultValue)
        } catch (e:Exception) {
            return ""
        }

    }

    /**
     * The value is kept as a JSON string, so readKeyValue on the same key returns the raw JSON,
     * for example {"id":3} for an object whose only field id is 3.
     */
    fun <T> putObject(context: Context, key: String, value: T) {
        context.getSharedPreferences(preference_key, Context.MODE_PRIVATE)
            .edit()
            .putString(key, gson.toJson(value))
            .commit()
    }

    /**
     * An absent key throws instead of returning null. Since type is a raw Class, generic type
     * arguments are not recovered.
     */
    fun <T> getObject(context: Context, key: String, type: Class<T>): T {
        // A null default is what lets a missing key be told apart from a stored value.
        val value = context.getSharedPreferences(preference_key, Context.MODE_PRIVATE)
            .getString(key, null)
        if (value == null) {
            throw IllegalArgumentException("No object with key: $key was saved")
        }
        // If null was passed to putObject, the stored text is "null" and this returns null despite
        // the non-null return type.
        return gson.fromJson<T>(value, type)
    }

}
