/*
 * Gson type token for String, used to read SMS-code response data.
 */
package com.prirofen.comm.repository

import com.google.gson.reflect.TypeToken

class SmsCodeTypeToken : TypeToken<String>()
