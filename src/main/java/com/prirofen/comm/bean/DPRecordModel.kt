/*
 * Read-only model of monitoring details: a total time plus a list of records, each holding a start
 * time, an end time and an integer grade.
 */
package com.prirofen.comm.bean

open class DPRecordModel constructor(val monitoringDetails:DPModel) {

    data class DPModel constructor(val totalTime: Long,
                                   val records: List<Record>)

    data class Record constructor(val startTime: Long,
                                  val endTime: Long,
                                  val grade: Int)

}
