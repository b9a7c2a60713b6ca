/*
 * Selectable feedback categories, with a factory that returns six of them numbered 1 to 6, each
 * starting unselected.
 */
package com.prirofen.comm.bean

class QuestionFeedbackType(val type: Int,val questionFeedbackTypeName: String,var selected: Boolean = false

){
    companion object {
        /**
         * Builds a new list on every call, so toggling selected on one result leaves later calls
         * unaffected.
         */
        fun  getQuestionFeedbackType(): List<QuestionFeedbackType>{
            val list: MutableList<QuestionFeedbackType> = ArrayList<QuestionFeedbackType>()
            list.add(QuestionFeedbackType(1,"软件BUG"))
            list.add(QuestionFeedbackType(2,"功能建议"))
            list.add(QuestionFeedbackType(3,"交互体验"))
            list.add(QuestionFeedbackType(4,"蓝牙连接"))
            list.add(QuestionFeedbackType(5,"数据不准"))
            list.add(QuestionFeedbackType(6,"其它"))
            return list
        }
    }
}
