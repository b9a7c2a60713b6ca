/*
 * A fragment that loads one URL, passed in its arguments, into a WebView and shows the base
 * fragment's progress bar while a page loads. newWebviewFragment stores the URL under URL_KEY.
 * initView then finds the WebView in the inflated frag_webview layout, configures it and reads the
 * URL back under the same key. The web client keeps every link inside this WebView.
 */
package com.prirofen.asleep.view.widgets

import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.prirofen.asleep.R
import com.prirofen.asleep.view.base.BaseFragment

/**
 * @Classname WebviewFragment
 */
class WebviewFragment : BaseFragment() {
    override fun inflaterRootView(): Int {
        return R.layout.frag_webview
    }

    override fun initView() {
        super.initView()
        // requireView throws unless the fragment's view already exists, so initView must run after
        // the layout is inflated.
        val webView: WebView = requireView().findViewById(R.id.webView_comm)
        initWebview(webView)
    }

    private fun initWebview(webView: WebView) {
        //设置后，可打开硬件加速，加快网页渲染速度。  javaScript脚本执行更加快
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                showProgressBar()
                super.onPageStarted(view, url, favicon)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                hideProgressBar()
                super.onPageFinished(view, url)
            }

            // Returning false lets the WebView load each navigated URL itself instead of handing
            // it to another app.
            override fun shouldOverrideUrlLoading(webView: WebView, url: String): Boolean {
                return false
            }
        }
        //        与js交互
        webView.settings.javaScriptEnabled = true
        webView.settings.javaScriptCanOpenWindowsAutomatically = true
        //        开启应用缓存
        webView.settings.setAppCacheEnabled(true)
        webView.settings.setSupportZoom(true)
        webView.settings.setUseWideViewPort(true)
        webView.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        webView.settings.displayZoomControls = true
        webView.settings.defaultFontSize = 12
        // mixedContentMode exists only from LOLLIPOP onward, so older versions skip this call. A
        // secure page loads no insecure scripts or resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        webView.settings.javaScriptEnabled = true
        // The URL is null if the fragment was created without the arguments newWebviewFragment
        // sets.
        webView.loadUrl(arguments?.getString(URL_KEY))
    }

    override fun isShowActionBar(): Boolean {
        return true
    }

    companion object {
        /**
         * Storing and reading the URL both use this key, so they must stay the same constant.
         */
        const val URL_KEY = ""

        fun newWebviewFragment(url: String): WebviewFragment {
            val bundle = Bundle()
            bundle.apply {
                putString(URL_KEY, url)
            }
            return WebviewFragment().apply {
                arguments = bundle
            }
        }
    }
}
