/*
 * Gson type token for User, used to parse user-info response data.
 */
package com.prirofen.comm.repository

import com.google.gson.reflect.TypeToken
import com.prirofen.comm.bean.User

class UserInfoTypeToken : TypeToken<User>()
