/*
 * Base fragment that inflates getLayoutId into rootView, calls initView once the activity exists,
 * and ties its ViewModels' requests to its class name. registerViewModel files each ViewModel
 * under that name with RequestManager, and onDestroy cancels everything filed under it.
 */
package com.calvimex.appbase

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.calvimex.appbase.network.BaseViewModel
import com.calvimex.appbase.network.RequestManager
import org.greenrobot.eventbus.EventBus

abstract class BaseFragment : Fragment() {

    lateinit var rootView: View

    abstract fun getLayoutId(): Int

    abstract fun initView()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment adds the returned view to container itself;
        // reading the lateinit rootView before this runs throws.
        rootView = inflater.inflate(getLayoutId(), container, false)
        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onCreateView, so initView can already use rootView.
        initView()
    }

    fun registerEventBus(subscriber: Any) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber)
        }
    }

    fun unRegisterEventBus(subscriber: Any) {
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber)
        }
    }

    fun <T : BaseViewModel> registerViewModel(modelClass: Class<T>): T {
        // The class name is the tag, so every instance of this fragment class shares one
        // RequestManager entry.
        return ViewModelProviders.of(this).get(modelClass).setRequestCancelTag(javaClass.name)
    }

    fun setViewsOnclickListener(listener: View.OnClickListener, vararg views: View) {
        for (tv in views) {
            tv.setOnClickListener(listener)
        }
    }

    fun showToast(resId: Int) {
        showToast(getString(resId))
    }

    fun showToast(content: String) {
        Toast.makeText(context, content, Toast.LENGTH_SHORT).show()
    }

    override fun onDestroy() {
        super.onDestroy()
        RequestManager.cancelAllRequest(javaClass.name)
    }
}
