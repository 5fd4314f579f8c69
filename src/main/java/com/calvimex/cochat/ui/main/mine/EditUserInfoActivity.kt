/*
 * Shows the logged-in member's profile and changes the avatar on this screen, while email, name
 * and sex edits go to EditInfoActivity. initView sets up a square-cropping picker, the upload
 * dialog and the updateAction listener, then calls initData, which reads MemberManager,
 * ContactManager and CompanyManager to fill the views. An avatar change goes through picChooseBox
 * and whenGetFinalImage, which start an upload. The upload callbacks report progress, and on
 * success userModel.updateUserInfo2 sends the returned location under the key img. updateAction
 * saves the returned member and reruns initData; onActivityResult also reruns it after any
 * successful edit page.
 */
package com.calvimex.cochat.ui.main.mine

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest
import com.alibaba.sdk.android.oss.model.ResumableUploadResult
import com.calvimex.appbase.imageloader.FinalImage
import com.calvimex.appbase.imageloader.IFinalImage
import com.calvimex.appbase.imageloader.ImageLoadBuilder
import com.calvimex.appbase.imageloader.ImageLoaderUtil
import com.calvimex.appbase.network.ErrorMsg
import com.calvimex.appbase.network.LiveDataListener
import com.calvimex.appbase.network.LiveDataListenerCallback
import com.calvimex.appbase.utils.FileTypeUtils
import com.calvimex.appbase.view.ProgressDialogHandler
import com.calvimex.chatbase.bean.FileInfoBean
import com.calvimex.cochat.base.BaseDealImageActivity
import com.calvimex.cochat.base.image.DealImageConfig
import com.calvimex.cochat.base.image.PickPictureHelper
import com.calvimex.cochat.bean.UserInfoBean
import com.calvimex.cochat.db.manager.CompanyManager
import com.calvimex.cochat.db.manager.ContactManager
import com.calvimex.cochat.db.manager.MemberManager
import com.calvimex.cochat.model.UserModel
import com.calvimex.cochat.network.upload.IUploadCallback
import com.calvimex.cochat.network.upload.UploadHelper
import com.calvimex.cochat.network.upload.UploadTask
import com.calvimex.cochat.ui.EditInfoActivity
import com.calvimex.cochat.ui.pop.PicChooseBox
import com.smartcloud.cochat.R

import java.util.Collections
import kotlin.math.roundToInt

/**
 * 编辑用户信息界面
 * 各个资料字段的更新在新页面完成，此页面仅做好展示以及头像更新
 */
class EditUserInfoActivity : BaseDealImageActivity(), IFinalImage, IUploadCallback, View.OnClickListener {

    override fun getLayoutId() = R.layout.activity_edit_user_info

    /**
     * Created on first access through registerViewModel; in this class that access happens only in
     * the upload success callback.
     */
    private val userModel: UserModel by lazy {
        registerViewModel(UserModel::class.java)
    }

    private lateinit var progressDialog: ProgressDialogHandler

    /**
     * Assigned in initView and passed to updateUserInfo2, so the server reply comes back through
     * its onSuccess and onFail.
     */
    private lateinit var updateAction: LiveDataListener<UserInfoBean>

    // 头像修改操作框
    private val picChooseBox: PicChooseBox by lazy {
        // Built lazily, so the dialog is only created on the first avatar tap.
        PicChooseBox(this, object : PicChooseBox.PicChooseBoxListener {
            override fun onPhotoAlbum() {
                pickPicture(this@EditUserInfoActivity, 1)
            }

            override fun onTakePhoto() {
                takePicture()
            }
        })
    }

