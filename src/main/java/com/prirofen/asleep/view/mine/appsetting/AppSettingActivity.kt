/*
 * Builds the app settings screen, which is a menu of three rows. `initViewControls` installs a
 * back-arrow toolbar, sets the header text and hides the save icon. It then wires each row to open
 * its own screen: account change, password change or the upgrade check. Nothing here keeps state
 * or waits for a result from the screens it opens.
 */
package com.prirofen.asleep.view.mine.appsetting

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import com.prirofen.asleep.R
import com.prirofen.asleep.view.base.BaseActivity
import com.prirofen.asleep.view.mine.UpgradeActivity
import com.prirofen.asleep.view.mine.accountchange.AccountChangeActivity
import com.prirofen.asleep.view.mine.password.PasswordChangeActivity

class AppSettingActivity : BaseActivity() {
    override fun getLayoutRes(): Int {
        return R.layout.act_app_setting
    }

    override fun initViewControls() {
        //带回退按钮的Toolbar
        var toolbar_app_setting = findViewById<Toolbar>(R.id.toolbar)
        // Only toolbar2 becomes the action bar and gets the back arrow; the toolbar found above is
        // not used further.
        var toolbar = findViewById<Toolbar>(R.id.toolbar2)
        setSupportActionBar(toolbar)
        var actionBar = supportActionBar
        actionBar?.setDisplayUseLogoEnabled(false)
        // Clears the activity title so the action bar shows no text of its own next to the custom
        // header TextView.
        setTitle("")
        toolbar.setNavigationIcon(R.mipmap.ic_return)
        //返回事件
        toolbar.setNavigationOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_header_title).text = "应用设置"
        // INVISIBLE rather than GONE keeps the save icon's space, so the header layout stays the
        // same as on screens that show it.
        findViewById<ImageView>(R.id.img_save).setVisibility(View.INVISIBLE)
        toolbar.setNavigationOnClickListener { finish() }
        //账号变更
        findViewById<ConstraintLayout>(R.id.cons_change_account).setOnClickListener {
            val in_account_change: Intent =
                Intent(this, AccountChangeActivity::class.java)
            startActivity(in_account_change)
        }
        //密码变更
        findViewById<ConstraintLayout>(R.id.cons_change_password).setOnClickListener {
            val in_password_change: Intent =
                Intent(this, PasswordChangeActivity::class.java)
            startActivity(in_password_change)
        }
        //检验更新
        findViewById<ConstraintLayout>(R.id.cons_app_version).setOnClickListener {
            val in_upgrade: Intent =
                Intent(this, UpgradeActivity::class.java)
            startActivity(in_upgrade)
        }
    }
}
