/*
 * Encrypts and decrypts UTF-8 strings with AES in CBC mode with PKCS5 padding, and passes the
 * ciphertext as Base64 without line breaks. The overloads that take a key and IV initialize one
 * shared, lazily created cipher on each call. The overloads that take a Cipher expect the caller
 * to have initialized it already. All four methods lock the object, because a cipher keeps state
 * between init and doFinal. Encrypt failures are printed and return an empty string, while decrypt
 * failures are thrown to the caller.
 */
package com.calvimex.appbase.utils

import android.util.Base64
import java.nio.charset.Charset
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object EncryptHelper {

    // cipher 作为默认的加密方式
    val cipher: Cipher by lazy {
        @Suppress("SpellCheckingInspection")
        Cipher.getInstance("AES/CBC/Pkcs5Padding")
    }

    /**
     * The given cipher must already be initialized in decrypt mode with the same key and IV that
     * were used to encrypt.
     */
    fun decrypt(cipher: Cipher, encrypted: String): String = synchronized(this) {
        return String(cipher.doFinal(Base64.decode(encrypted, Base64.NO_WRAP)), Charset.forName("UTF-8"))
    }

    fun encrypt(cipher: Cipher, value: String): String = synchronized(this) {
        try {
            return Base64.encodeToString(cipher.doFinal(value.toByteArray(Charset.forName("UTF-8"))), Base64.NO_WRAP)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    fun decrypt(key: String, initVector: String, encrypted: String): String = synchronized(this) {
        val iv = IvParameterSpec(initVector.toByteArray(Charset.forName("UTF-8")))
        // The key is the UTF-8 bytes of the string, so it must be 16, 24 or 32 bytes long. For
        // example, a 16-character ASCII key gives AES-128. The IV must be exactly 16 bytes for
        // CBC.
        val skeySpec = SecretKeySpec(key.toByteArray(Charset.forName("UTF-8")), "AES")

        // Initializing on every call resets the shared cipher, so no mode or state is left over
        // from the last call.
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv)
        return String(cipher.doFinal(Base64.decode(encrypted, Base64.NO_WRAP)), Charset.forName("UTF-8"))
    }

    fun encrypt(key: String, initVector: String, value: String): String = synchronized(this) {
        try {
            val iv = IvParameterSpec(initVector.toByteArray(Charset.forName("UTF-8")))
            val skeySpec = SecretKeySpec(key.toByteArray(Charset.forName("UTF-8")), "AES")

            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv)
            val encrypted = cipher.doFinal(value.toByteArray(Charset.forName("UTF-8")))

            return Base64.encodeToString(encrypted, Base64.NO_WRAP)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return ""
    }
}
