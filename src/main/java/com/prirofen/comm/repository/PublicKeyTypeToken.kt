package com.prirofen.comm.repository

import com.google.gson.reflect.TypeToken
import com.prirofen.comm.bean.PublicKeyEntity

/**
 * The subclass keeps PublicKeyEntity as the type argument at runtime for Gson.
 */
class PublicKeyTypeToken : TypeToken<PublicKeyEntity>()