    fun initData() {
        // Without a logged-in member the screen closes at once; finish() returns Unit, which the
        // elvis turns into an early return.
        val loginMember = MemberManager.currentLoginMember ?: return finish()
        findViewById<TextView>(R.id.tv_user_name).text = loginMember.name
        findViewById<TextView>(R.id.tv_user_email).text = loginMember.email
        findViewById<TextView>(R.id.tv_user_phone).text = loginMember.account
        val contact = ContactManager.getContact(loginMember.uid)
        // A missing contact or company leaves the label blank rather than showing null.
        findViewById<TextView>(R.id.tv_user_title).text = contact?.title ?: ""
        val comInfo = CompanyManager.getCompany(loginMember.companyId)
        findViewById<TextView>(R.id.tv_user_company).text = comInfo?.name ?: ""
        // Sex 0 is shown as male, and every other value is shown as female.
        findViewById<TextView>(R.id.tv_user_sex).text = if (loginMember.sex == 0) getString(R.string.str_sex_male) else getString(R.string.str_sex_female)
        ImageLoaderUtil.getInstance().loadCorners(ImageLoadBuilder().apply {
            this.context = this@EditUserInfoActivity
            this.loadObj = loginMember.avatar
            this.imgView = findViewById(R.id.iv_user_avatar)
        })
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Cropping is turned on with ratio 1 by 1, which asks for a square avatar.
        initPickPicture(PickPictureHelper(this, DealImageConfig().apply {
            this.cropImage = true
            this.ratioX = 1
            this.ratioY = 1
        }), this)

        progressDialog = ProgressDialogHandler(this, getString(R.string.str_uploading), null, false)

        setViewsOnclickListener(this,
                findViewById(R.id.btn_avatar),
                findViewById(R.id.btn_email),
                findViewById(R.id.btn_sexual)
        )

        updateAction = LiveDataListener(this, object : LiveDataListenerCallback<Any?> {
            override fun onSuccess(data: Any?) {
                (data as UserInfoBean?)?.apply {
                    // The chat password from the current config overwrites the reply's field
                    // before saving; the !! throws if no config is loaded.
                    this.easemobPassword = MemberManager.currentConfig!!.easeMobPassword
                    MemberManager.saveMember(this)
                    initData()
                }
            }

            override fun onFail(msg: ErrorMsg?) {
                msg?.apply {
                    showToast(this.msg)
                }
            }
        })

        initData()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any successful return from an edit page, whatever its request code, refreshes every
        // field from the stored member.
        if (resultCode == Activity.RESULT_OK) {
            initData()
        }
    }

    override fun onClick(v: View) {
        // Views are matched by identity against fresh findViewById lookups rather than by id.
        when (v) {
            findViewById<LinearLayout>(R.id.btn_avatar) -> {
                picChooseBox.dialog?.show()
            }
            findViewById<LinearLayout>(R.id.btn_email) -> {
                val intent = Intent(this, EditInfoActivity::class.java)
                // The same number goes in the req_update_data extra and is used as the request
                // code; email, name and sex each use their own value.
                intent.putExtra("req_update_data", 8195)
                intent.putExtra("req_current_data", findViewById<TextView>(R.id.tv_user_email).text.toString())
                startActivityForResult(intent, 8195)
            }
            findViewById<LinearLayout>(R.id.btn_name) -> {
                val intent = Intent(this, EditInfoActivity::class.java)
                intent.putExtra("req_update_data", 8193)
                intent.putExtra("req_current_data", findViewById<TextView>(R.id.tv_user_name).text.toString())
                startActivityForResult(intent, 8193)
            }
            findViewById<LinearLayout>(R.id.btn_sexual) -> {
                val intent = Intent(this, EditInfoActivity::class.java)
                intent.putExtra("req_update_data", 8194)
                // Sex is passed as the member's nullable Int, not as the displayed text like the
                // email and name branches.
                intent.putExtra("req_current_data", MemberManager.currentLoginMember?.sex)
                startActivityForResult(intent, 8194)
            }
        }
    }

    override fun onSuccess(request: ResumableUploadRequest?, result: ResumableUploadResult?) {
        // Message 2 is sent on both success and failure, pairing with the message 1 sent before
        // the upload starts.
        progressDialog.sendEmptyMessage(2)
        // Only a non-null result triggers the profile update, with the uploaded file's location as
        // the new avatar.
        result?.apply {
            userModel.updateUserInfo2(Collections.singletonMap("img", this.location), updateAction)
        }
    }

    override fun onProgress(request: ResumableUploadRequest?, currentSize: Long, totalSize: Long) {
        // currentSize is scaled by 100 before dividing by the float total and rounding; for
        // example, 3 of 8 bytes gives 300/8 = 37.5, which rounds to 38.
        val progress = (((currentSize * 100) / totalSize.toFloat()).roundToInt())
        progressDialog.message = "${getString(R.string.str_uploading)}($progress/100)"
    }

    override fun onFail(request: ResumableUploadRequest?, clientException: ClientException?, serviceException: ServiceException?) {
        progressDialog.sendEmptyMessage(2)
        showToast(R.string.err_network)
    }

    override fun whenGetFinalImage(selectImgList: MutableList<FinalImage>?, isSendOriginImg: Boolean) {
        // Only the first selected image is used; a null or empty list does nothing.
        val imgFile = (selectImgList?.getOrNull(0)) ?: return
        val imageInfoBean = FileInfoBean(imgFile.name, null, FileTypeUtils.FileType.IMAGE, imgFile.size)
        imageInfoBean.showType = 1
        imageInfoBean.locPath = imgFile.compressPath
        imageInfoBean.setImageInfo(imgFile.width, imgFile.height, null)
        // The activity passes itself as the callback, so the upload reports back to onProgress,
        // onSuccess and onFail here.
        val task = UploadTask(imageInfoBean.fileName, imageInfoBean, this)
        progressDialog.sendEmptyMessage(1)
        UploadHelper.SingletonHolder.INSTANCE.uploadFile(task)
    }
}
