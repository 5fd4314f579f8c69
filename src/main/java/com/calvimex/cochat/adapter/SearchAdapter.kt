/*
 * Renders one RecyclerView list that mixes contact, group, chat-record and department search hits.
 * getItemViewType passes each SearchBean's type through. onCreateViewHolder turns that type into a
 * layout, and ViewHolder.bindData casts data.data to the class that type implies. bindData also
 * reads the neighbouring entries of mData to decide on section headers and footers. Group avatars
 * are built from up to nine contact avatars with the combinebitmap Builder, and all other avatars
 * go through ImageLoaderUtil.loadCorners. The type codes 0 contact, 1 group, 2 record and 3
 * department must agree between onCreateViewHolder and bindData.
 */
package com.calvimex.cochat.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.calvimex.appbase.adapter.BaseRvViewHolder
import com.calvimex.appbase.adapter.SimpleRvAdapter
import com.calvimex.appbase.imageloader.ImageLoadBuilder
import com.calvimex.appbase.imageloader.ImageLoaderUtil
import com.calvimex.cochat.bean.SearchBean
import com.calvimex.cochat.bean.SearchRecordBean
import com.calvimex.cochat.db.entity.ChatGroup
import com.calvimex.cochat.db.entity.Contact
import com.calvimex.cochat.db.entity.Department
import com.calvimex.cochat.db.manager.AppManager
import com.calvimex.cochat.db.manager.ChatGroupManager
import com.calvimex.cochat.db.manager.ContactManager
import com.hyphenate.chat.EMMessage
import com.hyphenate.chat.EMTextMessageBody
import com.othershe.combinebitmap.helper.Builder
import com.othershe.combinebitmap.layout.WechatLayoutManager
import com.smartcloud.cochat.R

