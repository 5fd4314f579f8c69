/*
 * Shows one contact's profile, identified by the "uid" intent extra. It first renders the locally
 * stored contact through loadData, then asks UserModel for fresh details by easemobId. On success
 * it saves those details, reads the contact back from ContactManager and renders again, so
 * loadData runs up to twice and only overwrites the views. Clicking the start-conversation button
 * opens a chat with that contact's easemobId.
 */
package com.calvimex.cochat.ui

import android.os.Bundle
import com.calvimex.cochat.util.ResourcesFlusher
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.calvimex.appbase.imageloader.ImageLoadBuilder
import com.calvimex.appbase.imageloader.ImageLoaderUtil
import com.calvimex.appbase.network.ErrorMsg
import com.calvimex.appbase.network.LiveDataListener
import com.calvimex.appbase.network.LiveDataListenerCallback
import com.calvimex.cochat.R
import com.calvimex.cochat.base.CBaseActivity
import com.calvimex.cochat.bean.EmployeeInfoBean
import com.calvimex.cochat.db.entity.Contact
import com.calvimex.cochat.db.manager.CompanyManager
import com.calvimex.cochat.db.manager.ContactManager
import com.calvimex.cochat.db.manager.DepartmentManager
import com.calvimex.cochat.db.manager.MemberManager
import com.calvimex.cochat.model.UserModel

class UserInfoActivity : CBaseActivity(),View.OnClickListener{

    /**
     * Registered lazily, so the view model is created on its first use in initView.
     */
    val userModel by lazy { registerViewModel(UserModel::class.java) }
    /**
     * Holds the uid from the intent and stays -1 until initView runs; loadData compares it with
     * the logged-in member's uid.
     */
    var contactId = -1L;
    /**
     * Assigned in initView before loadData or onClick read it, and replaced after a successful
     * remote refresh.
     */
    lateinit var contact:Contact

    override fun getLayoutId(): Int {
        return com.smartcloud.cochat.R.layout.activity_user_info
    }
    override fun initView(savedInstanceState: Bundle?) {
        val intent = intent
        if(!intent.hasExtra("uid")){
            finish()
        }
        // getLongExtra yields -1 when the extra has no long value.
        val uid = intent.getLongExtra("uid",-1);
        contactId = uid;
        val contactTmp = ContactManager.getContact(uid)
        // A uid with no local contact closes the screen and returns, so the lateinit contact is
        // never read unset.
        if(contactTmp == null){
            finish()
            return
        }else{
            contact = contactTmp
        }
        loadData(contact)

        // The remote lookup is keyed by easemobId, not uid, and its callback is delivered through
        // a LiveDataListener bound to this activity.
        userModel.getUserInfo(contact.easemobId,LiveDataListener(this,object :LiveDataListenerCallback<Any?>{
            override fun onFail(msg: ErrorMsg?) {
                msg?.let {
                    showToast(it.msg)
                }
            }
            override fun onSuccess(o: Any?) {
                // A null result leaves the first rendering on screen unchanged.
                val employeeInfoBean = o as EmployeeInfoBean?
                employeeInfoBean?.let{
                    ContactManager.saveContactFullInfo(it)
                    // Re-reading from ContactManager makes the second render use the stored,
                    // merged record rather than the raw bean; the !! expects the saved contact to
                    // still exist under the same uid.
                    contact = ContactManager.getContact(contact.uid)!!
                    loadData(contact)
                }
            }
        }));
    }

    fun loadData(contact:Contact){
        // With no logged-in member this is -1, so the conversation button is hidden only when
        // viewing one's own profile.
        val uid = MemberManager.currentLoginMember?.uid?:-1L;
        // No conversation with oneself
        if(contactId == uid){
            val btn_conversation = findViewById<Button>(R.id.view_start_conversation)
            btn_conversation.visibility = View.GONE
        }
        val tv_user_name = findViewById<TextView>(R.id.tv_user_name)
        tv_user_name.text = contact.name
        val tv_user_email = findViewById<TextView>(R.id.tv_user_email)
        tv_user_email.text = contact.email
        // The title row is shown only for a non-empty title; otherwise it keeps its layout
        // default.
        if(!contact.title.isNullOrEmpty()){
            val tv_user_title = findViewById<TextView>(R.id.tv_user_title)
            tv_user_title.text =contact.title
            val tv_user_title_out = findViewById<TextView>(R.id.tv_user_title)
            tv_user_title_out.visibility = View.VISIBLE
        }
        val tv_user_company = findViewById<TextView>(R.id.tv_user_company)
        tv_user_company.text = CompanyManager.getCompany(contact.referCompanyId)?.name?:""
        // Of all company departments listing this uid as a member, only the first match is shown;
        // with none, the department text is left as it was.
        val departments = DepartmentManager.companyDepartments.filter {
            it.members.contains(contact.uid)
        }
        if(departments.isNotEmpty()) {
            val tv_user_department = findViewById<TextView>(R.id.tv_user_department)
            tv_user_department.text = departments[0].name
        }
        ImageLoaderUtil.getInstance().loadCorners(ImageLoadBuilder().apply {
            context = this@UserInfoActivity
            imgView = findViewById(R.id.iv_user_avatar)
            loadObj = contact.avatar
        })
    }

    override fun onClick(v: View) {
        // The clicked view is matched by looking the button up again by id.
        if(v == findViewById<Button>(R.id.view_start_conversation)){
            startActivity(ResourcesFlusher.chatIntent(this, contact.easemobId, 1));
        }
    }
}
