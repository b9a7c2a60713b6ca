/*
 * Declares an empty TypeToken subclass fixed to Any, so its captured type is Object.
 */
package com.prirofen.comm.net

import com.google.gson.reflect.TypeToken

class PostJsonRequestApiResultToken : TypeToken<Any>() {
}
