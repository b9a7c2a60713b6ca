/*
 * Captures SleepID as a runtime type, which Gson needs despite generic erasure.
 */
package com.prirofen.comm.repository

import com.google.gson.reflect.TypeToken
import com.prirofen.comm.bean.SleepID

class StartSleepResultType: TypeToken<SleepID>() {}
