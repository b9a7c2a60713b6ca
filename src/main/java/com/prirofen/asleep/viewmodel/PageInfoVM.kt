/*
 * Holds paging parameters for list requests and moves the page number. A reset returns to the
 * first page at the default size.
 */
package com.prirofen.asleep.viewmodel

import com.prirofen.comm.bean.DataPageInfo
import com.prirofen.comm.bean.PAGE_DEFAULT_SIZE
import com.prirofen.comm.bean.PAGE_FIRST_INDEX

class PageInfoVM : BaseViewModel(){
    // 分页参数
    var dataPageInfo: DataPageInfo = DataPageInfo()
    /**
     * 刷新重置参数
     */
    fun resetPageInfo(){
        dataPageInfo.pageSize = PAGE_DEFAULT_SIZE
        dataPageInfo.startPage = PAGE_FIRST_INDEX
    }

    /**
     * 分页
     */
    fun nextPage(){
        // No upper bound here; callers decide when paging stops.
        dataPageInfo.startPage++
    }

    fun prePage(){
        // Floors the page at 1, so from 2 it goes to 1 and at 1 it stays.
        if (dataPageInfo.startPage>1){
            dataPageInfo.startPage--
        }
    }

    fun isFirstPage(): Boolean {
        return dataPageInfo.startPage == PAGE_FIRST_INDEX
    }
}
