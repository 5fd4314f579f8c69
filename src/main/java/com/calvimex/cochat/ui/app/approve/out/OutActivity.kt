/*
 * Builds and submits an out-of-office approval request from a clock-in record passed as JSON under
 * "attendance_data". initView parses that record, wires the attachment, approver and copy-to
 * lists, and requests the "outwork" approval config, whose callback fills in the screen through
 * showData. Photos from the attachment box come back through whenGetFinalImage, which uploads the
 * compressed file and adds it to the attachment list. Submitting checks the reason, builds the
 * request parameters and returns the new approval id with RESULT_OK. The upload and the submit
 * share one progress dialog, shown with message 1 and dismissed with message 2.
 */
package com.calvimex.cochat.ui.app.approve.out

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest
import com.alibaba.sdk.android.oss.model.ResumableUploadResult
import com.calvimex.appbase.imageloader.FinalImage
import com.calvimex.appbase.imageloader.IFinalImage
import com.calvimex.appbase.network.ErrorMsg
import com.calvimex.appbase.network.LiveDataListener
import com.calvimex.appbase.network.LiveDataListenerCallback
import com.calvimex.appbase.utils.FileTypeUtils
import com.calvimex.appbase.utils.JsonUtil
import com.calvimex.appbase.utils.TimeUtils
import com.calvimex.appbase.view.ProgressDialogHandler
import com.calvimex.chatbase.bean.FileInfoBean
import com.calvimex.cochat.base.BaseDealImageActivity
import com.calvimex.cochat.base.image.DealImageConfig
import com.calvimex.cochat.base.image.PickPictureHelper
import com.calvimex.cochat.bean.UploadAttachmentBean
import com.calvimex.cochat.bean.approve.ApproveConfigBean
import com.calvimex.cochat.bean.approve.ApprovePersonBean
import com.calvimex.cochat.bean.approve.BaseApproveDetailBean
import com.calvimex.cochat.bean.attendance.AttendanceClockBean
import com.calvimex.cochat.model.ApproveModel
import com.calvimex.cochat.network.ServerResponse
import com.calvimex.cochat.network.upload.IUploadCallback
import com.calvimex.cochat.network.upload.UploadHelper
import com.calvimex.cochat.network.upload.UploadTask
import com.calvimex.cochat.ui.app.approve.ApproveAttachmentAdapter
import com.calvimex.cochat.ui.app.approve.ApprovePersonAdapter
import com.calvimex.cochat.ui.app.notice.OnDataRemovedListener
import com.calvimex.cochat.ui.view.AttachmentBox
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.smartcloud.cochat.R
import kotlinx.android.synthetic.main.activity_approve_out.*
import java.io.File
import kotlin.math.roundToInt

class OutActivity : BaseDealImageActivity(), IFinalImage, View.OnClickListener {
	override fun getLayoutId() = R.layout.activity_approve_out
	private val approveModel by lazy { registerViewModel(ApproveModel::class.java) }
	/**
	 * Assigned in initView only when the intent carries "attendance_data"; showData and onClick
	 * read it afterwards.
	 */
	lateinit var attendanceResult: AttendanceClockBean
	lateinit var approveAdapter: ApprovePersonAdapter

	lateinit var approveCCAdapter: ApprovePersonAdapter

	lateinit var attachmentAdapter: ApproveAttachmentAdapter

	/**
	 * Lazy, so it is built on the buttonsVisible call in initView; only the photo and album
	 * buttons are made visible there.
	 */
	private val attachmentBox: AttachmentBox by lazy {
		AttachmentBox(this, object : AttachmentBox.AttachmentBoxListener {

			override fun onTakePhoto() {
				takePicture()
			}

			override fun onPhotoAlbum() {
				pickPicture(this@OutActivity, 1)
			}

			override fun onLocalStorage() {
			}

			override fun onCloudStorage() {
			}
		})
	}

	/**
	 * Shared by uploading and submitting; each caller sets its own message before sending 1 to
	 * show it.
	 */
	val progressDialog by lazy {
		ProgressDialogHandler(this, getString(R.string.str_uploading), null, false)
	}

