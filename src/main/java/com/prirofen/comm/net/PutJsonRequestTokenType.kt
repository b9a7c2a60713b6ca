/*
 * Gson type token for Any, giving untyped decoding of JSON data.
 */
package com.prirofen.comm.net

import com.google.gson.reflect.TypeToken

class PutJsonRequestTokenType : TypeToken<Any>()
