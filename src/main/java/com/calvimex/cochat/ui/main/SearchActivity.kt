/*
 * Gives a search screen that matches departments, contacts and, in mode 0, chat groups and text
 * messages against what the user types into the search field. Each edit disposes the pending
 * query. After a 500 ms delay it builds a list of SearchBean results on the io scheduler and swaps
 * it into the adapter on the main thread. The shared queryAction field lets only the latest
 * keyword's results reach the list, and it is disposed again in onDestroy. Tapping a result routes
 * by its type code to a profile, a chat, a record list or a department screen.
 */
package com.calvimex.cochat.ui.main

import android.content.Intent
import android.os.Bundle
import com.calvimex.cochat.util.ResourcesFlusher
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView

import com.calvimex.appbase.adapter.SimpleRvAdapter
import com.calvimex.cochat.R.id
import com.calvimex.cochat.adapter.SearchAdapter
import com.calvimex.cochat.base.CBaseActivity
import com.calvimex.cochat.base.chat.ChatMsgManager
import com.calvimex.cochat.bean.SearchBean
import com.calvimex.cochat.bean.SearchRecordBean
import com.calvimex.cochat.db.entity.ChatGroup
import com.calvimex.cochat.db.entity.Contact
import com.calvimex.cochat.db.entity.Department
import com.calvimex.cochat.db.manager.ChatGroupManager
import com.calvimex.cochat.db.manager.ContactManager
import com.calvimex.cochat.db.manager.DepartmentManager
import com.calvimex.cochat.db.manager.MemberManager
import com.calvimex.cochat.ui.chat.ChatRecordListActivity
import com.calvimex.cochat.ui.main.contact.DepartmentActivity
import com.hyphenate.chat.EMMessage
import com.hyphenate.chat.EMTextMessageBody
import com.smartcloud.cochat.R

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.concurrent.TimeUnit

/**
 * 搜索联系人、群聊、聊天记录
 */
class SearchActivity : CBaseActivity() {

    /**
     * Assigned in initView; both the click handler and the text watcher read it, so neither may
     * run before initView.
     */
    lateinit var adapter: SearchAdapter

    /**
     * Handle for the in-flight debounced query. It is replaced on every edit and disposed on the
     * next edit or on destroy, so a search for an older keyword never overwrites newer results.
     */
    var queryAction: Disposable? = null
    /**
     * Read from the "search_mode" extra. 0, the default, adds chat groups and message records; any
     * other value limits results to departments and contacts.
     */
    var searchMode = 0

    /**
     * Cross-fade transition applied once the base class has finished the activity.
     */
    override fun afterFinishAction() {
        overridePendingTransition(R.anim.cross_fade_in, R.anim.cross_fade_out)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_search
    }

