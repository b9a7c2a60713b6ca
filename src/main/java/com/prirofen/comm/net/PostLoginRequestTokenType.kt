/*
 * Gson type token that makes login reply data decode as Token.
 */
package com.prirofen.comm.net

import com.google.gson.reflect.TypeToken
import com.prirofen.comm.bean.Token

class PostLoginRequestTokenType : TypeToken<Token>()