	override fun initView(savedInstanceState: Bundle?) {
		// Without the extra there is nothing to report, so the screen closes before any view or
		// adapter is set up.
		if (!intent.hasExtra("attendance_data")) {
			finish()
			return
		}
		// The !! throws if the JSON parses to null.
		attendanceResult = JsonUtil.fromJson(intent.getStringExtra("attendance_data"), AttendanceClockBean::class.java)!!
		// Passing this as the IFinalImage routes picked or captured images to whenGetFinalImage.
		initPickPicture(PickPictureHelper(this, DealImageConfig()), this)
		attachmentBox.buttonsVisible(photo = true, album = true, localStorage = false, cloudStorage = false)
		approveAdapter = ApprovePersonAdapter(this)
		approveCCAdapter = ApprovePersonAdapter(this)
		attachmentAdapter = ApproveAttachmentAdapter(this).apply {
			addOnclickListener = View.OnClickListener {
				attachmentBox.show()
			}

			// Removing an attachment also deletes the uploaded file on the server
			onDataRemovedListener = object : OnDataRemovedListener<UploadAttachmentBean> {
				override fun onDataRemoved(bean: UploadAttachmentBean, position: Int) {
					UploadHelper.SingletonHolder.INSTANCE.deleteFile(bean.ossId, null)
				}
			}
		}
		rv_approve_attachment.adapter = attachmentAdapter
		rv_approve_attachment.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)

		rv_approve_person.layoutManager = FlexboxLayoutManager(this, FlexDirection.ROW, FlexWrap.WRAP)
		rv_approve_person.adapter = approveAdapter

		rv_approve_person_cc.layoutManager = FlexboxLayoutManager(this, FlexDirection.ROW, FlexWrap.WRAP)
		rv_approve_person_cc.adapter = approveCCAdapter
		// The submit button's isEnabled is set to true only in showData, so it is enabled only
		// after the config arrives; a failure just shows the error text.
		approveModel.getApproveConfig("outwork",
				LiveDataListener(this,
						object : LiveDataListenerCallback<Any?> {
							override fun onSuccess(result: Any?) {
								val approveConfig = result as ApproveConfigBean?

								approveConfig?.let { showData(it) }

							}

							override fun onFail(error: ErrorMsg?) {
								error?.let { showToast(error.msg) }
							}

						}))

