/*
 * Lists departments and contacts in one RecyclerView, choosing what each row shows from
 * SelectContactBean.type. A type of 1 treats data as a Contact and shows its name with a rounded
 * avatar. A type of 3 treats data as a Department and shows its name with a fixed department icon,
 * loaded without corners. Any other type binds nothing.
 */
package com.calvimex.cochat.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.calvimex.appbase.adapter.BaseRvViewHolder
import com.calvimex.appbase.adapter.SimpleRvAdapter
import com.calvimex.appbase.imageloader.GlideImageLoaderStrategy
import com.calvimex.appbase.imageloader.ImageLoadBuilder
import com.calvimex.appbase.imageloader.ImageLoaderUtil
import com.calvimex.cochat.bean.SelectContactBean
import com.calvimex.cochat.db.entity.Contact
import com.calvimex.cochat.db.entity.Department
import com.smartcloud.cochat.R

/**
 * Description: 部门联系人列表适配器
 */
class DepartmentAdapter(context: Context) : SimpleRvAdapter<SelectContactBean>(context) {

    /**
     * All rows inflate item_contact, whatever the viewType.
     */
    override fun onCreateViewHolder(
        p0: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return ViewHolder(getRootView(p0, R.layout.item_contact))
    }

    /**
     * The nested class cannot reach the adapter, so the image loaders take view.context.
     */
    class ViewHolder(view: View) : BaseRvViewHolder<Any>(view) {
        val contactName = findView<TextView>(R.id.tv_contact_name)
        val contactAvatar = findView<ImageView>(R.id.iv_contact_avatar)

        override fun bindData(bean: Any, position: Int) {
            bean as SelectContactBean
            when (bean.type) {
                1 -> {
                    // The cast throws if a type-1 bean does not carry a Contact.
                    val contact = bean.data as Contact
                    contactName.text = contact.name
                    ImageLoaderUtil.getInstance().loadCorners(
                        ImageLoadBuilder().apply {
                            context = view.context
                            loadObj = contact.avatar
                            imgView = contactAvatar
                        })
                }
                3 -> {
                    // The cast throws if a type-3 bean does not carry a Department.
                    val department = bean.data as Department
                    contactName.text = department.name
                    val instance = ImageLoaderUtil.getInstance()
                    val builder = ImageLoadBuilder().apply {
                        context = view.context
                        loadObj = R.mipmap.ic_department
                        imgView = contactAvatar
                    }
                    // 不带圆角加载部门图标
                    val mStrategy: GlideImageLoaderStrategy = instance.mStrategy
                    mStrategy.load(builder, mStrategy.setPlaceholderAndOver(builder, mStrategy.requestOptions))
                }
            }
        }
    }
}
