package com.calvimex.cochat.util

import android.Manifest
import android.app.Activity
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.os.Parcelable
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.support.v4.content.FileProvider
import android.webkit.MimeTypeMap
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.view.OptionsPickerView
import com.bigkoo.pickerview.view.TimePickerView
import com.calvimex.appbase.callback.CommonCallback
import com.calvimex.appbase.utils.JsonUtil
import com.calvimex.appbase.utils.PermissionUtil
import com.calvimex.chatbase.bean.FileInfoBean
import com.calvimex.cochat.bean.attendance.AttendanceClockBean
import com.calvimex.cochat.db.entity.Member
import com.calvimex.cochat.db.manager.CompanyManager
import com.calvimex.cochat.db.manager.MemberManager
import com.calvimex.cochat.ui.UserInfoActivity
import com.calvimex.cochat.ui.app.approve.baoxiao.BaoXiaoDetailActivity
import com.calvimex.cochat.ui.app.approve.budaka.BudakaActivity
import com.calvimex.cochat.ui.app.approve.budaka.BudakaDetailActivity
import com.calvimex.cochat.ui.app.approve.caigou.CaiGouDetailActivity
import com.calvimex.cochat.ui.app.approve.chuchai.ChuChaiDetailActivity
import com.calvimex.cochat.ui.app.approve.feiyong.FeiYongDetailActivity
import com.calvimex.cochat.ui.app.approve.huodongjingfei.HuoDongJingFeiDetailActivity
import com.calvimex.cochat.ui.app.approve.leave.LeaveDetailActivity
import com.calvimex.cochat.ui.app.approve.ot.OtDetailActivity
import com.calvimex.cochat.ui.app.approve.out.OutActivity
import com.calvimex.cochat.ui.app.approve.out.OutDetailActivity
import com.calvimex.cochat.ui.app.approve.yongche.YongCheDetailActivity
import com.calvimex.cochat.ui.app.approve.yongzhang.YongZhangDetailActivity
import com.calvimex.cochat.ui.app.cloudstorage.CloudStorageActivity
import com.calvimex.cochat.ui.chat.ChatActivity
import com.calvimex.cochat.ui.chat.DownloadChatFileProcessActivity
import com.calvimex.cochat.ui.dialog.CommonPicker
import com.calvimex.cochat.ui.dialog.bean.CommonPickerBean
import com.calvimex.cochat.ui.login.LoginActivity
import com.calvimex.cochat.ui.main.MainActivity
import com.calvimex.cochat.ui.main.SearchActivity
import com.calvimex.cochat.ui.main.SelectContactActivity
import com.calvimex.cochat.ui.main.image.ImagePreviewActivity
import com.calvimex.cochat.ui.video.VideoPlayActivity
import com.calvimex.cochat.ui.web.WebViewActivity
import com.hyphenate.chat.EMMessage
import com.hyphenate.util.DateUtils
import com.smartcloud.cochat.R
import io.reactivex.disposables.Disposable
import java.io.File
import java.io.FileOutputStream
import java.math.BigDecimal
import java.math.RoundingMode
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.security.MessageDigest
import java.util.Date

