/*
 * Shows the about screen. initView puts a version label on screen and registers the activity as
 * click listener on the privacy and agreement labels. onClick turns each tap into an intent from
 * ResourcesFlusher.webIntent, which gets a fixed page address and a localized title, and then
 * starts that intent.
 */
package com.calvimex.cochat.ui.main.mine

import android.os.Bundle
import com.calvimex.cochat.util.ResourcesFlusher
import android.view.View
import android.widget.TextView

import com.calvimex.cochat.base.CBaseActivity
import com.smartcloud.cochat.R

/**
 * Desc   : 关于我们
 */
class AboutActivity : CBaseActivity(), View.OnClickListener {

    override fun initView(savedInstanceState: Bundle?) {
        val tvVersionName = findViewById<TextView>(R.id.tv_version_name)
        // The version shown is a fixed literal, not read from the package info.
        tvVersionName.text = "1.1.0"

        val tvUrlPrivacy = findViewById<TextView>(R.id.tv_url_privacy)
        tvUrlPrivacy.setOnClickListener(this)

        val tvUrlAgreement = findViewById<TextView>(R.id.tv_url_agreement)
        tvUrlAgreement.setOnClickListener(this)

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_about
    }

    override fun onClick(v: View?) {
        // v is nullable; a null view or any id other than the two labels falls through the when
        // and does nothing.
        when (v?.id) {
            R.id.tv_url_privacy -> {
                val intent = ResourcesFlusher.webIntent(
                    this,
                    "http://docs.example/Agreement/userPrivacy/index.html",
                    getString(R.string.str_privacy)
                )
                startActivity(intent)
            }
            R.id.tv_url_agreement -> {
                val intent = ResourcesFlusher.webIntent(
                    this,
                    "http://docs.example/Agreement/userAgreement/index.html",
                    getString(R.string.str_agreement)
                )
                startActivity(intent)
            }
        }
    }


}
