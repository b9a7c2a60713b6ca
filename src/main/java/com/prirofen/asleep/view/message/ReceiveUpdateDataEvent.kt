/*
 * Declares an empty class with no properties, so every instance carries only its type.
 */
package com.prirofen.asleep.view.message

class ReceiveUpdateDataEvent()
