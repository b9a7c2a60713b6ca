/*
 * Plain holder for one exception-event row, with a name and three string values defaulting to "0".
 */
package com.prirofen.asleep.view.report

class ReportDataExceptionParam(
    val name : String = "次数",
    val remValue : String = "0",
    val nRemValue : String = "0",
    val sleepValue : String = "0"
)
