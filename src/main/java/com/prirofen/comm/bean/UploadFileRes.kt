/*
 * Holds one non-null image path, and equality compares that path.
 */
package com.prirofen.comm.bean

data class UploadFileRes (
      val imgPath:String
        )