class SearchAdapter(context: Context) :
    SimpleRvAdapter<SearchBean>(context) {

    /**
     * The bean's own type code is the view type, so RecyclerView only recycles a holder into a row
     * of the same kind.
     */
    override fun getItemViewType(position: Int): Int {
        return mData[position].type
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Type 0, and any code not listed here, falls through to the contact layout.
        val layout = when (viewType) {
            1 -> R.layout.item_search_group
            2 -> R.layout.item_search_record
            3 -> R.layout.item_search_depart
            else -> R.layout.item_search_contact
        }
        return ViewHolder(getRootView(viewGroup, layout))
    }

    /**
     * One holder class serves all four layouts, so every layout must contain the ids that its
     * bindData branch touches.
     */
    inner class ViewHolder(view: View) : BaseRvViewHolder<Any>(view) {
        val searchHeader = findView<View>(R.id.view_contact_header)
        val searchFooter = findView<View>(R.id.view_contact_footer)
        val searchName = findView<TextView>(R.id.tv_search_name)
        val searchValue = findView<TextView>(R.id.tv_search_value)
        val searchAvatar = findView<ImageView>(R.id.iv_search_avatar)

        override fun bindData(obj: Any, position: Int) {
            // Each item is expected to be a SearchBean, and anything else fails this cast.
            val data = obj as SearchBean
            // The header shows on the first row of each run of equal types. For example, types
            // [0,0,1] show headers at positions 0 and 2. Headers and footers only separate
            // sections when mData is already grouped by type.
            val headerVis = if (position == 0 || mData[position - 1].type != data.type) {
                VISIBLE
            } else {
                GONE
            }
            searchHeader.visibility = headerVis
            // The size check comes first so that position + 1 is never read past the end. With
            // types [0,0,1], footers show at positions 1 and 2.
            val footerVis = if (position == mData.size - 1 || mData[position + 1].type != data.type) {
                VISIBLE
            } else {
                GONE
            }
            searchFooter.visibility = footerVis
            when (data.type) {
                0 -> {
                    val contact = data.data as Contact
                    searchName.text = contact.name
                    // Both branches set the visibility, so a recycled holder never keeps the state
                    // left over from an earlier row.
                    if (!contact.title.isNullOrEmpty()) {
                        searchValue.visibility = VISIBLE
                        searchValue.text = contact.title
                    } else {
                        searchValue.visibility = GONE
                    }
                    ImageLoaderUtil.getInstance().loadCorners(ImageLoadBuilder().apply {
                        context = this@SearchAdapter.context
                        imgView = searchAvatar
                        loadObj = contact.avatar
                    })
                }

                1 -> {
                    val group = data.data as ChatGroup
                    searchName.text = group.name
                    // The order of checks is: member avatars if the group has members, otherwise
                    // every contact's avatar for a type-2 group, otherwise the department icon.
                    if (!group.members.isNullOrEmpty()) {
                        // combined avatar of up to 9 group members
                        val urls = ContactManager.getContacts(group.members).map {
                            it.avatar
                        }.filter {
                            !it.isNullOrEmpty()
                        }.take(9).toTypedArray()
                        Builder(this@SearchAdapter.context).apply {
                            layoutManager = WechatLayoutManager()
                            setSize(47)
                            setGap(2)
                            // The gaps between the tiles are painted with the bg_theme colour.
                            gapColor = ContextCompat.getColor(this@SearchAdapter.context, R.color.bg_theme)
                            setUrls(*urls)
                            imageView = searchAvatar
                        }.build()
                    } else if (group.type == 2) {
                        val urls = ContactManager.getAllContacts().map {
                            it.avatar
                        }.filter {
                            !it.isNullOrEmpty()
                        }.take(9).toTypedArray()
                        Builder(this@SearchAdapter.context).apply {
                            layoutManager = WechatLayoutManager()
                            setSize(47)
                            setGap(2)
                            gapColor = ContextCompat.getColor(this@SearchAdapter.context, R.color.bg_theme)
                            setUrls(*urls)
                            imageView = searchAvatar
                        }.build()
                    } else {
                        ImageLoaderUtil.getInstance().loadCorners(ImageLoadBuilder().apply {
                            context = this@SearchAdapter.context
                            imgView = searchAvatar
                            loadObj = R.mipmap.ic_department
                        })
                    }
                }
                2 -> {
                    // Each record bean holds the matching messages of one conversation.
                    val record = data.data as SearchRecordBean

                    if (record.isGroup) {
                        // A group missing from ChatGroupManager shows an empty name, the launcher
                        // icon and the record value for this row.
                        val group = ChatGroupManager.getChatGroup(record.conversationId)
                        if (group != null) {
                            searchName.text = group.name
                            // Unlike the type-1 branch, this one checks type 2 before members. A
                            // type-2 group with members therefore shows all contacts' avatars
                            // here, but its members' avatars in group results.
                            if (group.type == 2) {
                                val urls = ContactManager.getAllContacts().map {
                                    it.avatar
                                }.filter {
                                    !it.isNullOrEmpty()
                                }.take(9).toTypedArray()
                                Builder(this@SearchAdapter.context).apply {
                                    layoutManager = WechatLayoutManager()
                                    setSize(47)
                                    setGap(2)
                                    gapColor = ContextCompat.getColor(this@SearchAdapter.context, R.color.bg_theme)
                                    setUrls(*urls)
                                    imageView = searchAvatar
                                }.build()
                            } else if (!group.members.isNullOrEmpty()) {
                                val urls = ContactManager.getContacts(group.members).map {
                                    it.avatar
                                }.filter {
                                    !it.isNullOrEmpty()
                                }.take(9).toTypedArray()
                                Builder(this@SearchAdapter.context).apply {
                                    layoutManager = WechatLayoutManager()
                                    setSize(47)
                                    setGap(2)
                                    gapColor = ContextCompat.getColor(this@SearchAdapter.context, R.color.bg_theme)
                                    setUrls(*urls)
                                    imageView = searchAvatar
                                }.build()
                            } else {
                                ImageLoaderUtil.getInstance().loadCorners(ImageLoadBuilder().apply {
                                    context = this@SearchAdapter.context
                                    imgView = searchAvatar
                                    loadObj = R.mipmap.ic_department
                                })
                            }
                        } else {
                            searchName.text = ""
                            ImageLoaderUtil.getInstance().loadCorners(ImageLoadBuilder().apply {
                                context = this@SearchAdapter.context
                                imgView = searchAvatar
                                loadObj = R.mipmap.ic_launcher
                            })
                        }
                        // When more than one message matches, the row shows a count formatted from
                        // str_format_record_number. For example, three hits pass 3 into the
                        // string. With exactly one hit, the row shows that message's text, which
                        // needs a non-empty records list whose first entry is an EMMessage with a
                        // text body.
                        searchValue.text = if (record.records.size > 1) {
                            context.getString(R.string.str_format_record_number, record.records.size)
                        } else {
                            ((record.records[0] as EMMessage).body as EMTextMessageBody).message
                        }
                    } else {
                        // A conversation id that starts with "sysa_" is handled as an app
                        // conversation and looked up in AppManager. Any other id is looked up as a
                        // contact.
                        val loadUrl = if (record.conversationId.startsWith("sysa_")) {
                            //应用
                            val app = AppManager.getAppData(record.conversationId)
                            searchName.text = app?.appName ?: "应用"
                            // The logo is picked in this order: appMessageLogo, then appLogo, then
                            // the launcher icon when the app or both logos are missing. The name
                            // falls back to the fixed label.
                            app?.appMessageLogo ?: app?.appLogo ?: R.mipmap.ic_launcher
                        } else {
                            //联系人
                            val contact = ContactManager.getContact(record.conversationId)
                            searchName.text = contact?.name ?: "联系人"
                            // Both branches yield loadUrl as either an avatar value or a drawable
                            // resource id, and loadCorners receives whichever one comes out.
                            contact?.avatar ?: R.mipmap.ic_launcher
                        }
                        ImageLoaderUtil.getInstance().loadCorners(ImageLoadBuilder().apply {
                            context = this@SearchAdapter.context
                            imgView = searchAvatar
                            loadObj = loadUrl
                        })

                        // This uses the same count-or-text rule as the group branch, with the same
                        // need for a non-empty list of text messages.
                        searchValue.text = if (record.records.size > 1) {
                            context.getString(R.string.str_format_record_number, record.records.size)
                        } else {
                            ((record.records[0] as EMMessage).body as EMTextMessageBody).message
                        }
                    }

                }
                3 -> {
                    val depart = data.data as Department
                    searchName.text = depart.name
                    // Department rows show only the name. The avatar view is not set here, so the
                    // department layout decides its image.
                    searchValue.visibility = GONE
                }
                else -> {
                }
            }
        }
    }
}
