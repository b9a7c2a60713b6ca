package com.prirofen.asleep.view.monitor

/**
 * Request code for the file-pick result; keep it distinct from other request codes in the same
 * activity.
 */
const val pickFileRequestCode = 42
