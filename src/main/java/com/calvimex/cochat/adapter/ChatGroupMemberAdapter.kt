/*
 * Shows group members as selectable rows, with an optional description line and an initial-letter
 * header above contact rows. replaceAllData reorders incoming rows: it sorts contacts (type 1,
 * carrying a Contact) by allPinyin, moves the contact whose uid equals adminId to the front, then
 * orders all rows by type, highest first. bindData then reads the neighbouring row in mData to
 * decide whether to show a header. The header can be a letter, "#", or the admin label.
 * showSelect, showDesc and adminId are read during binding and sorting. adminId must therefore be
 * set before replaceAllData.
 */
package com.calvimex.cochat.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.calvimex.appbase.adapter.BaseRvViewHolder
import com.calvimex.appbase.adapter.SimpleRvAdapter
import com.calvimex.appbase.imageloader.ImageLoadBuilder
import com.calvimex.appbase.imageloader.ImageLoaderUtil
import com.calvimex.cochat.bean.SelectContactBean
import com.calvimex.cochat.db.entity.Contact
import com.smartcloud.cochat.R

class ChatGroupMemberAdapter(context: Context) : SimpleRvAdapter<SelectContactBean>(context) {
  /**
   * Turning selection off clears isSelected on every row, so getSelectContacts returns an empty
   * list. The setter then redraws every row.
   */
  var showSelect: Boolean = true
    set(value) {
      field = value
      if (!value){
        mData.forEach { it.isSelected = false }
      }
      notifyDataSetChanged()
    }

  /**
   * Only read when a row is bound, and its setter does not refresh the list.
   */
  var showDesc = false

  override fun getItemViewType(position: Int): Int {
    // The row type is reported to RecyclerView, but onCreateViewHolder inflates the same layout
    // for every type.
    return mData[position].type
  }

  /**
   * Compared with Contact.uid both when sorting and when binding headers.
   */
  var adminId = -1L

  fun getSelectContacts(): List<SelectContactBean> {
    return mData.filter { it.isSelected }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    val view = getRootView(parent, R.layout.item_contact_select)
    return ViewHolder(view)
  }

  override fun replaceAllData(dataList: List<SelectContactBean>?) {
    if (dataList.isNullOrEmpty()) {
      super.replaceAllData(dataList)
      return
    }
    val datas = dataList!!.toMutableList().apply {
      // Every type-1 row must carry a Contact, otherwise these casts throw ClassCastException.
      val contactDatas = filter { it.type == 1 }.sortedBy { (it.data as Contact).allPinyin }.toMutableList()
      removeAll { it.type == 1 }
      val adminContactData = contactDatas.firstOrNull {it ->
        val uid = (it.data as Contact).uid
        uid != null && uid == adminId
      }
      // The admin row is moved ahead of the pinyin order, so it lands first among the contacts.
      adminContactData?.let { contactDatas.remove(it);contactDatas.add(0,it) }
      addAll(contactDatas)
      if (size > 1) {
        // sortByDescending is stable, so the contacts keep their admin-first pinyin order. For
        // example, types [1,1,2,0] become [2,1,1,0].
        sortByDescending { it.type }
      }
    }
    super.replaceAllData(datas)
  }

  inner class ViewHolder(view: View) : BaseRvViewHolder<Any>(view) {
    private val cb_check: CheckBox = findView(R.id.cb_select_contact)
    private val tv_contact_pinyin: TextView = findView(R.id.tv_contact_pinyin)
    private val tv_contact_desc: TextView = findView(R.id.tv_contact_desc)

    override fun bindData(data: Any?, position: Int) {
      val contactBean = data as SelectContactBean

      // Visibility is set again on every bind because row views are reused.
      cb_check.visibility = if (showSelect) View.VISIBLE else View.GONE
      if (showSelect) {
        cb_check.isChecked = contactBean.isSelected
        // 将CheckBox的触摸事件交给itemView处理
        cb_check.setOnTouchListener { _, event -> itemView.onTouchEvent(event) }
      }

      if (showDesc){
        tv_contact_desc.visibility = View.VISIBLE
        tv_contact_desc.text = contactBean.desc
      }else{
        tv_contact_desc.visibility = View.GONE
      }

      // Name, title, avatar and header are filled only for contact rows.
      if (contactBean.type == 1) {
        val contact = contactBean.data as Contact
        findView<TextView>(R.id.tv_contact_name).text = contact.name
        findView<TextView>(R.id.tv_contact_title).run {
          if (contact.title.isNullOrEmpty()) {
            visibility = View.GONE
          } else {
            text = contact.title
            visibility = View.VISIBLE
          }
        }
        ImageLoaderUtil.getInstance().loadCorners(ImageLoadBuilder().apply {
          this.context = this@ChatGroupMemberAdapter.context
          imgView = findView<ImageView>(R.id.iv_contact_avatar)
          loadObj = contact.avatar
        })
        // An initial header shows only where a contact's firstPinyin differs from the previous
        // contact's, or where the previous row shows the admin label.
        if (position > 0) {
          // A contact that directly follows a non-contact row always gets a header.
          if (mData[position - 1].type == 1) {
            val preContact = mData[position - 1].data as Contact
            // The header is hidden when the initial matches the previous row. The exception is
            // position 1 after an admin at position 0, because that row shows the admin label
            // instead of a letter.
            if (contact.firstPinyin == preContact.firstPinyin && !(position == 1 && preContact.uid != null && preContact.uid == adminId)) {
              tv_contact_pinyin.visibility = View.GONE
            } else {
              if (!contact.firstPinyin.isNullOrEmpty() && (contact.firstPinyin!!.first().isUpperCase() || contact.firstPinyin!!.first().isLowerCase())) {
                tv_contact_pinyin.text = contact.firstPinyin
                tv_contact_pinyin.visibility = View.VISIBLE
              } else if (!contact.firstPinyin.isNullOrEmpty() && !preContact.firstPinyin.isNullOrEmpty() && (preContact.firstPinyin!![0].isUpperCase() || preContact.firstPinyin!![0].isLowerCase())) {
                // The first row with a non-letter initial after a letter group shows "#". For
                // example, previous "Z" and current "1" gives "#", while a following "2" hides its
                // header.
                tv_contact_pinyin.text = "#"
                tv_contact_pinyin.visibility = View.VISIBLE
              } else {
                tv_contact_pinyin.visibility = View.GONE
              }
            }
          } else {
            tv_contact_pinyin.text = contact.firstPinyin
            tv_contact_pinyin.visibility = View.VISIBLE
          }
        } else {
          // The first contact at position 0 shows the admin label in place of its letter if it is
          // the admin.
          if (contact.uid != null && contact.uid == adminId){
            tv_contact_pinyin.text = context.getString(R.string.str_group_admin)
          }else{
            tv_contact_pinyin.text = contact.firstPinyin
          }
          tv_contact_pinyin.visibility = View.VISIBLE
        }
      }
    }
  }
}
