/*
 * Carries the three display strings for one SleepStageStatusAdapter row.
 */
package com.prirofen.asleep.view.report

class SleepStageStatusBean( val name: String,  val status: String,  val value: String)
