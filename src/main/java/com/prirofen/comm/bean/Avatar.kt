/*
 * Data class carrying one nullable image string on top of BaseEntity.
 */
package com.prirofen.comm.bean

data class Avatar(var image: String? = ""): BaseEntity(){

}
