/*
 * Edits a nickname received as the "nickName" extra and reports the accepted name through
 * EventBus. onCreate stores the incoming name in oldNickName, fills the EditText and wires back
 * and save. Save runs checkNickName, which rejects, in this order, empty text, text equal to
 * oldNickName, and text with anything besides ASCII letters, digits or CJK ideographs, showing a
 * toast for each. Only text that passes all three checks is posted as an "update_nick_name"
 * EventBean before the activity finishes.
 */
package com.prirofen.asleep.view.mine

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import com.prirofen.asleep.R
import com.prirofen.asleep.event.EventBean
import com.prirofen.asleep.view.base.BaseActivity
import org.greenrobot.eventbus.EventBus
import java.util.regex.Pattern

class SettingNickNameActivity : BaseActivity(), View.OnClickListener {
    private var oldNickName = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViewData()
        initEvent()
    }

    override fun getLayoutRes(): Int {
        return R.layout.activity_setting_nick_name
    }

    private fun initViewData() {
        // The "nickName" extra is required; without it the !! throws NullPointerException during
        // onCreate.
        oldNickName = intent.getStringExtra("nickName")!!
        if (oldNickName == "待完善") {
            oldNickName = ""
        }
        findViewById<EditText>(R.id.etv_nick_name).setText(oldNickName)
    }

    private fun initEvent() {
        findViewById<ImageView>(R.id.img_back).setOnClickListener(this)
        findViewById<ImageView>(R.id.img_save).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        val id = v?.id
        when (id) {
            R.id.img_save -> checkNickName()
            R.id.img_back -> finish()
        }
    }

    // 昵称命名规范
    // 1.不能包含特殊字符
    // 2.不能和原来的名字一样;
    private fun checkNickName() {
        val etNickName = findViewById<EditText>(R.id.etv_nick_name)

        if (etNickName.length() == 0) {
            Toast.makeText(this, "昵称不能为空", Toast.LENGTH_LONG).show()
            return
        }
        // The comparison is exact and case-sensitive, so an old "Tom" and a new "tom" pass. After
        // the placeholder, oldNickName is empty and the earlier length check already stops that
        // case.
        if (oldNickName == findViewById<EditText>(R.id.etv_nick_name).text.toString()) {
            Toast.makeText(this, "昵称不能与旧昵称一样", Toast.LENGTH_LONG).show()
            return
        }
        if (checkAccountMark(findViewById<EditText>(R.id.etv_nick_name).text.toString())) {
            EventBus.getDefault().post(EventBean("update_nick_name", findViewById<EditText>(R.id.etv_nick_name).text.toString()));
            finish()
        } else {
            Toast.makeText(this, "昵称只能包含中文、英文和数字", Toast.LENGTH_LONG).show()

        }
    }

    // 检查账号是否合规
    // 1.不能包含特殊字符
    private fun checkAccountMark(account: String): Boolean {
        val accountMarkPattern: Pattern = Pattern.compile("^[a-zA-Z0-9\\u4e00-\\u9fa5]+\$");
        // matches anchors the whole string, so "小明abc12" passes while "Tom Lee" fails on the
        // space, and the + makes an empty string fail.
        return Pattern.matches("^[a-zA-Z0-9\\u4e00-\\u9fa5]+\$", account)
    }
}
