/*
 * Holds the username, password and header name that the OkHttp authenticator sends as Basic
 * credentials.
 */
package com.prirofen.comm.net

class AuthenUserNamePassword
{
    companion object {
        const val auther_password_username="member"
        const val auther_password_password="CLIENT_SECRET"
        val AUTHORIZATION_KEY="Authorization"
    }
}
