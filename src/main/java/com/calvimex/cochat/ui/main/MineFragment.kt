/*
 * Builds the profile tab, which shows a card with the current member's company, name, avatar and
 * title, and routes row taps to editing, company switching, about, cache cleaning, update checking
 * and settings. showData reads the card from MemberManager, CompanyManager and ContactManager. It
 * runs in initView, when the editor returns under request code 8192, and on every
 * SwitchCompanyEvent. The fragment registers with EventBus in initView and unregisters in
 * onDestroy. Cache cleaning asks for confirmation, then clears Glide's disk cache and deletes the
 * PathUtil root path on a pool thread, and reports back on the UI thread.
 */
package com.calvimex.cochat.ui.main

import android.content.Intent
import android.support.v7.app.AlertDialog
import android.view.View

import com.bumptech.glide.Glide
import com.calvimex.appbase.imageloader.ImageLoadBuilder
import com.calvimex.appbase.imageloader.ImageLoaderUtil
import com.calvimex.appbase.utils.PathUtil
import com.calvimex.appbase.utils.ThreadPoolUtils
import com.calvimex.cochat.base.CBaseFragment
import com.calvimex.cochat.base.event.SwitchCompanyEvent
import com.calvimex.cochat.db.manager.CompanyManager
import com.calvimex.cochat.db.manager.ContactManager
import com.calvimex.cochat.db.manager.MemberManager
import com.calvimex.cochat.ui.login.SwitchCompanyActivity
import com.calvimex.cochat.ui.main.mine.AboutActivity
import com.calvimex.cochat.ui.main.mine.EditUserInfoActivity
import com.calvimex.cochat.ui.main.mine.SettingActivity
import com.smartcloud.cochat.R
import kotlinx.android.synthetic.main.fragment_mine.*

import java.io.File

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MineFragment : CBaseFragment(), View.OnClickListener {
    override fun getLayoutId() = R.layout.fragment_mine


    override fun initView() {

        // Registration lets updateUserInfo receive SwitchCompanyEvent, and it is paired with
        // unRegisterEventBus in onDestroy.
        registerEventBus(this)

        // One listener handles all six rows, and onClick tells them apart by view reference.
        setViewsOnclickListener(this, view_mine, view_switch_company
                , view_about, view_cache_clean,
                view_update, view_setting)

        //初始化我的个人信息
        showData()
    }

    /**
     * Only requestCode is checked, so any result code, cancel included, reloads the card.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // request code used when opening the user info editor
        if (requestCode == 8192) {
            showData()
        }
    }

    override fun onClick(v: View) {
        when (v) {
            view_mine -> {
                startActivityForResult(Intent(context, EditUserInfoActivity::class.java), 8192)
            }
            view_switch_company -> {
                startActivity(Intent(context, SwitchCompanyActivity::class.java))
            }
            view_about -> {
                startActivity(Intent(context, AboutActivity::class.java))
            }
            view_cache_clean -> {
                // context!! throws if the fragment is detached when the row is tapped.
                val builder = AlertDialog.Builder(context!!)
                builder.setTitle(getString(R.string.str_cache_clean))
                builder.setMessage(getString(R.string.str_hint_cache_clean))
                builder.setPositiveButton(getString(R.string.ok), { dialog, which ->
                    val runnable = object : Runnable {
                        override fun run() {
                            // Glide requires clearDiskCache to run off the main thread, which is
                            // why this runs inside a pool task.
                            Glide.get(context!!).clearDiskCache()

                            // This deletes whatever PathUtil reports as the root path for this
                            // context.
                            PathUtil.get().deleteFile(File(PathUtil.get().getRootPath(context)))

                            //需回调到主线程
                            activity?.runOnUiThread {
                                showToast(getString(R.string.str_hint_cache_clean_success))
                            }
                        }
                    }

                    // The dialog closes at once, and the success toast arrives later from the pool
                    // thread's task.
                    ThreadPoolUtils.threadPool.execute(runnable)

                })
                // A null listener makes Cancel simply dismiss the dialog.
                builder.setNegativeButton(getString(R.string.cancel), null)

                builder.create().show()
            }
            // The cast requires the host to be MainActivity, and true is passed straight to its
            // checkUpdate.
            view_update -> {
                (activity as MainActivity).checkUpdate(true)
            }
            view_setting -> {
                startActivity(Intent(context, SettingActivity::class.java))
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Unregistering here pairs with the registerEventBus call in initView.
        unRegisterEventBus(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * 初始化个人信息
     */
    fun showData() {
        // With no logged-in member, the card keeps whatever it already shows.
        val member = MemberManager.currentLoginMember
        member?.let {
            // A fixed fallback label is shown when the company lookup returns null.
            tv_card_company_name.text = CompanyManager.getCompany(it.companyId)?.name
                    ?: "公司"

            tv_card_name.text = it.name

            // The avatar loads with rounded corners, and the default avatar serves both while
            // loading and on error.
            ImageLoaderUtil.getInstance().loadCorners(ImageLoadBuilder().apply {
                context = this@MineFragment.context!!
                imgView = iv_card_avatar
                placeHolder = R.mipmap.ic_default_avatar
                errPlaceHolder = R.mipmap.ic_default_avatar
                loadObj = it.avatar
            })

            // The card background is a fixed resource, passed through the same corner loader.
            ImageLoaderUtil.getInstance().loadCorners(ImageLoadBuilder().apply {
                context = this@MineFragment.context!!
                imgView = mine_user_info_bg_iv
                loadObj = R.mipmap.ic_card_background
            })

            // The title is left blank when no contact matches the member's uid.
            tv_card_title.text = ContactManager.getContact(it.uid)?.title
                    ?: ""
        }
    }

    /**
     * MAIN thread mode runs showData on the main thread whatever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateUserInfo(event: SwitchCompanyEvent) {
        showData()
    }
}
