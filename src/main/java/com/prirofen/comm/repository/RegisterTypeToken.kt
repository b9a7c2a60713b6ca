/*
 * Gson type token for Any, used to parse registration response data.
 */
package com.prirofen.comm.repository

import com.google.gson.reflect.TypeToken

class RegisterTypeToken : TypeToken<Any>()
