/*
 * Gson type token whose type argument is Any, for untyped parsing.
 */
package com.prirofen.comm.repository

import com.google.gson.reflect.TypeToken

class ResetPasswordTypeToken : TypeToken<Any>()
