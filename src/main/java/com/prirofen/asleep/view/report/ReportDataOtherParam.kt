/*
 * Holder for one statistics row: a name plus nullable reference, max, min and average strings.
 */
package com.prirofen.asleep.view.report

class ReportDataOtherParam(
    val name : String = "心率",
    val referenceValue : String? = "90 -120",
    val maxValue : String? = "100",
    val minValue : String? = "98",
    val avgValue : String? = "92"
)
