/*
 * Lets the user pick contacts and chat groups from a list, then either forwards a message carried
 * in the launching intent to each pick or returns the picks to the caller. initView reads the
 * intent extras and wires listeners for row taps, select-all, name filtering and the letter index
 * bar. It then builds the list from ChatGroupManager and ContactManager, pre-selects locked
 * members, drops excluded ones and hands the list to the adapter. The adapter's dataList holds the
 * visible rows and rawData the source used to restore them. Selection lives on each bean's
 * isSelected flag, and updateSelectHint refreshes the save button's count after every selection
 * change.
 */
package com.calvimex.cochat.ui.main

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView

import com.calvimex.appbase.adapter.SimpleRvAdapter
import com.calvimex.appbase.utils.JsonUtil
import com.calvimex.chatbase.bean.FileInfoBean
import com.calvimex.chatbase.bean.LocationBean
import com.calvimex.chatbase.bean.ShareCloudStorageBean
import com.calvimex.chatbase.bean.ShareFileObj
import com.calvimex.chatbase.bean.forwardMsgBean.MsgForwardBean
import com.calvimex.cochat.adapter.SelectContactAdapter
import com.calvimex.cochat.base.CBaseActivity
import com.calvimex.cochat.base.chat.ChatMsgManager
import com.calvimex.cochat.bean.SelectContactBean
import com.calvimex.cochat.bean.SelectContactResultBean
import com.calvimex.cochat.db.entity.ChatGroup
import com.calvimex.cochat.db.entity.Contact
import com.calvimex.cochat.db.entity.Department
import com.calvimex.cochat.db.manager.ChatGroupManager
import com.calvimex.cochat.db.manager.ContactManager
import com.calvimex.cochat.ui.view.SlideBar
import com.hyphenate.chat.EMMessage
import com.smartcloud.cochat.R
import kotlinx.android.synthetic.main.activity_select_contact.*

class SelectContactActivity : CBaseActivity() {
    // Assigned first in initView because every listener set up below captures it.
    private lateinit var adapter: SelectContactAdapter
    // When false, chat groups are not loaded into the list. It defaults to true when the extra is
    // absent.
    private var isIncludeGroup = true
    // 1 forwards the message to each pick and closes, and 2 returns the picks as the activity
    // result. Any other value makes the save button do nothing.
    private var transmit_msg_or_select_contacts = 0
    // Chooses the branch that builds the forwarded message. Codes come in pairs sharing one
    // branch. An unmatched code sends nothing but still finishes and shows the toast.
    private var transmit_msg_type = 0

    //初始化已有成员，这些成员不能被勾选也不能被取消勾选
    private lateinit var notNullMember: List<Long>
    //初始化需要屏蔽的成员
    private lateinit var excludeMember: List<Long>

    // Layout inflated by the base activity.
    override fun getLayoutId() = R.layout.activity_select_contact

