/*
 * Holds a public key together with its modulus, both as strings.
 */
package com.prirofen.comm.bean

class PublicKeyEntity(val publicKey: String,val modulus: String)
