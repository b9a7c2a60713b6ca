/*
 * Shows the installed app version next to the newest version reported by the Bugly `Beta` upgrade
 * info, and runs a manual update check when the version label or the check row is tapped.
 * `onCreate` wires the clicks, then `initData` stores the installed `versionCode` and fills both
 * labels. The upgrade info is read again on each tap, and `loadUpgradeInfo` compares it with the
 * stored `versionCode`.
 */
package com.prirofen.asleep.view.mine

import android.os.Bundle
import android.view.View

import com.blankj.utilcode.util.ToastUtils
import com.prirofen.asleep.R
import com.prirofen.asleep.view.base.BaseActivity
import com.prirofen.asleep.view.music.util.LogUtils
import com.tencent.bugly.beta.Beta
import com.tencent.bugly.beta.UpgradeInfo
import kotlinx.android.synthetic.main.activity_upgrade.*

class UpgradeActivity : BaseActivity(), View.OnClickListener {
    // Stays 0 until `initData` runs in `onCreate`; the comparison in `loadUpgradeInfo` reads it.
    private var versionCode = 0
    override fun getLayoutRes(): Int {
        return R.layout.activity_upgrade
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initEvent()
        initData()
    }

    private fun initEvent() {
        tv_version_name.setOnClickListener(this)
        rl_check_version.setOnClickListener(this)
        img_back.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_version_name -> checkVersion()
            R.id.rl_check_version -> checkVersion()
            R.id.img_back -> finish()
        }
    }


    private fun initData() {
        val info = packageManager.getPackageInfo(packageName, 0)
        versionCode = info.versionCode
        tv_version_name_title.text = "当前版本：" + info.versionName
        initVersion()
    }

    private fun checkVersion() {
        loadUpgradeInfo()
    }

    private fun initVersion() {
        // A null result is shown as "已是最新".
        val upgradeInfo: UpgradeInfo? = Beta.getUpgradeInfo()
        if (upgradeInfo == null) {
            tv_version_name.text = "已是最新"
        } else {
            tv_version_name.text = "最新版本：" + upgradeInfo.versionName
        }
    }


    /**
     * 手动检查更新
     */
    private fun loadUpgradeInfo() {
        // Reads the upgrade info again at tap time, so the toast may disagree with the label set
        // in `initVersion`.
        val upgradeInfo: UpgradeInfo? = Beta.getUpgradeInfo()
        if (upgradeInfo == null) {
            ToastUtils.showShort("已是最新版本")
            LogUtils.instance().logI("upgradeInfo", "无升级信息")
            return
        }
        // The summary only goes to the log and is never shown to the user.
        val result = ("id: " + upgradeInfo.id + "\n标题: " + upgradeInfo.title + "\n升级说明: " + upgradeInfo.newFeature
                + "\nversionCode: " + upgradeInfo.versionCode + "\nversionName: " + upgradeInfo.versionName
                + "\n发布时间: " + upgradeInfo.publishTime + "\n安装包Md5: " + upgradeInfo.apkMd5 + "\n安装包下载地址: " + upgradeInfo.apkUrl
                + "\n安装包大小: " + upgradeInfo.fileSize + "\n弹窗间隔（ms）: " + upgradeInfo.popInterval + "\n弹窗次数: " + upgradeInfo.popTimes
                + "\n发布类型（0:测试 1:正式）: " + upgradeInfo.publishType + "\n弹窗类型（1:建议 2:强制 3:手工）: " + upgradeInfo.upgradeType
                + "\n图片地址：" + upgradeInfo.imageUrl)
        LogUtils.instance().logI("upgradeInfo", result)
        // Strictly greater. With installed 13 and remote 12 the label is reset and no check runs;
        // with 12 and 12 the code falls through to `checkUpgrade`.
        if (versionCode>upgradeInfo.versionCode){
            tv_version_name.text = "已是最新"
            return
        }
        Beta.checkUpgrade(true, false)
    }
}
