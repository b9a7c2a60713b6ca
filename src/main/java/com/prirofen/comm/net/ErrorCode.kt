package com.prirofen.comm.net

class ErrorCode
{
    companion object
    {
      //用户在其他手机已登录或长时间未登录，请重新登录
      const val CODE_EXPIRE_TOKEN=2000
    }
}
