/*
 * Gives subclass activities a fixed startup order, a full-screen progress overlay and a helper for
 * observing DataResult streams. onCreate inflates the layout named by the subclass and only then
 * calls its setup hook. The overlay is built on the first showProgressBar, kept in progressLayer
 * and only hidden afterwards, so hideProgressBar before any show does nothing. observerData sends
 * each emitted result to a success or a failure callback, and the default failure path hides that
 * overlay and toasts the message.
 */
package com.prirofen.asleep.view.base

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.ToastUtils
import com.prirofen.comm.net.DataResult

/**
 * Sets the content view from getLayoutRes(), then calls initViewControls().
 */
abstract class BaseActivity : AppCompatActivity() {
    /**
     * Created lazily by showProgressBar and reused from then on; stays null until the first call.
     */
    private var progressLayer: FrameLayout? = null

    abstract fun getLayoutRes(): Int

    open fun initViewControls() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout has to be set before initViewControls so that subclasses can find their views
        // in it.
        setContentView(getLayoutRes())
        initViewControls()
    }

    /**
     * Lets the content draw under a transparent status bar.
     */
    fun setTransparentStatusBar() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // LAYOUT_FULLSCREEN lets content extend under the status bar, and LAYOUT_STABLE keeps the
        // layout insets from changing as the system bars show or hide.
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        window.statusBarColor = Color.TRANSPARENT
    }

    /**
     * Covers the content with a layer that swallows touches and shows a spinner in its centre.
     */
    fun showProgressBar() {
        // Reuses the existing layer; being clickable and focusable, it consumes touches so the
        // content beneath can't be tapped while it shows.
        val layer = progressLayer ?: FrameLayout(this).apply {
            isClickable = true
            isFocusable = true
            addView(
                ProgressBar(context),
                FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER
                )
            )
        }.also { progressLayer = it }
        // Added to android.R.id.content only once; later calls find it already attached and just
        // show it again.
        if (layer.parent == null) {
            findViewById<ViewGroup>(android.R.id.content).addView(
                layer,
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            )
        }
        // Keeps the layer above any views added to content after it.
        layer.bringToFront()
        layer.visibility = View.VISIBLE
    }

    /**
     * Sets GONE instead of removing the layer, so the next showProgressBar reuses the attached
     * one.
     */
    fun hideProgressBar() {
        progressLayer?.visibility = View.GONE
    }

    /**
     * A result whose code is 200 goes to onSuccess with its data; any other goes to onFail, which
     * by default hides the spinner and shows the message.
     */
    fun <T> observerData(
        liveData: LiveData<out DataResult<out T>>,
        onSuccess: (T) -> Unit,
        onFail: (DataResult<T>) -> Unit = { fail(it) }
    ) {
        // Delegates to the extension form below, which binds to this activity's lifecycle.
        liveData.observerData(onSuccess, onFail)
    }

    /**
     * The casts are unchecked: the out-projected result is treated as DataResult<T>, and because T
     * is erased, data is cast to T with no runtime check.
     */
    @Suppress("UNCHECKED_CAST")
    @JvmName("observerDataOf")
    fun <T> LiveData<out DataResult<out T>>.observerData(
        onSuccess: (T) -> Unit,
        onFail: (DataResult<T>) -> Unit = { fail(it) }
    ) {
        // The activity is the lifecycle owner, so the observer is removed when the activity is
        // destroyed.
        observe(this@BaseActivity, Observer<DataResult<out T>> { result ->
            if (result.isOk()) {
                onSuccess(result.data as T)
            } else {
                onFail(result as DataResult<T>)
            }
        })
    }

    /**
     * This is the default onFail for both observerData forms.
     */
    private fun fail(apiResult: DataResult<*>) {
        hideProgressBar()
        ToastUtils.showShort(apiResult.message)
    }
}
