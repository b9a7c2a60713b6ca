/*
 * Carries no data; posting it on EventBus signals an expired token.
 */
package com.prirofen.comm.net

class TokenExpireEvent()