/**
 * The app's own helpers that the code reaches as ResourcesFlusher (a shrinker had filed them under
 * a support-library name): intents that open the app's screens, hashes, files and URIs, permissions,
 * WAV headers, pickers and money text.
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
    fun getUriForFile(context: Context?, file: File): Uri = FileProvider.getUriForFile(context!!, getFileProviderName(context), file)

    /** Asks for reading and writing external storage; the listener hears once both are granted. */
    @JvmStatic
    fun requestExternalStoragePermissions(activity: Activity?, listener: PermissionUtil.PermissionListener) =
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

    /** Request codes of picking an image from the album and of taking a photo (chat screen). */
    const val TAG_MY_ALBUM = 16386
    const val TAG_MY_CAMERA = 16387

    /** The one permission request in flight; a new request disposes of the old one first. */
    @JvmStatic
    var showAction: Disposable? = null

    /** Who is logged in: the member and the name of their current company. */
    class LoginResult(val companyName: String, val member: Member)

    /** The logged-in member with their company's name; read only while someone is logged in. */
    @JvmStatic
    val loginResult: LoginResult
        get() {
            val member = MemberManager.currentLoginMember!!
            return LoginResult(member.companyId?.let { CompanyManager.getCompany(it)?.name } ?: "", member)
        }

    /** Asks for fine and coarse location; the listener hears request code 259 once granted. */
    @JvmStatic
    fun requestLocationPermissions(activity: Activity, listener: PermissionUtil.PermissionListener) =
        PermissionUtil.requestLocationPermissions(activity, listener)

    /** The home screen (tabs); an open one is brought forward and the screens above it close. */
    @JvmStatic
    fun mainIntent(context: Context?): Intent = Intent(context, MainActivity::class.java)
        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)

    /** The log-in screen in a new task, so that no screen of the logged-out session stays behind. */
    @JvmStatic
    fun loginIntent(context: Context?): Intent = Intent(context, LoginActivity::class.java)
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)

    /** A conversation: chatType 1 single, 2 group; msgId, when given, is the message to jump to. */
    @JvmStatic
    @JvmOverloads
    fun chatIntent(context: Context?, easemobId: String?, chatType: Int, msgId: String? = null): Intent =
        Intent(context, ChatActivity::class.java).putExtra("easeMobAccount", easemobId).putExtra("chatType", chatType)
            .apply { if (msgId != null) putExtra("easemob_message_id", msgId) }

    /** A contact's profile. */
    @JvmStatic
    fun userInfoIntent(context: Context?, uid: Long): Intent = Intent(context, UserInfoActivity::class.java).putExtra("uid", uid)

    /** The search screen: mode 0 also searches groups and messages, 1 contacts and departments. */
    @JvmStatic
    fun searchIntent(context: Context?, mode: Int): Intent = Intent(context, SearchActivity::class.java).putExtra("search_mode", mode)

    /** The contact picker that returns the chosen contacts (and groups). */
    @JvmStatic
    fun selectMemberIntent(context: Context?): Intent =
        Intent(context, SelectContactActivity::class.java).putExtra("transmit_msg_or_select_contacts", 2)

    /** The picker with notNull chosen and locked. */
    @JvmStatic
    fun selectMemberIntent(context: Context?, notNull: LongArray?, includeGroup: Boolean): Intent =
        selectMemberIntent(context).putExtra("not_null_member", notNull).putExtra("mode_include_group", includeGroup)

    /** The picker with notNull chosen and locked, and exclude left out of the list. */
    @JvmStatic
    fun selectMemberIntent(context: Context?, notNull: LongArray?, exclude: LongArray?, includeGroup: Boolean): Intent =
        selectMemberIntent(context, notNull, includeGroup).putExtra("exclude_member", exclude)

    /** The picker that forwards msg (text, or a parcelable bean) of the given message type to the chosen chats. */
    @JvmStatic
    fun transmitMsgIntent(context: Context?, msg: Any?, messageType: Int): Intent =
        Intent(context, SelectContactActivity::class.java).putExtra("transmit_msg_or_select_contacts", 1)
            .putExtra("intent_extra_transmit_msg_type", messageType).apply {
                if (msg is Parcelable) putExtra("intent_extra_transmit_msg", msg) else putExtra("intent_extra_transmit_msg", msg as String?)
            }

    /** The full-screen preview of images (URLs or paths), opened at index. */
    @JvmStatic
    fun showImageIntent(context: Context?, images: Array<String>, index: Int): Intent =
        Intent(context, ImagePreviewActivity::class.java).putExtra("imagePreviewDataList", images).putExtra("imagePreviewIndex", index)

    /** A web page in the app's browser screen. */
    @JvmStatic
    fun webIntent(context: Context?, url: String?, title: String?): Intent =
        Intent(context, WebViewActivity::class.java).putExtra("intent_extra_web_url", url).putExtra("intent_extra_web_title", title)

    /** Plays a video from a local path or a URL. */
    @JvmStatic
    fun playVideoIntent(context: Context?, path: String?, fileName: String?): Intent =
        Intent(context, VideoPlayActivity::class.java).putExtra("recordVideoPath", path).putExtra("recordVideoName", fileName)

    /** The screen that downloads a shared file and opens it. */
    @JvmStatic
    fun downloadShareFileIntent(context: Context?, fileInfo: FileInfoBean?): Intent =
        Intent(context, DownloadChatFileProcessActivity::class.java).putExtra("intent_extra_download_share_file", fileInfo)

    /** A cloud storage folder; editable false hides the changes. */
    @JvmStatic
    fun cloudStorageIntent(context: Context?, dirId: String, dirName: String?, editable: Boolean): Intent =
        Intent(context, CloudStorageActivity::class.java).putExtra("storage_dir_id", dirId)
            .putExtra("storage_dir_name", dirName).putExtra("storage_editable", editable)

    /** The form for a missed clock-in (action: which one), preset from the clock-in record when there is one. */
    @JvmStatic
    fun budakaIntent(context: Context?, action: Int, data: AttendanceClockBean?): Intent =
        Intent(context, BudakaActivity::class.java).putExtra("attendance_data_status", action)
            .apply { if (data != null) putExtra("attendance_data", JsonUtil.toJson(data)) }

    /** The form for working out of the office, for the clock-in record data. */
    @JvmStatic
    fun outApproveIntent(context: Context?, data: AttendanceClockBean?): Intent =
        Intent(context, OutActivity::class.java).apply { if (data != null) putExtra("attendance_data", JsonUtil.toJson(data)) }

    private fun approveDetailIntent(context: Context?, cls: Class<*>, id: Long, approveMode: Boolean, ccMode: Boolean): Intent =
        Intent(context, cls).putExtra("approve_id", id).putExtra("approve_mode", approveMode).putExtra("approve_mode_cc", ccMode)

    /** The detail of an approval of each kind: approveMode for its approver, ccMode for one it is copied to. */
    @JvmStatic
    fun leaveDetailIntent(context: Context?, id: Long, approveMode: Boolean, ccMode: Boolean) = approveDetailIntent(context, LeaveDetailActivity::class.java, id, approveMode, ccMode)
    @JvmStatic
    fun baoXiaoDetailIntent(context: Context?, id: Long, approveMode: Boolean, ccMode: Boolean) = approveDetailIntent(context, BaoXiaoDetailActivity::class.java, id, approveMode, ccMode)
    @JvmStatic
    fun chuChaiDetailIntent(context: Context?, id: Long, approveMode: Boolean, ccMode: Boolean) = approveDetailIntent(context, ChuChaiDetailActivity::class.java, id, approveMode, ccMode)
    @JvmStatic
    fun otDetailIntent(context: Context?, id: Long, approveMode: Boolean, ccMode: Boolean) = approveDetailIntent(context, OtDetailActivity::class.java, id, approveMode, ccMode)
    @JvmStatic
    fun yongZhangDetailIntent(context: Context?, id: Long, approveMode: Boolean, ccMode: Boolean) = approveDetailIntent(context, YongZhangDetailActivity::class.java, id, approveMode, ccMode)
    @JvmStatic
    fun yongCheDetailIntent(context: Context?, id: Long, approveMode: Boolean, ccMode: Boolean) = approveDetailIntent(context, YongCheDetailActivity::class.java, id, approveMode, ccMode)
    @JvmStatic
    fun outDetailIntent(context: Context?, id: Long, approveMode: Boolean, ccMode: Boolean) = approveDetailIntent(context, OutDetailActivity::class.java, id, approveMode, ccMode)
    @JvmStatic
    fun caiGouDetailIntent(context: Context?, id: Long, approveMode: Boolean, ccMode: Boolean) = approveDetailIntent(context, CaiGouDetailActivity::class.java, id, approveMode, ccMode)
    @JvmStatic
    fun budakaDetailIntent(context: Context?, id: Long, approveMode: Boolean, ccMode: Boolean) = approveDetailIntent(context, BudakaDetailActivity::class.java, id, approveMode, ccMode)
    @JvmStatic
    fun huoDongJingFeiDetailIntent(context: Context?, id: Long, approveMode: Boolean, ccMode: Boolean) = approveDetailIntent(context, HuoDongJingFeiDetailActivity::class.java, id, approveMode, ccMode)
    @JvmStatic
    fun feiYongDetailIntent(context: Context?, id: Long, approveMode: Boolean, ccMode: Boolean) = approveDetailIntent(context, FeiYongDetailActivity::class.java, id, approveMode, ccMode)

    /** Ends a screen with a cross-fade instead of the usual slide. */
    @JvmStatic
    fun addCrossFadeAnim(activity: Activity) = activity.overridePendingTransition(R.anim.cross_fade_in, R.anim.cross_fade_out)

    /** The company a chat message belongs to (its companyId attribute), -1 when it has none. */
    @JvmStatic
    fun getCompanyId(message: EMMessage): Long = message.getLongAttribute("companyId", -1L)

    /** A message time as the chat rows show it ("HH:mm" today, "昨天 HH:mm", ...). */
    @JvmStatic
    fun getTimestampString(date: Date): String = DateUtils.getTimestampString(date)

    /** Writes bitmap to path as a JPEG, making the folders it needs. */
    @JvmStatic
    fun saveBitmap(bitmap: Bitmap, path: String) {
        val file = File(path)
        file.parentFile?.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
    }

    /** Opens file in an app that shows its type. */
    @JvmStatic
    fun openFile(context: Context, file: File?) {
        if (file == null) return
        val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.toLowerCase()) ?: "*/*"
        context.startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(getUriForFile(context, file), type)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
    }

    /**
     * The file path behind a picked uri: file uris, storage/media/download documents and media rows
     * give their own path; other content is copied into the cache and that copy's path is given.
     */
    @JvmStatic
    fun getPathByUri4kitkat(context: Context?, uri: Uri?): String? {
        if (context == null || uri == null) return null
        if ("file".equals(uri.scheme, true)) return uri.path
        if (DocumentsContract.isDocumentUri(context, uri)) {
            val id = DocumentsContract.getDocumentId(uri)
            val parts = id.split(":")
            when (uri.authority) {
                "com.android.externalstorage.documents" ->
                    if ("primary".equals(parts[0], true)) return Environment.getExternalStorageDirectory().path + "/" + parts.getOrElse(1) { "" }
                "com.android.providers.downloads.documents" -> id.toLongOrNull()?.let {
                    dataColumn(context, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), it), null, null)?.let { p -> return p }
                }
                "com.android.providers.media.documents" -> {
                    val table = when (parts[0]) {
                        "image" -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        "video" -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        else -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                    }
                    dataColumn(context, table, "_id=?", arrayOf(parts.getOrElse(1) { "" }))?.let { return it }
                }
            }
        } else if ("content".equals(uri.scheme, true)) {
            dataColumn(context, uri, null, null)?.let { return it }
        }
        return copyToCache(context, uri)
    }

    private fun dataColumn(context: Context, uri: Uri, selection: String?, args: Array<String>?): String? = try {
        context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), selection, args, null)?.use {
            if (it.moveToFirst() && !it.isNull(0)) it.getString(0) else null
        }
    } catch (e: Exception) {
        null
    }

    private fun copyToCache(context: Context, uri: Uri): String? = try {
        val name = context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst() && !it.isNull(0)) it.getString(0) else null
        } ?: uri.lastPathSegment ?: "file"
        val file = File(File(context.cacheDir, "picked").apply { mkdirs() }, File(name).name)
        context.contentResolver.openInputStream(uri)!!.use { input -> FileOutputStream(file).use { input.copyTo(it) } }
        file.path
    } catch (e: Exception) {
        null
    }

    private val DIGITS = arrayOf("零", "壹", "贰", "叁", "肆", "伍", "陆", "柒", "捌", "玖")
    private val SMALL_UNITS = arrayOf("", "拾", "佰", "仟")
    private val BIG_UNITS = arrayOf("", "万", "亿", "万亿")

    /**
     * A money amount in Chinese capital numerals, as on a cheque: "1001.5" gives "壹仟零壹元伍角",
     * "12" gives "壹拾贰元整". Text that is no number, or 10^16 and more, gives "".
     */
    @JvmStatic
    fun digitUppercase(amount: String?): String {
        val value = amount?.trim()?.toBigDecimalOrNull() ?: return ""
        val cents = value.abs().setScale(2, RoundingMode.HALF_UP).movePointRight(2).toBigInteger()
        if (cents.bitLength() > 62 || cents.toLong() >= 1_0000_0000_0000_0000L * 100) return ""
        val yuan = cents.toLong() / 100
        val jiao = (cents.toLong() / 10 % 10).toInt()
        val fen = (cents.toLong() % 10).toInt()
        val sb = StringBuilder(if (value.signum() < 0) "负" else "")
        val start = sb.length
        var zeroBefore = false
        for (idx in 3 downTo 0) {
            var group = (yuan / Math.pow(10000.0, idx.toDouble()).toLong() % 10000).toInt()
            if (group == 0) {
                zeroBefore = sb.length > start
                continue
            }
            if (sb.length > start && (zeroBefore || group < 1000)) sb.append(DIGITS[0])
            var zero = false
            for (p in 3 downTo 0) {
                val d = group / Math.pow(10.0, p.toDouble()).toInt() % 10
                if (d == 0) {
                    zero = sb.length > start
                } else {
                    if (zero && !sb.endsWith(DIGITS[0])) sb.append(DIGITS[0])
                    zero = false
                    sb.append(DIGITS[d]).append(SMALL_UNITS[p])
                }
            }
            sb.append(BIG_UNITS[idx])
            zeroBefore = false
        }
        if (yuan > 0) sb.append("元")
        if (jiao == 0 && fen == 0) return (if (yuan > 0) sb else sb.append("零元")).append("整").toString()
        if (jiao != 0) sb.append(DIGITS[jiao]).append("角") else if (yuan > 0) sb.append(DIGITS[0])
        if (fen != 0) sb.append(DIGITS[fen]).append("分")
        return sb.toString()
    }

    /** A picker of the items (each shown by its name); callback hears the chosen one. */
    @JvmStatic
    fun createPickerView(context: Context?, items: List<CommonPickerBean>, callback: CommonCallback<in CommonPickerBean>): OptionsPickerView<CommonPickerBean> =
        CommonPicker.createPickerView(context, items, callback)

    /** A date/time picker builder with the wheels that type (year, month, day, hour, minute, second) turns on. */
    @JvmStatic
    fun createTimePickerBuilder(context: Context?, type: BooleanArray, callback: CommonCallback<in Date>): TimePickerBuilder =
        CommonPicker.createTimePickerBuilder(context, type, callback)

    /** A date/time picker with the wheels that type turns on; callback hears the chosen Date. */
    @JvmStatic
    fun createTimePicker(context: Context?, type: BooleanArray, callback: CommonCallback<in Date>): TimePickerView =
        CommonPicker.createTimePicker(context, type, callback)
}
