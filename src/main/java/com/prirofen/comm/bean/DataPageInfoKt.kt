@file:JvmName("DataPageInfoKt")

package com.prirofen.comm.bean

/**
 * 页码默认从1开始
 */
const val PAGE_FIRST_INDEX = 1

/**
 * 默认每页数目
 */
const val PAGE_DEFAULT_SIZE = 15
