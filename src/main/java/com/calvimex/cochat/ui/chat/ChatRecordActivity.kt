/*
 * Searches the message history of one conversation and lists the matches, opening the chat at a
 * tapped message. prepareOnCreate reads the conversation id and type from the intent, finishing
 * early if either is missing or invalid, and then loads the EMConversation. initView sets up the
 * list, the search box and the clear button. Each text change cancels the previous search and
 * starts a new one. That search runs on an IO thread: it loads any messages not yet in memory,
 * attaches contact names and avatars, filters by company and keyword, and replaces the adapter
 * data on the main thread.
 */
package com.calvimex.cochat.ui.chat

import android.os.Bundle
import android.support.v4.content.ContextCompat
import com.calvimex.cochat.util.ResourcesFlusher
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import com.calvimex.appbase.adapter.SimpleRvAdapter
import com.calvimex.appbase.view.DividerLine
import com.calvimex.chatbase.bean.ChatInfoObj
import com.calvimex.cochat.adapter.ChatRecordAdapter
import com.calvimex.cochat.base.CBaseActivity
import com.calvimex.cochat.base.chat.ChatMsgManager
import com.calvimex.cochat.db.entity.Contact
import com.calvimex.cochat.db.entity.Member
import com.calvimex.cochat.db.manager.ContactManager
import com.calvimex.cochat.db.manager.MemberManager
import com.hyphenate.chat.EMConversation
import com.smartcloud.cochat.R

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.math.BigDecimal

import kotlinx.android.synthetic.main.activity_chat_record.*

class ChatRecordActivity : CBaseActivity() {

    override fun prepareOnCreate() {
        intent.apply {
            // Both extras are required; if either is absent the activity finishes without setting
            // conversation.
            if (hasExtra("easeMobAccount") && hasExtra("chatType")) {
                easemobId = getStringExtra("easeMobAccount")
                // The default of -1 makes a missing or non-int extra fail the check below.
                chatType = getIntExtra("chatType", -1)
                if (easemobId.isEmpty() || chatType == -1) {
                    finish()
                    // Because apply is inline, this return leaves prepareOnCreate itself, so the
                    // conversation lookup is skipped.
                    return
                }
            } else {
                finish()
                return
            }
        }
        conversation = ChatMsgManager.getInstance().getEMConversation(easemobId, chatType)
    }

    // Read the first time the search filter runs, which is on the IO thread. When it is null, a
    // message passes only if getCompanyId also returns null.
    val member: Member? by lazy {
        MemberManager.currentLoginMember
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_chat_record
    }

    override fun initView(savedInstanceState: Bundle?) {
        adapter = ChatRecordAdapter(this)
        rv_chat_record.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // The divider is 5dp rounded up to whole pixels; at density 2.625 that is 13.125, which
        // becomes 14.
        rv_chat_record.addItemDecoration(DividerLine().apply {
            paint.color = ContextCompat.getColor(this@ChatRecordActivity, R.color.bg_theme)
            // 5dp converted to px, rounded up
            size = BigDecimal((5f * this@ChatRecordActivity.resources.displayMetrics.density).toDouble())
                .setScale(0, BigDecimal.ROUND_UP).toInt()
        })
        rv_chat_record.adapter = adapter
        adapter.onItemClickListener = object : SimpleRvAdapter.OnItemClickListener<Any?> {
            override fun onClick(view: View?, item: Any?, pos: Int) {
                item as ChatInfoObj
                // Opens the chat for this conversation and passes the message id along with it.
                startActivity(ResourcesFlusher.chatIntent(this@ChatRecordActivity, easemobId, chatType, item.eMMessage.msgId))
            }

        }
        et_chat_record_search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(msg: Editable?) {
                // An empty box clears the results and hides the clear button instead of running a
                // search.
                if (msg?.length == 0) {
                    adapter.removeAllData()
                    btn_chat_record_delete.visibility = View.GONE
                } else {
                    btn_chat_record_delete.visibility = View.VISIBLE
                    val searchString = msg.toString()
                    // Cancelling the previous search keeps an older, slower result from
                    // overwriting newer matches.
                    searchAction?.dispose()
                    adapter.keyword = searchString
                    // allMessages is read here on the calling thread; only the work below runs on
                    // the IO scheduler.
                    searchAction = Observable.just(conversation.allMessages)
                        .doOnNext {
                            // Load the messages not yet in memory before searching
                            if (it.size > 0 && conversation.allMsgCount > conversation.allMessages.size) {
                                // The first in-memory message is the anchor for loading the rest.
                                // With 120 messages in total and 20 in memory, 100 are loaded and
                                // appended after the 20. The size > 0 check guards the it[0]
                                // access.
                                val msgs = conversation.loadMoreMsgFromDB(it[0].msgId, conversation.allMsgCount - conversation.allMessages.size)
                                it.addAll(msgs)
                            }
                        }
                        .flatMap {
                            it.map { msg ->
                                val chatInfo = ChatInfoObj(msg)
                                // Matches the sender id to a contact; senders with no match keep
                                // no nickname or avatar.
                                val contact = contacts.find {
                                    it.easemobId == msg.from
                                }
                                if (contact != null) {
                                    chatInfo.nickName = contact.name
                                    chatInfo.avatarUrl = contact.avatar
                                }
                                chatInfo.showMsgTime = true
                                chatInfo.showNickname = true
                                chatInfo
                            }
                                .filter {
                                    // Matching is case-sensitive, so "Hi" does not match "hi
                                    // there". Messages from another company, or with null or empty
                                    // text, are dropped.
                                    member?.companyId == ResourcesFlusher.getCompanyId(it.eMMessage) && it.msgText != null && it.msgText.isNotEmpty() && it.msgText.contains(searchString, ignoreCase = false)
                                }
                                .let {
                                    // Wraps the filtered list as a single emission, so the adapter
                                    // receives one list per search.
                                    Observable.just(it)
                                }
                        }
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext {
                            // Runs on the main thread because of observeOn above.
                            adapter.replaceAllData(it)
                        }
                        .subscribe({}, { it.printStackTrace() })
                }
            }

            override fun beforeTextChanged(msg: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(msg: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

        })
        et_chat_record_search.setOnEditorActionListener(object :TextView.OnEditorActionListener{
            override fun onEditorAction(p0: TextView?, p1: Int, p2: KeyEvent?): Boolean {
                if (p1== EditorInfo.IME_ACTION_SEARCH){
                    hideSoftKeyboard()
                }
                // Every editor action is reported as handled; only the search action also hides
                // the keyboard.
                return true
            }

        })
        btn_chat_record_delete.setOnClickListener {
            // Clearing the text fires afterTextChanged with an empty value, which empties the list
            // and hides this button.
            et_chat_record_search.setText("")
            adapter.keyword = ""
        }
        // Loaded after the text watcher is registered; the search reads this field only when a
        // search runs.
        contacts = ContactManager.getAllContacts()
    }

    lateinit var conversation: EMConversation

    lateinit var adapter: ChatRecordAdapter
    lateinit var contacts: List<Contact>
    // Holds the running search so that the next keystroke or onDestroy can cancel it.
    var searchAction: Disposable? = null
    // -1 marks an unset type and causes prepareOnCreate to finish the activity.
    var chatType = -1
    lateinit var easemobId: String

    override fun onDestroy() {
        // Disposing stops a pending search from updating the adapter after the activity is
        // destroyed.
        searchAction?.dispose()
        super.onDestroy()
    }
}