    override fun initView(savedInstanceState: Bundle?) {
        isIncludeGroup = intent.getBooleanExtra("mode_include_group", true)
        // A missing extra becomes an empty list, so later contains checks need no null handling.
        notNullMember = if (intent.getLongArrayExtra("not_null_member") != null)
            intent.getLongArrayExtra("not_null_member").toList() else emptyList()
        excludeMember = if (intent.getLongArrayExtra("exclude_member") != null)
            intent.getLongArrayExtra("exclude_member").toList() else emptyList()
        transmit_msg_or_select_contacts = intent.getIntExtra("transmit_msg_or_select_contacts", 0)//聊天转发或选联系人
        transmit_msg_type = intent.getIntExtra("intent_extra_transmit_msg_type",0)

        // Created before the listeners below, which all reference it.
        adapter = SelectContactAdapter(this)
        adapter.onItemClickListener = object : SimpleRvAdapter.OnItemClickListener<Any> {
            override fun onClick(item: View, data: Any, position: Int) {
                val bean = data as SelectContactBean
                // Taps on locked members change neither the checkbox nor the bean, but the hint is
                // still refreshed.
                if (!notNullMember.contains(bean.dataId)) {
                    val cb = item.findViewById<CheckBox>(R.id.cb_select_contact)
                    // Toggles the row's checkbox in place and copies the result to the bean, so
                    // the bean stays the record of selection without rebinding the list.
                    cb.isChecked = !cb.isChecked
                    bean.isSelected = cb.isChecked
                }
                updateSelectHint()
            }
        }
        //跳转
        findViewById<TextView>(R.id.btn_save).setOnClickListener {
            // An empty selection makes the button do nothing.
            if (adapter.selectContacts.isNotEmpty()) {
                // Type 1 is read as a Contact. Any other type is read as a ChatGroup, and its id,
                // name and easemobId fill the result bean.
                val contacts =
                    adapter.selectContacts.map { member ->
                        if (member.type == 1) {
                            val contact = member.data as Contact
                            SelectContactResultBean(member.type, contact.uid, contact.name, contact.easemobId)
                        } else {
                            val chatGroup = member.data as ChatGroup
                            SelectContactResultBean(member.type, chatGroup.groupId, chatGroup.name, chatGroup.easemobId)
                        }
                    }
                // Dispatches on the mode read from the intent in initView.
                when(transmit_msg_or_select_contacts){
                    //跳转到发送即时消息
                    1 -> {
                        // A separate message is built for every target, because each EMMessage is
                        // addressed to one easemobId.
                        contacts.forEach { contactsBean->
                            if (contactsBean.type==3){//过滤部门
                                return@forEach
                            }
                            // For example, type 5 takes the location branch, which sends the
                            // location string resource as the preview text rather than the
                            // address.
                            when(transmit_msg_type){
                                // The same string extra is both the message body and the display
                                // text passed on.
                                1, 2 -> {//文本消息
                                    val msg = intent.getStringExtra("intent_extra_transmit_msg")
                                    ChatMsgManager.SingletonHolder.INSTANCE.transmitMsgAndRefresh(
                                        EMMessage.createTxtSendMessage(msg,
                                        contactsBean.easemobId),msg,contactsBean.name,contactsBean.type)
                                }
                                5, 6 -> {//位置
                                    val locationBean = intent.getParcelableExtra<LocationBean>("intent_extra_transmit_msg")
                                    ChatMsgManager.SingletonHolder.INSTANCE.transmitMsgAndRefresh(
                                        EMMessage.createLocationSendMessage(
                                        locationBean.latitude,
                                        locationBean.longitude,
                                        locationBean.address,
                                        contactsBean.easemobId),
                                        ChatMsgManager.SingletonHolder.INSTANCE.getString(R.string.location),contactsBean.name,contactsBean.type)
                                }
                                // Same as plain text, except targets get nothing when the string
                                // is null or empty.
                                9, 10 -> {
                                    val msg = intent.getStringExtra("intent_extra_transmit_msg")
                                    if (!msg.isNullOrEmpty()){
                                        ChatMsgManager.SingletonHolder.INSTANCE.transmitMsgAndRefresh(
                                            EMMessage.createTxtSendMessage(msg, contactsBean.easemobId),
                                            msg,contactsBean.name,contactsBean.type)
                                    }
                                }
                                // The body is only the label from getFileMsgShowType. The
                                // FileInfoBean travels as JSON of a ShareFileObj in the
                                // "shareFile" attribute.
                                3, 4, 7, 8, 17, 18 -> {//文件
                                    val fileInfo = intent.getParcelableExtra<FileInfoBean>("intent_extra_transmit_msg")
                                    val msg = ChatMsgManager.SingletonHolder.INSTANCE.getFileMsgShowType(fileInfo.showType)
                                    val txtSendMessage = EMMessage.createTxtSendMessage(msg, contactsBean.easemobId)
                                    val shareFileObj = ShareFileObj()
                                    shareFileObj.fileInfo = fileInfo
                                    txtSendMessage.setAttribute(
                                        "shareFile",
                                        JsonUtil.toJson(shareFileObj)
                                    )
                                    ChatMsgManager.SingletonHolder.INSTANCE.transmitMsgAndRefresh(txtSendMessage,msg,contactsBean.name,contactsBean.type)
                                }
                                // The body is a fixed localized string, and the shared item is
                                // serialized whole into the "shareCloudStorageFile" attribute.
                                11, 12 -> {//云盘分享
                                    val shareCloudStorage =
                                        intent.getParcelableExtra<ShareCloudStorageBean>("intent_extra_transmit_msg")
                                    val txtSendMessage = EMMessage.createTxtSendMessage(ChatMsgManager.SingletonHolder.INSTANCE.getString(R.string.msg_cloud_storage_share), contactsBean.easemobId)
                                    val js = JsonUtil.toJson(shareCloudStorage)
                                    txtSendMessage.setAttribute(
                                        "shareCloudStorageFile", js
                                    )
                                    ChatMsgManager.SingletonHolder.INSTANCE.transmitMsgAndRefresh(txtSendMessage,ChatMsgManager.SingletonHolder.INSTANCE.getString(R.string.msg_cloud_storage_share),contactsBean.name,contactsBean.type)
                                }
                                // No EMMessage is built here. The MsgForwardBean and target
                                // details go straight to transmitMsgForward.
                                27, 28 -> {//转发
                                    val message = intent.getParcelableExtra<MsgForwardBean>("intent_extra_transmit_msg")
                                    ChatMsgManager.SingletonHolder.INSTANCE.transmitMsgForward(message,contactsBean.type,contactsBean.easemobId,contactsBean.name)
                                }
                            }
                        }
                        // Runs once after the loop, and the toast appears whatever the number of
                        // messages actually sent.
                        finish()
                        showToast(getString(R.string.str_message_forward_send))
                    }
                    //返回所选联系人
                    2 -> {
                        // This local intent shadows the activity's launching intent inside this
                        // branch.
                        val intent = Intent()
                        intent.putParcelableArrayListExtra(
                            "intent_extra_select_member",
                            ArrayList(contacts)
                        )
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    }
                }
            }
        }

        val cbAll = findViewById<CheckBox>(R.id.cb_select_all_contact)
        // Only rows in dataList change, so with a filter active just the visible rows are selected
        // or cleared, and locked rows keep their state.
        cbAll.setOnCheckedChangeListener { buttonView, isChecked ->
            for (item in adapter.dataList) {
                if (!notNullMember.contains(item.dataId)) {
                    item.isSelected = isChecked
                }
            }
            // Beans were changed without touching views, so a full rebind is needed to redraw the
            // checkboxes.
            adapter.notifyDataSetChanged()
            updateSelectHint()
        }

        val et = findViewById<EditText>(R.id.et_select_filter)
        et.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // A null Editable is treated as an empty query.
                val query = s?.toString() ?: ""
                if (query.isEmpty()) {
                    // Clearing the query restores the list from rawData.
                    adapter.replaceAllData(adapter.rawData)
                } else {
                    val filterList = ArrayList<SelectContactBean>()
                    for (item in adapter.rawData) {
                        val bean = item as SelectContactBean
                        // Unknown types get "", which never contains a non-empty query, so such
                        // rows are hidden whenever a filter is active.
                        val name = when (bean.type) {
                            1 -> (bean.data as Contact).name
                            2 -> (bean.data as ChatGroup).name
                            3 -> (bean.data as Department).name
                            else -> ""
                        }

                        // Case-sensitive substring match: "An" matches "Ann" but "an" does not.
                        if (name.contains(query)) {
                            filterList.add(bean)
                        }
                    }
                    // Only dataList is rewritten here, while rawData stays the source read above
                    // when the query is cleared.
                    with(adapter) {
                        dataList.clear()
                        dataList.addAll(filterList)
                        notifyDataSetChanged()
                    }

                }
            }

