/*
 * Lets the user edit text passed in as the "oldMedicalHistory" extra and hands the result back
 * through EventBus rather than a result Intent. onCreate fills the EditText and then wires the
 * back and save icons to onClick. Save rejects empty text with a toast; otherwise it posts an
 * EventBean tagged "update_case_history" and finishes. Back finishes without posting, so only a
 * subscriber registered on the default bus at save time gets the text.
 */
package com.prirofen.asleep.view.mine

import android.os.Bundle
import android.text.Editable
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import com.prirofen.asleep.R
import com.prirofen.asleep.event.EventBean
import com.prirofen.asleep.view.base.BaseActivity
import org.greenrobot.eventbus.EventBus
import java.util.regex.Pattern

class SettingMedicalHistoryActivity : BaseActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViewData()
        initEvent()
    }

    override fun getLayoutRes(): Int {
        return R.layout.activity_setting_medical_history
    }

    private fun initViewData() {
        var medicalHistoryNew = intent.getStringExtra("oldMedicalHistory")
        // The placeholder 待完善 is treated as no value, so the field starts empty instead of showing
        // the placeholder as content.
        if (medicalHistoryNew == "待完善") {
            medicalHistoryNew = ""
        }
        val etvMedicalHistory = findViewById<EditText>(R.id.etv_medical_history)
        etvMedicalHistory!!.setText(Editable.Factory.getInstance().newEditable(medicalHistoryNew))
    }

    private fun initEvent() {
        findViewById<ImageView>(R.id.img_back).setOnClickListener(this)
        findViewById<ImageView>(R.id.img_save).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        val id = v?.id
        // A null view or any view other than the two icons falls through the when without effect.
        when (id) {
            R.id.img_save -> checkCaseHistory()
            R.id.img_back -> finish()
        }
    }

    private fun checkCaseHistory() {
        val etmedicalHistory = findViewById<EditText>(R.id.etv_medical_history)

        // Only zero length is rejected; text made only of spaces counts as non-empty and is sent.
        if (etmedicalHistory!!.length() == 0) {
            Toast.makeText(this, "病史不能为空", Toast.LENGTH_LONG).show()
            return
        } else {
            EventBus.getDefault().post(EventBean("update_case_history", findViewById<EditText>(R.id.etv_medical_history).text.toString()));
            finish()
        }
    }

    // 检查账号是否合规
    // 1.不能包含特殊字符
    private fun checkAccountMark(account: String): Boolean {
        val accountMarkPattern: Pattern = Pattern.compile("^[a-zA-Z0-9\\u4e00-\\u9fa5]+\$");
        return Pattern.matches("^[a-zA-Z0-9\\u4e00-\\u9fa5]+\$", account)
    }
}
