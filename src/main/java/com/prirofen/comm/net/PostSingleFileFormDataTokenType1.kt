/*
 * Gson token for Any, so upload reply data stays generic JSON.
 */
package com.prirofen.comm.net

import com.google.gson.reflect.TypeToken

class PostSingleFileFormDataTokenType1 : TypeToken<Any>()
