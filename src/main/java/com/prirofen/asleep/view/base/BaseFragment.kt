package com.prirofen.asleep.view.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.ToastUtils
import com.prirofen.comm.net.DataResult

/**
 * Inflates inflaterRootView(); once the view exists it shows or hides the support action bar as
 * isShowActionBar() asks, then calls initView() and initLiveData().
 */
abstract class BaseFragment : Fragment() {
    /**
     * True while the fragment has no view: before onCreateView and after onDestroyView.
     */
    var isDestroyView: Boolean = true
        private set

    /**
     * True between onResume and onPause.
     */
    var isCurForeground: Boolean = false
        private set

    abstract fun inflaterRootView(): Int

    open fun isShowActionBar(): Boolean = true

    open fun initView() {}

    open fun initLiveData() {}

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        isDestroyView = false
        return inflater.inflate(inflaterRootView(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (isShowActionBar()) showSupportActionBar() else hideSupportActionBar()
        initView()
        initLiveData()
    }

    override fun onResume() {
        super.onResume()
        isCurForeground = true
    }

    override fun onPause() {
        super.onPause()
        isCurForeground = false
    }

    override fun onDestroyView() {
        super.onDestroyView()
        isDestroyView = true
    }

    fun getRootView(): View = requireView()

    /**
     * Default failure handling: the spinner goes and the server message is shown.
     */
    open fun <T> fail(apiResult: DataResult<T>) {
        hideProgressBar()
        showToast(apiResult.message)
    }

    /**
     * Observes for the view's lifetime. A result whose code is 200 goes to onSuccess with its
     * data; any other goes to onFail, which defaults to fail().
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> observerData(
        liveData: LiveData<out DataResult<out T>>,
        onSuccess: (T) -> Unit,
        onFail: (DataResult<T>) -> Unit = { fail(it) }
    ) {
        liveData.observe(viewLifecycleOwner, Observer<DataResult<out T>> { result ->
            if (result.isOk()) {
                onSuccess(result.data as T)
            } else {
                onFail(result as DataResult<T>)
            }
        })
    }

    fun showToast(msg: String) {
        ToastUtils.showShort(msg)
    }

    /**
     * Uses the host activity's spinner when it is a BaseActivity.
     */
    open fun showProgressBar() {
        (activity as? BaseActivity)?.showProgressBar()
    }

    open fun hideProgressBar() {
        (activity as? BaseActivity)?.hideProgressBar()
    }

    fun hideInputKeyboard(view: View) {
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun showSupportActionBar() {
        (activity as? AppCompatActivity)?.supportActionBar?.show()
    }

    fun hideSupportActionBar() {
        (activity as? AppCompatActivity)?.supportActionBar?.hide()
    }
}
