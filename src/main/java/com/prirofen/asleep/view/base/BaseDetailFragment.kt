package com.prirofen.asleep.view.base

import androidx.annotation.StringRes
import androidx.lifecycle.MutableLiveData
import com.prirofen.asleep.view.MainActivity
import com.prirofen.comm.net.DataResult

/**
 * One-item screen: getData() starts the request, and the result of getLiveData() goes to
 * displayData() or getDetailDataFail().
 */
abstract class BaseDetailFragment<T> : BaseFragment() {
    abstract fun getData()
    abstract fun getLiveData(): MutableLiveData<DataResult<T>>
    abstract fun displayData(data: T?)

    open fun getDetailDataFail(apiResult: DataResult<T>) {
        fail(apiResult)
    }

    /**
     * getData() runs first because subclasses create the view model that getLiveData() returns
     * there.
     */
    override fun initLiveData() {
        super.initLiveData()
        getData()
        observerData(getLiveData(), { displayData(it) }, { getDetailDataFail(it) })
    }

    fun setCustTitle(@StringRes titleRes: Int) {
        val host = activity ?: return
        if (host is MainActivity) {
            host.setCustTitle(getString(titleRes))
        } else {
            host.title = getString(titleRes)
        }
    }
}
