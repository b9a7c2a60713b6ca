/*
 * Gives Gson the plain Any type that sendDPDataRequest uses to decode data.
 */
package com.prirofen.comm.repository

import com.google.gson.reflect.TypeToken

class SendDPDataResultType: TypeToken<Any>() {}
