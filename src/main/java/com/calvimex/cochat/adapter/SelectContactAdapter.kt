/*
 * Backs a RecyclerView list of SelectContactBean rows of three kinds, type 1 contact, 2 chat group
 * and 3 department, all drawn with one row layout. replaceAllData orders the incoming list before
 * handing it to the base adapter, and each ViewHolder reads mData, including the row before it, to
 * decide whether to show a pinyin letter header. A group row builds a grid avatar from up to nine
 * member avatars, saves it to disk and stores its path on the ChatGroup. Later binds reuse that
 * saved file while the member count and avatar set still match.
 */
package com.calvimex.cochat.adapter

import android.content.Context
import android.graphics.Bitmap
import android.support.v4.content.ContextCompat
import com.calvimex.cochat.util.ResourcesFlusher
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import com.calvimex.appbase.adapter.BaseRvViewHolder
import com.calvimex.appbase.adapter.SimpleRvAdapter
import com.calvimex.appbase.imageloader.ImageLoadBuilder
import com.calvimex.appbase.imageloader.ImageLoaderUtil
import com.calvimex.appbase.utils.PathUtil
import com.calvimex.cochat.bean.SelectContactBean
import com.calvimex.cochat.db.entity.ChatGroup
import com.calvimex.cochat.db.entity.Contact
import com.calvimex.cochat.db.entity.Department
import com.calvimex.cochat.db.manager.ChatGroupManager
import com.calvimex.cochat.db.manager.ContactManager
import com.othershe.combinebitmap.helper.Builder
import com.othershe.combinebitmap.layout.WechatLayoutManager
import com.othershe.combinebitmap.listener.OnProgressListener
import com.smartcloud.cochat.R

/**
 * 选择联系人适配器
 */

