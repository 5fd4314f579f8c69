/*
 * Shows a web page whose url, and optionally a header title, arrive as intent extras, and finishes
 * at once when the url extra is empty. initView configures the WebView and installs two clients
 * before loading the url: one decides which links stay in the view, and the other drives the
 * progress bar and header title. onDestroy tears the WebView down before the base class finishes
 * destroying the activity.
 */
package com.calvimex.cochat.ui.web

import android.annotation.TargetApi
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.calvimex.cochat.R.id
import com.calvimex.cochat.base.CBaseActivity
import com.smartcloud.cochat.R

import kotlinx.android.synthetic.main.activity_web.*

/**
 * Web 界面
 * @extends CBaseActivity
 */
class WebViewActivity : CBaseActivity() {

    // Assigned only when the url extra is non-empty; on the finish path it stays unset, and
    // reading it would throw.
    lateinit var url: String

    override fun getLayoutId() = R.layout.activity_web

    override fun initView(savedInstanceState: Bundle?) {
        if (TextUtils.isEmpty(intent.getStringExtra("intent_extra_web_url"))) {
            finish()
        } else {
            url = intent.getStringExtra("intent_extra_web_url")
            if (!TextUtils.isEmpty(intent.getStringExtra("intent_extra_web_title"))) {
                setHeaderTitle(intent.getStringExtra("intent_extra_web_title"))
            }
            // 这里给设置缓存模式
            wv_content.settings.cacheMode = WebSettings.LOAD_NO_CACHE
            wv_content.settings.blockNetworkImage = false

            // Mixed-content settings exist only from API 21; compatibility mode lets an https page
            // load some http resources.
            if (Build.VERSION.SDK_INT >= 21) {
                wv_content.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            }

            wv_content.webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    // Each time a page finishes loading, this runs a script in it that passes
                    // document.title to jsApp.setTitle.
                    findViewById<WebView>(id.wv_content).loadUrl("javascript:jsApp.setTitle(document.title)")
                }

                override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                    super.onReceivedError(view, errorCode, description, failingUrl)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    }
                }

                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                    if (url == null) return false
                    try {
                        // Returning false keeps these schemes in the view; since "https" also
                        // starts with "http", the first test already covers it.
                        if (url.startsWith("http") || url.startsWith("https") || url.startsWith("ftp")) {
                            return false
                        }
                        // Any other scheme, such as a tel: link, is handed to whichever app
                        // handles ACTION_VIEW; if none does, startActivity throws, and returning
                        // true from the catch stops the WebView from loading it anyway.
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        startActivity(intent)
                        return true
                    } catch (e: Exception) {
                        e.printStackTrace()
                        return true;
                    }
                }

                @TargetApi(Build.VERSION_CODES.M)
                override fun onReceivedError(view: WebView?, request: WebResourceRequest, error: WebResourceError) {
                    super.onReceivedError(view, request, error)
                    if (request.isForMainFrame) {
                    }
                }
            }
            wv_content.webChromeClient = object : WebChromeClient() {
                override fun onProgressChanged(view: WebView, newProgress: Int) {
                    // At 100 the bar hides; any lower value shows the bar and sets its progress,
                    // so 40 gives a visible bar at 40.
                    when (newProgress) {
                        100 -> {
                            pb_web_progress.visibility = View.GONE
                        }
                        else -> {
                            if (pb_web_progress.visibility != View.VISIBLE) {
                                pb_web_progress.visibility = View.VISIBLE
                            }
                            pb_web_progress.progress = newProgress
                        }
                    }
                }

                override fun onReceivedTitle(view: WebView, title: String) {
                    super.onReceivedTitle(view, title)
                    // The page's own title replaces any title taken from the intent.
                    setHeaderTitle(title)
                }
            }
            wv_content.loadUrl(url)
        }

    }

    override fun onDestroy() {
        if (findViewById<WebView>(id.wv_content) != null) {
            findViewById<WebView>(id.wv_content).stopLoading()
            wv_content.tag = null

            wv_content.clearHistory()
            wv_content.setLayerType(View.LAYER_TYPE_NONE, null)

            wv_content.removeAllViews()
            // destroy comes last because the WebView must not be used after it.
            wv_content.destroy()
        }

        super.onDestroy()
    }

}
