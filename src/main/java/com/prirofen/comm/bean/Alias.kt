/*
 * Empty class with no fields or behavior.
 */
package com.prirofen.comm.bean

class Alias
