/*
 * Captures User as a runtime type for decoding the update reply.
 */
package com.prirofen.comm.repository

import com.google.gson.reflect.TypeToken
import com.prirofen.comm.bean.User

class UpdateUserInfoResultType: TypeToken<User>() {}
