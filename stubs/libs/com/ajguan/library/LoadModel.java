// Small stand-in replacement for EasyRefreshLayout (com.ajguan.library), written for this project; not the library's code.
package com.ajguan.library;

/** COMMON_MODEL loads more when the list is scrolled to its end; NONE never does. */
public enum LoadModel { COMMON_MODEL, NONE }
