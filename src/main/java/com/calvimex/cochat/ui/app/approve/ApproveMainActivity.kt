/*
 * Hosts four approval tabs in one container behind a bottom navigation bar, and switches tabs by
 * hiding and showing fragments that stay alive rather than replacing them. initFragments creates
 * all four fragments and passes each to addFragment, which tags it with its class name, in one
 * transaction that shows only tab 0. Menu selections go to toNextFragment and also set searchMode,
 * which onClick forwards to ApproveSearchActivity. onNewIntent rebuilds every fragment and selects
 * the first tab again.
 */
package com.calvimex.cochat.ui.app.approve

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.BottomNavigationView
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentTransaction
import android.view.MenuItem
import android.view.View
import android.widget.ImageView

import com.calvimex.cochat.base.CBaseActivity
import com.smartcloud.cochat.R
import kotlinx.android.synthetic.main.activity_approve_main.*

class ApproveMainActivity : CBaseActivity(), BottomNavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

    //当前显示的
    var currentTabIndex: Int = 0
    //fragments
    var fragments: Array<Fragment?> = arrayOfNulls<Fragment>(4)
    lateinit var myApproveFragment: MyApproveFragment
    lateinit var mySubmitApproveFragment: MySubmitApproveFragment
    lateinit var newApproveFragment: NewApproveFragment
    lateinit var myApproveCCFragment: MyApproveCCFragment

    //切换或创建Fragment时使用
    var reCreate = false
    // Empty on the new-approval tab, which turns search off; "1", "2" and "3" mark tabs 1 to 3 and
    // are handed to the search screen.
    var searchMode = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_approve_main
    }

    override fun initView(savedInstanceState: Bundle?) {
        initFragments()
        bnv_approve_main.setOnNavigationItemSelectedListener(this)
        bnv_approve_main.setItemIconTintList(null)

    }

    fun initFragments() {
        // While true, addFragment swaps out any fragment already registered under the same tag,
        // such as one left by an earlier call from onNewIntent; it is reset before commit so later
        // tab switches only show and hide.
        reCreate = true
        newApproveFragment = NewApproveFragment()
        fragments[0] = newApproveFragment
        mySubmitApproveFragment = MySubmitApproveFragment()
        fragments[1] = mySubmitApproveFragment
        myApproveFragment = MyApproveFragment()
        fragments[2] = myApproveFragment
        myApproveCCFragment = MyApproveCCFragment()
        fragments[3] = myApproveCCFragment

        val transaction = supportFragmentManager.beginTransaction()
        val size = fragments.size
        for (i in 0 until size) {
            val fragment = fragments[i]
            // Only index 0 is shown and the rest are added hidden; the non-null assertion holds
            // because all four slots were filled just above.
            addFragment(transaction, fragment!!, i == 0)
        }
        reCreate = false
        transaction.commit()
    }

    // Each branch returns true so the bar marks the item as selected, and hides the search icon
    // only on the new-approval tab; an unknown id returns false and changes nothing.
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.getItemId()) {
            R.id.new_approve -> {
                toNextFragment(0)
                val searchImg = findViewById<ImageView>(R.id.iv_approve_search)
                searchImg.visibility = View.GONE
                searchMode = ""
                return true
            }
            R.id.my_submit_approve -> {
                toNextFragment(1)
                val searchImg = findViewById<ImageView>(R.id.iv_approve_search)
                searchImg.visibility = View.VISIBLE
                searchMode = "1"
                return true
            }

            R.id.my_approve -> {
                toNextFragment(2)
                val searchImg = findViewById<ImageView>(R.id.iv_approve_search)
                searchImg.visibility = View.VISIBLE
                searchMode = "2"
                return true
            }
            R.id.my_cc -> {
                toNextFragment(3)
                val searchImg = findViewById<ImageView>(R.id.iv_approve_search)
                searchImg.visibility = View.VISIBLE
                searchMode = "3"
                return true
            }
        }
        return false
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replaces all four fragments by tag with fresh instances and then moves the bar back to
        // the first tab.
        initFragments()
        bnv_approve_main.setSelectedItemId(R.id.new_approve)
    }

    // Opens search only while a tab with a non-empty searchMode is active, so a tap on the
    // new-approval tab does nothing.
    override fun onClick(v: View?) {
        val searchImg = findViewById<ImageView>(R.id.iv_approve_search)
        if (v == searchImg) {
            if (searchMode.isNotEmpty()) {
                val it = Intent(this, ApproveSearchActivity::class.java)
                it.putExtra("approve_search_mode", searchMode)
                startActivity(it)
            }
        }
    }

    /**
     * 切换 Fragment
     */
    fun toNextFragment(targetTabIndex: Int) {
        // Selecting the tab that is already current is a no-op, so no empty transaction is
        // committed.
        if (currentTabIndex != targetTabIndex) {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.hide(fragments[currentTabIndex]!!)
            // With reCreate false, this adds the target only if its tag is not yet in the manager;
            // otherwise it just shows it.
            addFragment(transaction, fragments[targetTabIndex]!!, true)
            transaction.commit()
            currentTabIndex = targetTabIndex
        }
    }

    /**
     * 添加，显示 或 隐藏 fragment
     */
    fun addFragment(transaction: FragmentTransaction, fragment: Fragment, isShow: Boolean) {
        // The class name works as a stable key, so the same tab's fragment can be found again
        // across calls to initFragments and toNextFragment.
        val tag = fragment.javaClass.name
        val fragmentExist = supportFragmentManager.findFragmentByTag(tag)
        if (fragmentExist == null) {
            transaction.add(R.id.main_container_fl, fragment, tag)
        } else {
            if (reCreate) {//重新创建
                // Removal and re-adding happen in one transaction, so the tag then points to the
                // new instance held in fragments.
                transaction.remove(fragmentExist)
                transaction.add(R.id.main_container_fl, fragment, tag)
            }
        }
        if (isShow) {
            transaction.show(fragment)
        } else {
            transaction.hide(fragment)
        }
    }

}
