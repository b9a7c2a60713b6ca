/*
 * Builds navigation directions from the login screen to register and to reset password, each
 * carrying only an action id and no arguments.
 */
package com.prirofen.asleep.view.login

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.prirofen.asleep.R

/**
 * The private constructor leaves the companion's factory functions as the only way to use this
 * class.
 */
class LoginFragmentDirections private constructor() {
  companion object {
    fun actionLoginFragmentToRegisterFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_loginFragment_to_registerFragment)

    fun actionNavLoginFragmentToNavResetPasswordFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_nav_login_fragment_to_nav_reset_password_fragment)
  }
}
