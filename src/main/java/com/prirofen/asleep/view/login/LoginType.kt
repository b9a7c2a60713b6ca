/*
 * Tells logging in with a password apart from logging in with an SMS code.
 */
package com.prirofen.asleep.view.login

enum class LoginType{
    PasswordLogin,SmsCodeLogin
}
