/*
 * Captures Avatar as a runtime type so Gson can decode Avatar data.
 */
package com.prirofen.comm.repository

import com.google.gson.reflect.TypeToken
import com.prirofen.comm.bean.Avatar

class UploadUserPhotoResultType: TypeToken<Avatar>() {}