		// Clears any left, top, right or bottom drawables on both read-only fields.
		tv_approve_out_time.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
		tv_approve_out_location.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
	}

	private fun showData(approveConfig: ApproveConfigBean) {
		btn_approve_out_submit.isEnabled = true
		tv_approve_out_location.text = attendanceResult.address
		// clockInDate is parsed to a Date and reformatted as "yyyy/MM/dd HH:mm" for display.
		tv_approve_out_time.text = TimeUtils.getTimeWithTimeMillis(TimeUtils.getDataWithTimeStr(attendanceResult.clockInDate).time, "yyyy/MM/dd HH:mm")

		// A null or empty approver list leaves the fixed-approver label hidden and the adapter
		// unchanged; the copy-to list below follows the same rule.
		approveConfig.approvers?.let {

			if (it.isNotEmpty()) {
				tv_config_fixed_approve.visibility = View.VISIBLE
				approveAdapter.replaceAllData(it.map { item ->
					ApprovePersonBean(item.id, item.name, item.avatar)
				})
			}
		}

		approveConfig.copyTos?.let {

			if (it.isNotEmpty()) {
				tv_config_fixed_cc.visibility = View.VISIBLE
				approveCCAdapter.replaceAllData(it.map { item ->
					ApprovePersonBean(item.id, item.name, item.avatar)
				})
			}
		}
	}

	override fun onClick(v: View?) {
		hideSoftKeyboard()
		when (v) {
			btn_approve_out_submit -> {
				val checkResult = checkParams()
				if (checkResult) {
					val params = mutableMapOf<String, String>()
					// The clock-in date is sent as a numeric timestamp string, with the record's
					// address, coordinates and id.
					params["startTime"] = TimeUtils.getTimestampFromDateFormat(attendanceResult.clockInDate).toString()
					// Throws if the record has no address.
					params["address"] = attendanceResult.address!!
					params["longitude"] = attendanceResult.lng
					params["latitude"] = attendanceResult.lat
					params["recordId"] = attendanceResult.id.toString()
					// The reason is trimmed before sending; text of only spaces passes checkParams
					// but is not added here.
					if (et_approve_reason.text.toString().trim().isNotEmpty()) {
						params["reason"] = et_approve_reason.text.toString().trim()
					}
					// Attachments are sent as one JSON array of the uploaded beans, and only when
					// at least one exists.
					if (!attachmentAdapter.mData.isNullOrEmpty()) {
						params["readmeFiles"] = JsonUtil.toJson(attachmentAdapter.mData)
					}
					progressDialog.message = getString(R.string.str_hint_loading)
					// 1 shows the progress dialog, 2 dismisses it
					progressDialog.sendEmptyMessage(1)

					approveModel.submitOut(params,
							LiveDataListener(this, object : LiveDataListenerCallback<Any?> {
								override fun onSuccess(result: Any?) {
									// A null response still closes the screen, but without setting
									// a result.
									val serverResponse = result as ServerResponse<*>?
									progressDialog.sendEmptyMessage(2)
									serverResponse?.let { showToast(it.message) }
									if (serverResponse != null) {
										setResult(Activity.RESULT_OK, Intent().apply {
											// Assumes the response data is a
											// BaseApproveDetailBean; its id goes back to the
											// caller as "approve_id".
											putExtra("approve_id", (serverResponse.data as BaseApproveDetailBean).id)
										})
									}
									finish()
								}

								override fun onFail(error: ErrorMsg?) {
									progressDialog.sendEmptyMessage(2)

									error?.let { showToast(error.msg) }
								}

							}))
				}
			}
		}

	}

	/**
	 * Uses -1 as "no error"; any check that fails stores its message id, which is shown as a toast
	 * and turns the result false.
	 */
	private fun checkParams(): Boolean {
		var resId: Int = -1
		if (et_approve_reason.text.isNullOrEmpty()) {
			resId = R.string.err_approve_invalid_reason
		}
		return if (resId == -1) {
			true
		} else {
			showToast(resId)
			false
		}
	}

	/**
	 * Only the first image is used, and only when its compressed file exists on disk.
	 */
	override fun whenGetFinalImage(imageList: MutableList<FinalImage>?, isOrigin: Boolean) {
		if (!imageList.isNullOrEmpty()) {
			val compressedImageFile = File(imageList[0].compressPath)
			if (compressedImageFile.exists()) {
				progressDialog.message = getString(R.string.str_uploading)
				progressDialog.sendEmptyMessage(1)
				// The FileInfoBean carries name, detected file type and size for the upload task.
				val fileBean = FileInfoBean(compressedImageFile.name, null, FileTypeUtils.getFileType(compressedImageFile.path), compressedImageFile.length())
				fileBean.locPath = imageList[0].compressPath
				fileBean.showType = 0
				val uploadTask = UploadTask(compressedImageFile.name, fileBean, object : IUploadCallback {
					override fun onSuccess(request: ResumableUploadRequest?, result: ResumableUploadResult?) {
						progressDialog.sendEmptyMessage(2)
						// New attachments go in at index 0, so the newest shows first.
						attachmentAdapter.mData.add(0, UploadAttachmentBean(compressedImageFile.name, result!!.objectKey, result.location, compressedImageFile.length()))
						attachmentAdapter.notifyDataSetChanged()
					}

					override fun onProgress(request: ResumableUploadRequest?, currentSize: Long, totalSize: Long) {
						// Example: 512 of 2048 bytes gives 25.0, shown as "(25/100)" after the
						// uploading text.
						val percent = (currentSize * 100).toFloat() / (totalSize * 1f)
						progressDialog.message = "${getString(R.string.str_uploading)}(${percent.roundToInt()}/100)"
					}

					// Both client and service errors show the same network error toast.
					override fun onFail(request: ResumableUploadRequest?, clientException: ClientException?, serviceException: ServiceException?) {
						progressDialog.sendEmptyMessage(2)
						showToast(R.string.err_network)
					}

				})
				UploadHelper.SingletonHolder.INSTANCE.uploadApproveAttachmentFile(uploadTask)
			} else {
				// Sends the dismiss even though nothing was shown for this image.
				progressDialog.sendEmptyMessage(2)
			}
		}
	}
}