            // Required by TextWatcher; filtering happens only in afterTextChanged.
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

        })

        val slideBar = findViewById<SlideBar>(R.id.sb_contact)
        // Highlight style for the letter under the finger.
        slideBar.setChooseStyle(SlideBar.STYLE.RECT)

        slideBar.setOnTouchLetterChangeListener(object : SlideBar.OnTouchLetterChangeListener {
            override fun onTouchLetterChange(isTouched: Boolean, selectedLetter: String) {
                // While touched, the chosen letter is shown in an overlay and the list scrolls to
                // it. Releasing hides the overlay.
                if (isTouched) {
                    val indexView = findViewById<TextView>(R.id.tv_contact_index)
                    indexView.visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_contact_index).text = selectedLetter
                    // Guard so an empty or fully filtered list skips the search.
                    if (adapter.dataList.isNotEmpty()) {
                        // 第一个拼音首字母匹配的联系人
                        val index = adapter.dataList.indexOfFirst { indexL ->
                            val selectContactBean = indexL as SelectContactBean
                            // Only contacts can match. Touching "B" finds the first Contact whose
                            // firstPinyin is "B", searched in the currently visible rows.
                            selectContactBean.type == 1 && (selectContactBean.data as Contact).firstPinyin == selectedLetter
                        }
                        // With no match (-1) the list stays where it is.
                        if (index != -1) {
                            val layoutManager = rv_contact_select.layoutManager as LinearLayoutManager
                            // Offset 0 places the matched row at the top of the view.
                            layoutManager.scrollToPositionWithOffset(index, 0)
                        }
                    }

                } else {
                    val indexView = findViewById<TextView>(R.id.tv_contact_index)
                    indexView.visibility = View.GONE
                }
            }
        })


        rv_contact_select.apply {
            layoutManager = LinearLayoutManager(this@SelectContactActivity)
            // Qualified because inside apply the bare name adapter refers to the RecyclerView's
            // own property.
            adapter = this@SelectContactActivity.adapter
        }

        val list = ArrayList<SelectContactBean>()

        // When present and non-empty, only contacts with these ids are offered. Otherwise all
        // contacts are loaded.
        val arrayExtra = intent.getLongArrayExtra("member")
        // Groups are added before contacts, so they appear at the top of the list.
        if (isIncludeGroup) {
            val groups = ChatGroupManager.getUserChatGroups().map { SelectContactBean(2, it.groupId, it) }
            list.addAll(groups)
        }
        if (arrayExtra != null && arrayExtra.isNotEmpty()) {
            val contacts = ContactManager.getContacts(arrayExtra.toMutableList())
            val newList = contacts.map { SelectContactBean(1, it.uid, it) }
            list.addAll(newList)
        } else {
            val newList = ContactManager.getAllContacts().map { SelectContactBean(1, it.uid, it) }
            list.addAll(newList)
        }
        // Locked members are pre-selected before exclusion, so an id present in both lists is
        // simply removed.
        if (notNullMember.isNotEmpty()) {
            list.forEach {
                if (notNullMember.contains(it.dataId)) it.isSelected = true
            }
        }
        if (excludeMember.isNotEmpty()) {
            list.removeAll { excludeMember.contains(it.dataId) }
        }

        // The hint is updated after loading so the initial count includes the pre-selected
        // members.
        adapter.replaceAllData(list)
        updateSelectHint()
    }



    // Shows the confirm text alone when nothing is selected, or followed by the count, e.g. three
    // picks give the confirm text plus "(3)".
    fun updateSelectHint() {
        findViewById<TextView>(R.id.btn_save).text =
            if (adapter.selectContacts.isEmpty()) getString(R.string.confirm)
            else StringBuilder().append(getString(R.string.confirm)).append('(').append(adapter.selectContacts.size)
                .append(')').toString()
    }
}
