package com.calvimex.cochat.util

import android.Manifest
import android.app.Activity
import android.content.Context
import android.net.Uri
import android.support.v4.content.FileProvider
import com.calvimex.appbase.utils.PermissionUtil
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.security.MessageDigest

/**
 * The app's own helpers that the code reaches as ResourcesFlusher (a shrinker had filed them under
 * a support-library name): hashes, file URIs, permissions, WAV headers.
 */
object ResourcesFlusher {

    /** Request code of the storage permission request. */
    const val REQUEST_EXTERNAL_STORAGE = 257

    /** Upper-case hex MD5 of the UTF-8 bytes of value. */
    @JvmStatic
    fun MD5(value: String): String =
        MessageDigest.getInstance("MD5").digest(value.toByteArray()).joinToString("") { "%02X".format(it) }

    /** Authority of the app's FileProvider, as the manifest declares it. */
    @JvmStatic
    fun getFileProviderName(context: Context): String = context.packageName + ".fileprovider"

    /** A content URI for file through the app's FileProvider, to hand to other apps. */
    @JvmStatic
    fun getUriForFile(context: Context, file: File): Uri = FileProvider.getUriForFile(context, getFileProviderName(context), file)

    /** Asks for reading and writing external storage; the listener hears once both are granted. */
    @JvmStatic
    fun requestExternalStoragePermissions(activity: Activity, listener: PermissionUtil.PermissionListener) =
        PermissionUtil.requestPermissions(activity, listener, REQUEST_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /** The 44-byte header of a PCM WAV file with dataLength bytes of samples. */
    @JvmStatic
    fun wavHeader(dataLength: Int, channels: Int, sampleRate: Int, bitsPerSample: Int): ByteArray {
        val blockAlign = channels * bitsPerSample / 8
        return ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt(36 + dataLength).put("WAVE".toByteArray())
            .put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(channels.toShort())
            .putInt(sampleRate).putInt(sampleRate * blockAlign).putShort(blockAlign.toShort())
            .putShort(bitsPerSample.toShort())
            .put("data".toByteArray()).putInt(dataLength)
            .array()
    }
}
