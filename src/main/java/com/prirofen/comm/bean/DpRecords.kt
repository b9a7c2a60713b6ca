/*
 * Nested plain data holders for one paged result: Data carries paging counters and a list of
 * Record, and each Record holds MonitoringDetails made of graded RecordX time spans.
 */
package com.prirofen.comm.bean

class DpRecords {

 /**
  * Each span pairs one grade with its start and end times; MonitoringDetails stores totalTime as
  * given rather than summing these spans.
  */
 data class RecordX (
        val endTime: Long,
        val grade: Int,
        val startTime: Long
)

 data class MonitoringDetails (
        val records: ArrayList<RecordX>,
        val totalTime: Long
)
 data class Record (
        val createdBy: String,
        val createdTime: String,
        val deleteFlag: String,
        val enableFlag: String,
        val id: String,
        val monitoringDetails: MonitoringDetails,
        val updatedBy: Any,
        val updatedTime: Any
)

    data class Data (
        val current: Int,
        val orders: ArrayList<Any>,
        val pages: Int,
        val records: ArrayList<Record>,
        val searchCount: Boolean,
        val size: Int,
        val total: Int
)

}
