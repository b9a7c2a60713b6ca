/*
 * Shows feedback question types as toggle buttons and keeps each button's checked state in its
 * item's `selected` flag. `getSelectTypes` later reads those flags to build the submitted type
 * list.
 */
package com.prirofen.asleep.view.mine.feedback

import android.widget.ToggleButton
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirofen.asleep.R
import com.prirofen.comm.bean.QuestionFeedbackType
import com.orhanobut.logger.Logger

class FeedbackAdapter : BaseQuickAdapter<QuestionFeedbackType, BaseViewHolder>(R.layout.item_feedback) {

    override fun convert(helper: BaseViewHolder, item: QuestionFeedbackType) {
        var btn_question_type = helper.getView<ToggleButton>(R.id.question_type)
        btn_question_type.text = item.questionFeedbackTypeName
        // All three texts get the same name, so the label does not change when the button is
        // toggled.
        btn_question_type.textOn = item.questionFeedbackTypeName
        btn_question_type.textOff = item.questionFeedbackTypeName
        // The recycled button's listener still writes to its previous item, so it goes first.
        btn_question_type.setOnCheckedChangeListener(null)
        // Restoring the saved state before the new listener is attached keeps this write from
        // reporting back to the item.
        btn_question_type.isChecked = item.selected
        btn_question_type.setOnCheckedChangeListener { buttonView, isChecked ->
            item.selected = isChecked
        }
    }

    /**
     * Selected types are joined in list order, each followed by a comma: types 2 and 5 give
     * "2,5,", and no selection gives "".
     */
    public fun getSelectTypes(): String {
        var selectedTypes = data.filter {
            it.selected
        }
        var typeString = ""
        selectedTypes.forEach {
            typeString = typeString.plus(it.type.toString() + ",")
        }

        Logger.d("Select Type String：" + typeString)
        return typeString
    }
}
