/*
 * Fragment base whose title setter writes to header_title_text_tv inside rootView and throws when
 * that view is missing.
 */
package com.calvimex.cochat.base

import android.widget.TextView
import com.calvimex.appbase.BaseFragment
import com.smartcloud.cochat.R

abstract class CBaseFragment:BaseFragment() {


    open fun setHeaderTitle(title: String?) {
        rootView.findViewById<TextView>(R.id.header_title_text_tv)!!.text=title
    }
}
