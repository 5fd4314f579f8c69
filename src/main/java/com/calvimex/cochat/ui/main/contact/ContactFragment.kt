/*
 * Shows a contact list in a RecyclerView: the current company's top-level departments, followed by
 * contacts who belong to no department. initView registers for EventBus events, builds the adapter
 * with click routing by row type, fills it, then sets up the divider, search clicks and the letter
 * side bar. A SwitchCompanyEvent rebuilds the list, and onDestroy unregisters from the bus. Row
 * type 10 marks a department and 11 a contact, both for clicks and for the letter jump.
 */
package com.calvimex.cochat.ui.main.contact

import android.content.Intent
import android.support.v4.content.ContextCompat
import com.calvimex.cochat.util.ResourcesFlusher
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.calvimex.appbase.view.DividerLine2
import com.calvimex.cochat.adapter.ContactAdapter
import com.calvimex.cochat.base.CBaseFragment
import com.calvimex.cochat.base.event.SwitchCompanyEvent
import com.calvimex.cochat.bean.ContactViewBean
import com.calvimex.cochat.db.entity.Contact
import com.calvimex.cochat.db.entity.Department
import com.calvimex.cochat.db.manager.ContactManager
import com.calvimex.cochat.db.manager.DepartmentManager
import com.calvimex.cochat.ui.view.SlideBar
import com.smartcloud.cochat.R
import java.math.BigDecimal
import kotlinx.android.synthetic.main.fragment_contact.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ContactFragment : CBaseFragment(), View.OnClickListener {

    lateinit var adapter: ContactAdapter

    override fun getLayoutId(): Int = R.layout.fragment_contact

    override fun initView() {
        // This registration is paired with unRegisterEventBus in onDestroy, so events stop
        // reaching the fragment once it is destroyed.
        registerEventBus(this)

        adapter = ContactAdapter(context)
        adapter.setOnItemClickListener { _, data, _ ->
            val viewBean = data as ContactViewBean
            // Rows of any other type do nothing. The casts rely on updateAdapterData always
            // wrapping a Department with type 10 and a Contact with type 11.
            when (viewBean.type) {
                // contact item
                11 -> {
                    startActivity(ResourcesFlusher.userInfoIntent(context, (viewBean.data as Contact).uid))
                }
                // department item
                10 -> {
                    val intent = Intent(context, DepartmentActivity::class.java)
                    intent.putExtra("departmentId", (viewBean.data as Department).departmentId)
                    startActivity(intent)
                }
            }
        }

        // The adapter is filled before it is attached to rv_contact, so the list already has data
        // when it first appears.
        updateAdapterData()

        rv_contact.layoutManager = LinearLayoutManager(context)
        rv_contact.addItemDecoration(DividerLine2().apply {
            paint.color = ContextCompat.getColor(context!!, R.color.color_dddddd)
            // dp values converted to px, rounded up
            size = BigDecimal((context!!.resources.displayMetrics.density * 0.1f).toDouble())
                .setScale(0, BigDecimal.ROUND_UP).toInt()
            // For example, density 2.75 gives 178.75, which rounds up to 179 px. The size above is
            // 0.275, which rounds up to 1 px, so any positive density gives a line at least 1 px
            // thick.
            horizontalMarginLeft = BigDecimal((context!!.resources.displayMetrics.density * 65f).toDouble())
                .setScale(0, BigDecimal.ROUND_UP).toInt()
        })
        rv_contact.adapter = adapter

        setViewsOnclickListener(this,
            chat_msg_more_iv, view_search)

        sb_contact.setChooseStyle(SlideBar.STYLE.RECT)
        sb_contact.setOnTouchLetterChangeListener(object : SlideBar.OnTouchLetterChangeListener {
            override fun onTouchLetterChange(touch: Boolean, s: String?) {
                if (touch) {
                    tv_contact_index.visibility = View.VISIBLE
                    tv_contact_index.setText(s)
                    // This finds the first contact row whose firstPinyin equals the touched
                    // letter. Department rows are skipped. If no contact matches, the list does
                    // not move. An offset of 0 puts the match at the top.
                    if (adapter.dataList.isNotEmpty()) {
                        val position = adapter.dataList.indexOfFirst {
                            it.type == 11
                                    && (it.data as Contact).firstPinyin == s
                        }
                        if (position != -1)
                            (rv_contact.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, 0)
                    }
                } else {
                    // The letter overlay is hidden as soon as the touch ends.
                    tv_contact_index.visibility = View.GONE
                }
            }
        })
    }

    override fun onClick(v: View?) {
        when(v) {
            // Both views open the same search intent with argument 1.
            chat_msg_more_iv -> startActivity(ResourcesFlusher.searchIntent(context, 1))
            view_search -> startActivity(ResourcesFlusher.searchIntent(context, 1))
        }
    }

    /**
     * MAIN delivery is needed because the handler replaces adapter data, which must happen on the
     * UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onContactUpdate(event: SwitchCompanyEvent) {
        updateAdapterData()
    }

    /**
     * Rebuilds the whole list on each call, with departments before contacts. The letter jump
     * depends on contact rows coming after all department rows.
     */
    fun updateAdapterData() {
        val contactViewBeanList = arrayListOf<ContactViewBean>()

        // top-level departments of the current company
        val companyDepartments = DepartmentManager.companyDepartments
        val departmentList = mutableListOf<Department>()
        companyDepartments.forEach {
            val department = it as Department
            // A parentDepartment of 0L marks a top-level department. Child departments are reached
            // by opening DepartmentActivity with the departmentId extra.
            if (department.parentDepartment == 0L) {
                departmentList.add(department)
            }
        }

        val departList = ArrayList<ContactViewBean>(departmentList.size)
        departmentList.forEach {
            departList.add(ContactViewBean(10, it))
        }
        contactViewBeanList.addAll(departList)

        // contacts that belong to no department
        val contacts = ContactManager.getAllContactsSorted()
        val contactList = mutableListOf<Contact>()
        contacts.forEach {
            val contact = it as Contact
            // This is one lookup per contact. Any contact with at least one department is left out
            // of this list.
            val contactDepartment = DepartmentManager.getContactDepartments(contact.uid)
            if (contactDepartment.isEmpty()) {
                contactList.add(contact)
            }
        }

        val contactBeanList = ArrayList<ContactViewBean>(contactList.size)
        contactList.forEach {
            contactBeanList.add(ContactViewBean(11, it))
        }
        contactViewBeanList.addAll(contactBeanList)

        // This replaces every row. If both lists are empty, the adapter ends up empty.
        adapter.replaceAllData(contactViewBeanList)
    }

    override fun onDestroy() {
        super.onDestroy()
        unRegisterEventBus(this)
    }
}
