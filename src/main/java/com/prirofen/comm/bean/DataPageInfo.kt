/*
 * Paging parameters sent with Gson, which writes startPage as pageNum and query as musicType; the
 * defaults start at page 1 with 15 items.
 */
package com.prirofen.comm.bean

import com.google.gson.annotations.SerializedName

data class DataPageInfo(@SerializedName("pageNum") var startPage: Int = 1,
                        @SerializedName("pageSize") var pageSize: Int = 15,
                        @SerializedName("musicType") var query:String = "")
