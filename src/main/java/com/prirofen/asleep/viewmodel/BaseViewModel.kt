/*
 * Open, empty ViewModel base that PageInfoVM extends; it adds no state.
 */
package com.prirofen.asleep.viewmodel

import androidx.lifecycle.ViewModel

open class BaseViewModel : ViewModel() {

}
