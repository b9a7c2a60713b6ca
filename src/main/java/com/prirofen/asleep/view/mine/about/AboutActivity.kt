/*
 * Shows an "about" screen as a WebView under a toolbar with two tabs, and each tab loads a fixed
 * page. `initViewControls` sets up the toolbar, configures the WebView through `initWebview` and
 * loads the first tab's page. The toolbar navigation icon and the hardware back key both call
 * `dealBack`, which steps back through WebView history or closes the activity.
 */
package com.prirofen.asleep.view.mine.about

import android.graphics.Bitmap
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.google.android.material.tabs.TabLayout
import com.prirofen.asleep.R
import com.prirofen.asleep.view.base.BaseActivity
import com.orhanobut.logger.Logger
import kotlinx.android.synthetic.main.act_about.*
import com.prirofen.comm.net.RetrofitClientInstance

class AboutActivity : BaseActivity() {


    override fun getLayoutRes(): Int {
        return R.layout.act_about
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Turns on hardware acceleration for the window, which the hardware layer type set in
        // `initWebview` relies on.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
        )

    }
    override fun initViewControls() {
        setSupportActionBar(toolbar2)
        supportActionBar?.setDisplayUseLogoEnabled(false)
        setTitle("")
        toolbar2.setNavigationIcon(R.mipmap.ic_return)
        toolbar2.setNavigationOnClickListener(View.OnClickListener { dealBack() })
        tv_header_title.text = "关于我们"
        img_save.visibility=View.INVISIBLE

        initWebview(webView_about_us)
        // Same URL as tab 0, so the first tab shows its page before any tab-selected event fires.
        webView_about_us.loadUrl("${RetrofitClientInstance.baseUrl}companyIntrod/index.html")
        tab_about_us_layout.addOnTabSelectedListener(object :TabLayout.OnTabSelectedListener{
            override fun onTabReselected(tab: TabLayout.Tab) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            // Only positions 0 and 1 load a page, and reselecting a tab does nothing because
            // `onTabReselected` is empty.
            override fun onTabSelected(tab: TabLayout.Tab) {
                Logger.d("tab.position:" + tab.position)
                if (tab.position == 0) {
                    webView_about_us.loadUrl("${RetrofitClientInstance.baseUrl}companyIntrod/index.html")
                } else if (tab.position == 1) {

                    webView_about_us.loadUrl("https://mp.weixin.qq.com/mp/homepage?__biz=EXAMPLE_BIZ_ID&hid=1&sn=EXAMPLE_SN&scene=18")
                }
            }

        })
    }

    private fun initWebview(webView: WebView) {
        /*定义当Web页面上需要操作硬件的时候通过这个来控制, 有能用3种类型的硬件加速方式：
        LayerType.HARDWARE、LayerType.SOFTWARE、 LayerType.NONE，其中，HARDWARE表示开启GPU硬件加速，
        SOFTWARE表示通过CPU在内存中来实现Web页面中的硬件功能，NONE为关闭硬件加速，都是使用paint的参数来处理硬件加速*/
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        webView.webViewClient = object : WebViewClient() {
            // Every page start shows the progress bar and every page finish hides it, so redirects
            // may toggle it more than once.
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                //页面开始加载的时候
                showProgressBar()
                super.onPageStarted(view, url, favicon)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                //页面加载结束的逻辑和控制
                hideProgressBar()
                super.onPageFinished(view, url)
            }

            // Returning false keeps every link inside this WebView instead of handing it to
            // another app.
            override fun shouldOverrideUrlLoading(webView: WebView, url: String): Boolean {
                return false
            }

        }
        val webSettings = webView.settings
        //允许交互即JavaScript
        webSettings.javaScriptEnabled = true
        //支持通过JS打开新窗口
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        //开启 Application Caches 功能
        webSettings.setAppCacheEnabled(true)
        //设置是否支持缩放
        webSettings.setSupportZoom(true)
        //将图片调整到适合WebView的大小
        webSettings.useWideViewPort = true
        // `SINGLE_COLUMN` reflows content into the view's width.
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        //缩放控制器(+-号)
        webSettings.displayZoomControls = true
        webSettings.defaultFontSize = 12
        // `mixedContentMode` exists from API 21. `NEVER_ALLOW` blocks http resources on https
        // pages.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            webSettings.mixedContentMode =
                WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }

    }

    /**
     * The back key is always consumed. All other keys return false without calling super.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dealBack()
            return true
        }
        return false
    }

    private fun dealBack() {
        Logger.d("Web Url:" + webView_about_us.url)
        // Going back is skipped at either tab's root page even when history exists. For example,
        // after switching from tab 0 to tab 1, `canGoBack` is true but the URL equals the tab-1
        // root, so the activity finishes.
        if (webView_about_us.canGoBack()
            && "${RetrofitClientInstance.baseUrl}companyIntrod/index.html" != webView_about_us.url
            && "https://mp.weixin.qq.com/mp/homepage?__biz=EXAMPLE_BIZ_ID&hid=1&sn=EXAMPLE_SN&scene=18" != webView_about_us.url
        ) {
            webView_about_us.goBack()
        } else {
            finish()
        }
    }
}
