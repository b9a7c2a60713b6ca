/*
 * Hosts one fragment in frag_container, which the subclass supplies through createFragment and
 * which is added only when the container is empty. Also sets up a toolbar whose back icon closes
 * the activity.
 */
package com.prirofen.asleep.view.base

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.prirofen.asleep.R

abstract class SingleFragmentActivity : BaseActivity() {
    protected abstract fun createFragment(): Fragment
    override fun getLayoutRes(): Int {
        return R.layout.act_single_fragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //获取FragmentManager
        val fm = supportFragmentManager
        //通过容器视图的ID获取其中的Fragment
        val fragment = fm.findFragmentById(R.id.frag_container)
        //如果Fragment不存在，就创建一个新的Fragment并将它添加到已存在的容器视图中
        if (fragment == null) {
            // After the activity is recreated, the FragmentManager restores the fragment itself,
            // so this branch runs only the first time and no second copy is stacked.
            val createFragment = createFragment()//创建Fragment
            //创建一个新的Fragment事务，并添加一项将该Fragment添加到FragmentManager中,提交事务
            supportFragmentManager
                .beginTransaction()
                .add(R.id.frag_container, createFragment)
                .commit()
        }
    }

    /**
     * Title and header text start empty, and the save icon is INVISIBLE, so it still takes up its
     * space in the toolbar.
     */
    override fun initViewControls() {
        setSupportActionBar(findViewById(R.id.toolbar2))
        supportActionBar?.setDisplayUseLogoEnabled(false)
        title = ""
        findViewById<Toolbar>(R.id.toolbar2).setNavigationIcon(R.mipmap.ic_return)
        findViewById<Toolbar>(R.id.toolbar2).setNavigationOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_header_title).text = ""
        findViewById<ImageView>(R.id.img_save).visibility = View.INVISIBLE
    }
}
