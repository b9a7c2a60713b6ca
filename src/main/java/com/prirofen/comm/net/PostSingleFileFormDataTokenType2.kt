/*
 * Any token used by postSingleFileFormData2 to decode untyped reply data.
 */
package com.prirofen.comm.net

import com.google.gson.reflect.TypeToken

class PostSingleFileFormDataTokenType2 : TypeToken<Any>()