class SelectContactAdapter(context: Context, var showSelect: Boolean) :
    SimpleRvAdapter<SelectContactBean>(context) {

    /**
     * 是否显示描述
     */
    var showDesc = false

    /**
     * 原始数据
     */
    var rawData: List<SelectContactBean> = emptyList()


    /**
     * Builds the adapter with checkboxes shown.
     */
    constructor(context: Context) : this(context, true)

    /**
     * The bean's type is returned as the view type, but onCreateViewHolder ignores it, so every
     * kind of row uses the same layout.
     */
    override fun getItemViewType(position: Int): Int {
        return mData[position].type
    }

    /**
     * Builds a new list on each read, keeping the order of mData and every bean whose isSelected
     * flag is set.
     */
    val selectContacts: List<SelectContactBean> get() {
        val selectList = mutableListOf<SelectContactBean>()
        mData.forEach {
            if (it.isSelected) {
                selectList.add(it)
            }
        }
        return selectList
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return ViewHolder(getRootView(parent, R.layout.item_contact_select))
    }

    /**
     * Contacts are sorted and placed after the other kinds so that rows sharing a pinyin initial
     * sit together, which the header logic in bindData depends on.
     */
    override fun replaceAllData(newData: List<SelectContactBean>?) {
        if (!newData.isNullOrEmpty()) {
            var list = newData.toMutableList()

            //联系人按照名字拼音排序，Department和ChatGroup保持原有顺序
            var contactList =
                list.filter { it.type == 1 }
                    .sortedBy { (it.data as Contact).allPinyin }
            // Drops the unsorted contacts and appends the sorted copy, so contacts now sit at the
            // end in pinyin order.
            list.removeAll { it.type == 1 }
            list.addAll(contactList)
            // sortedByDescending is stable, so this groups departments, then chat groups, then
            // contacts while keeping each group's existing order, including the pinyin order just
            // set.
            if (list.size > 1) {
                //按类型倒序 3 -> 2 -> 1
                list = list.sortedByDescending { it.type }.toMutableList()
            }

            rawData = list
            super.replaceAllData(list)
        } else {
            // A null list is stored as an empty rawData, but null is still what reaches the base
            // adapter; an empty list is stored and passed on as it is.
            rawData = if (newData == null) {
                emptyList()
            } else {
                newData
            }
            super.replaceAllData(newData)
        }
    }

    inner class ViewHolder(
        itemView: View
    ) : BaseRvViewHolder<Any>(itemView) {
        val cb_check: CheckBox = findView(R.id.cb_select_contact)
        val tv_contact_pinyin: TextView = findView(R.id.tv_contact_pinyin)
        val tv_contact_desc: TextView = findView(R.id.tv_contact_desc)

        override fun bindData(data: Any, pos: Int) {
            val selectData = data as SelectContactBean

            // Set on every bind because holders are recycled, so a hidden checkbox must be hidden
            // again explicitly.
            cb_check.visibility = if (showSelect) View.VISIBLE else View.GONE
            if (showSelect) {
                cb_check.isChecked = selectData.isSelected

                // Passes touches on the checkbox to the row and returns the row's result, so when
                // the row consumes the event the checkbox does not handle it itself.
                cb_check.setOnTouchListener { _, event ->
                    itemView.onTouchEvent(event)
                }
            }

            // The description applies to all three row kinds.
            if (showDesc) {
                tv_contact_desc.visibility = View.VISIBLE
                tv_contact_desc.text = selectData.desc
            } else {
                tv_contact_desc.visibility = View.GONE
            }

            // Each branch casts data to the class that its type number implies; a bean whose data
            // does not match would throw here.
            when (selectData.type) {
                1 -> {
                    val contact = selectData.data as Contact
                    findView<TextView>(R.id.tv_contact_name).text = contact.name
                    val tv_contact_title = findView<TextView>(R.id.tv_contact_title)
                    if (!contact.title.isNullOrEmpty()) {
                        tv_contact_title.text = contact.title
                        tv_contact_title.visibility = View.VISIBLE
                    } else {
                        tv_contact_title.visibility = View.GONE
                    }

                    ImageLoaderUtil.getInstance().loadCorners(ImageLoadBuilder().apply {
                        context = this@SelectContactAdapter.context
                        imgView = findView(R.id.iv_contact_avatar)
                        loadObj = contact.avatar
                    })

                    // A header shows when the previous row is not a contact or when its first
                    // pinyin differs. For example, a previous "B" and a current "C" show "C"; a
                    // previous "Z" and a current "1" show "#"; a previous "1" and a current "2"
                    // hide the header, so "#" appears once above the first non-letter contact.
                    if (pos > 0 && mData[pos - 1].type == 1) {
                        val preContact = mData[pos - 1].data as Contact
                        if (contact.firstPinyin == preContact.firstPinyin) {
                            tv_contact_pinyin.visibility = View.GONE
                        } else {
                            val needShow = when {
                                !contact.firstPinyin.isNullOrEmpty() &&
                                        (contact.firstPinyin.first().isUpperCase() ||
                                                contact.firstPinyin.first().isLowerCase()) -> {
                                    tv_contact_pinyin.text = contact.firstPinyin
                                    true
                                }
                                // Reached only when the current initial is not a letter; "#" marks
                                // the switch from letter initials to other ones.
                                !contact.firstPinyin.isNullOrEmpty() &&
                                        !preContact.firstPinyin.isNullOrEmpty() &&
                                        (preContact.firstPinyin[0].isUpperCase() ||
                                                preContact.firstPinyin[0].isLowerCase()) -> {
                                    tv_contact_pinyin.text = "#"
                                    true
                                }
                                else -> false
                            }
                            if (needShow) {
                                tv_contact_pinyin.visibility = View.VISIBLE
                            } else {
                                tv_contact_pinyin.visibility = View.GONE
                            }
                        }
                    } else {
                        // The first row, or a contact after a group or department, always shows
                        // its initial as given.
                        tv_contact_pinyin.text = contact.firstPinyin
                        tv_contact_pinyin.visibility = View.VISIBLE
                    }
                }
                2 -> {
                    val chatGroup = selectData.data as ChatGroup
                    // A group whose type is 2 takes every contact as its members; any other group
                    // uses its own member list.
                    var chatGroupContacts = if (chatGroup.type == 2) {
                        ContactManager.getAllContacts()
                    } else {
                        ChatGroupManager.getChatGroupContacts(chatGroup.groupId)
                    }

                    findView<TextView>(R.id.tv_contact_name).text = chatGroup.name

                    if (chatGroupContacts.isNotEmpty()) {

                        val iv_contact_avatar = findView<ImageView>(R.id.iv_contact_avatar)

                        //群组头像九宫格拼图
                        val groupAvatarComb = mutableListOf<String>()
                        //用于生成群头像的拼接字符串，用来判断联系人是否发生变化
                        val groupAvatarStr = StringBuilder()
                        //取有头像的群成员并构建群组头像拼图所需的字符串
                        for (contact in chatGroupContacts) {
                            // Stops at nine collected avatars, the most that the grid image holds.
                            if (groupAvatarComb.size >= 9) break

                            // Skips blank avatars and any avatar path ending in that fixed suffix,
                            // so these feed neither the grid nor the key.
                            if (!TextUtils.isEmpty(contact.avatar))
                                if (!contact.avatar.endsWith("/test/timg.jpeg")) {
                                    groupAvatarStr.append(contact.avatar)
                                    groupAvatarComb.add(contact.avatar)
                                }
                        }

                        if (groupAvatarComb.isEmpty()) {
                            //如果没有群成员头像，则加载默认群组头像
                            ImageLoaderUtil.getInstance().loadImageCorners(
                                context,
                                iv_contact_avatar,
                                R.mipmap.ic_department
                            )
                        } else {
                            // The cache key is "/" plus the total member count, "_" and the hash
                            // of the joined avatar paths, for example "/5_12345" for five members.
                            // A change in the count or in the chosen avatars gives a new key.
                            var templateStr = groupAvatarStr.toString()
                            val oldAvatarStr = "${templateStr.hashCode()}"
                            val oldAvatar =
                                "/${chatGroupContacts.size}" + "_" + oldAvatarStr
                            val oldAvatarPath = chatGroup.avatar
                            // The substring keeps its leading "/", so a saved path ending in
                            // "/5_12345.jpg" gives "/5_12345.jpg". The startsWith check below then
                            // matches it against the key "/5_12345".
                            var oldReqCode: String? =
                                if (oldAvatarPath != null && oldAvatarPath.contains(("/"))) {
                                    oldAvatarPath.substring(oldAvatarPath.lastIndexOf("/"))
                                } else {
                                    null
                                }

                            // A matching saved file is loaded directly, so the grid is not rebuilt
                            // on every bind.
                            if (oldReqCode != null && oldReqCode.startsWith(oldAvatar)) {
                                ImageLoaderUtil.getInstance().loadCorners(
                                    ImageLoadBuilder().apply {
                                        context = this@SelectContactAdapter.context
                                        imgView = iv_contact_avatar
                                        loadObj = oldAvatarPath!!
                                        placeHolder = R.mipmap.ic_department
                                        errPlaceHolder = R.mipmap.ic_department
                                    }
                                )
                            } else {
                                // Combines the collected avatar URLs into one grid bitmap of size
                                // 47 with 2-unit gaps in the theme background colour, then shows
                                // it in the avatar view.
                                Builder(context)
                                    .setLayoutManager(WechatLayoutManager())
                                    .setSize(47)
                                    .setGap(2)
                                    .setGapColor(
                                        ContextCompat.getColor(
                                            context,
                                            R.color.bg_theme
                                        )
                                    )
                                    .setUrls(*groupAvatarComb.toTypedArray())
                                    .setProgressListener(object : OnProgressListener {
                                        override fun onStart() {
                                        }

                                        // Names the file after the cache key, then stores that
                                        // path on the group and persists it. The next bind with
                                        // the same members then takes the cached branch above.
                                        override fun onComplete(bitmap: Bitmap) {
                                            //保存图片
                                            val avatarPath = PathUtil.get().getGroupAvatarPath(
                                                this@SelectContactAdapter.context
                                            ) + oldAvatar + ".jpg"

                                            chatGroup.avatar = avatarPath
                                            ResourcesFlusher.saveBitmap(bitmap, avatarPath)
                                            ChatGroupManager.update(chatGroup)
                                        }
                                    })
                                    .setImageView(iv_contact_avatar)
                                    .build()
                            }
                        }
                    } else {
                        // A group with no members at all gets the launcher foreground icon instead
                        // of the department icon.
                        ImageLoaderUtil.getInstance().loadCorners(
                            ImageLoadBuilder().apply {
                                context = this@SelectContactAdapter.context
                                imgView = findView(R.id.iv_contact_avatar)
                                loadObj = R.mipmap.ic_launcher_foreground
                            }
                        )
                    }
                }
                // Department rows set only the name and a fixed icon; the title and pinyin views
                // are left as they are.
                3 -> {
                    val department = selectData.data as Department
                    findView<TextView>(R.id.tv_contact_name).text = department.name
                    ImageLoaderUtil.getInstance().loadCorners(
                        ImageLoadBuilder().apply {
                            context = this@SelectContactAdapter.context
                            imgView = findView(R.id.iv_contact_avatar)
                            loadObj = R.mipmap.ic_launcher_round
                        }
                    )
                }
            }
        }
    }

}