    override fun initView(savedInstanceState: Bundle?) {
        searchMode = intent.getIntExtra("search_mode", 0)
        adapter = SearchAdapter(this)
        findViewById<RecyclerView>(id.rv_search).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(id.rv_search).adapter = adapter

        // Type codes match those set when results are built: 0 contact, 1 chat group, 2 message
        // records, 3 department.
        adapter.onItemClickListener = object : SimpleRvAdapter.OnItemClickListener<Any> {
            override fun onClick(view: View, data: Any, pos: Int) {
                val bean = data as SearchBean
                when (bean.type) {
                    // contact
                    0 -> {
                        val friend = bean.data as Contact
                        startActivity(ResourcesFlusher.userInfoIntent(this@SearchActivity, friend.uid))
                    }
                    // chat group
                    1 -> {
                        val chatGroup = bean.data as ChatGroup
                        startActivity(ResourcesFlusher.chatIntent(this@SearchActivity, chatGroup.easemobId, 2))
                    }
                    // chat records
                    2 -> {
                        val searchRecordBean = bean.data as SearchRecordBean
                        // Chat type passed to chatIntent: 2 for a group conversation, 1 otherwise,
                        // the same 2 used for the chat group branch above.
                        val chatType = if (searchRecordBean.isGroup) 2 else 1

                        // Several matching messages open a list of records; exactly one jumps
                        // straight into the chat at that message's id. Record beans are only
                        // created for conversations where at least one message matched, so index 0
                        // exists.
                        if (searchRecordBean.records.size > 1) {
                            val intent = Intent(this@SearchActivity, ChatRecordListActivity::class.java)
                            intent.putExtra("intent_extra_chat_record", searchRecordBean)
                            startActivity(intent)
                        } else {
                            val intent = ResourcesFlusher.chatIntent(this@SearchActivity, searchRecordBean.conversationId, chatType, (searchRecordBean.records[0] as EMMessage).msgId)
                            startActivity(intent)
                        }
                    }
                    // department
                    3 -> {
                        val department = bean.data as Department
                        val intent = Intent(this@SearchActivity, DepartmentActivity::class.java)
                        intent.putExtra("departmentId", department.departmentId)
                        startActivity(intent)
                    }
                }
            }
        }

        // Clearing the text fires afterTextChanged with empty text, which hides this button and
        // empties the list.
        findViewById<ImageView>(id.iv_search_delete).setOnClickListener { findViewById<EditText>(id.et_search).setText("") }
        findViewById<EditText>(id.et_search).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            override fun afterTextChanged(editable: Editable?) {
                // Cancel the previous query first, including when the field becomes empty, so a
                // delayed result cannot repopulate a cleared list.
                queryAction?.dispose()

                if (editable == null || editable.isEmpty()) {
                    findViewById<ImageView>(id.iv_search_delete).visibility = View.GONE
                    adapter.removeAllData()
                    return
                } else {
                    findViewById<ImageView>(id.iv_search_delete).visibility = View.VISIBLE
                }

                // Delaying the single keyword for 500 ms and disposing on each keystroke acts as a
                // debounce: typing "abc" quickly leaves only the search for "abc" to complete.
                queryAction = Observable.just(editable.toString()).delay(500, TimeUnit.MILLISECONDS)
                        .flatMap<ArrayList<SearchBean>>(object : Function<String, Observable<ArrayList<SearchBean>>> {
                            override fun apply(keyWord: String): Observable<ArrayList<SearchBean>> {
                                val resultList = ArrayList<SearchBean>()
                                // Department names match case-sensitively, unlike contact names
                                // below, which ignore case. Departments come first in the result
                                // order, then contacts, groups and records.
                                val departmentList: List<Department> = DepartmentManager.companyDepartments.filter {
                                    it.name.contains(keyWord)
                                }
                                resultList.addAll(departmentList.map {
                                    SearchBean(3, it)
                                })

                                val contactList: List<Contact> = ContactManager.getAllContacts().filter {
                                    it.name.contains(keyWord, true)
                                }
                                resultList.addAll(contactList.map {
                                    SearchBean(0, it)
                                })

                                // Groups and message records are only searched in mode 0.
                                if (searchMode == 0) {
                                    val groupList = ChatGroupManager.getChatGroupByName(editable.toString())
                                    if (groupList.isNotEmpty()) {
                                        resultList.addAll(groupList.map {
                                            SearchBean(1, it)
                                        })
                                    }

                                    // Falls back to -1 when no member is logged in, so messages
                                    // are then kept only if getCompanyId returns -1 for them.
                                    val currentCompanyId = MemberManager.currentLoginMember?.companyId ?: -1L
                                    // Conversations with no messages are skipped before any
                                    // messages are loaded.
                                    val allConversationList = ChatMsgManager.getInstance().loadConversationList().filter {
                                        it.allMsgCount > 0
                                    }
                                    // A conversation is kept if any of its messages belonging to
                                    // the current company contains the keyword.
                                    val filteredByContentConversationList = allConversationList.filter { emConversation ->
                                        val lastMsgId = emConversation.lastMessage.msgId
                                        // Loads up to allMsgCount − 1 messages older than the last
                                        // one from the database so that allMessages covers the
                                        // whole conversation. For example, a conversation of 12
                                        // messages loads 11 older ones alongside the last.
                                        emConversation.loadMoreMsgFromDB(lastMsgId, emConversation.allMsgCount - 1)
                                        val containContentMessageList = emConversation.allMessages.filter {
                                            ResourcesFlusher.getCompanyId(it) == currentCompanyId
                                        }.any {
                                            isEMMessageIncludeKeyword(it, keyWord)
                                        }
                                        containContentMessageList
                                    }

                                    // Repeats the company and keyword filter to collect the
                                    // matching messages themselves. Their count decides in the
                                    // click handler whether a list or the chat opens.
                                    resultList.addAll(filteredByContentConversationList.map { emConversation ->
                                        val recordList = emConversation.allMessages.filter { ResourcesFlusher.getCompanyId(it) == currentCompanyId && isEMMessageIncludeKeyword(it, keyWord) }
                                        SearchBean(2, SearchRecordBean(emConversation.conversationId(), emConversation.isGroup, recordList))
                                    })
                                }

                                // Wrapped so flatMap emits the full list once per keyword.
                                return Observable.just(resultList)
                            }
                        }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext {
                            // Replaces rather than appends, so each completed query shows only its
                            // own results.
                            adapter.replaceAllData(it.toMutableList())
                        }.subscribe({ }, { it.printStackTrace() })
            }
        })
        // Focus the search field on open so typing can start at once.
        findViewById<EditText>(id.et_search).requestFocus()
    }

    /**
     * Only text bodies are searched, case-sensitively; images, voice and other body types never
     * match.
     */
    fun isEMMessageIncludeKeyword(message: EMMessage, keyword: String): Boolean {
        return if (message.body is EMTextMessageBody) {
            (message.body as EMTextMessageBody).message.contains(keyword)
        } else {
            false
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Stops a pending query from updating the adapter after the screen is gone.
        queryAction?.dispose()
    }
}
