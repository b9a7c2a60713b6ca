/*
 * Shows the signed-in user's profile panel (avatar, nickname, favourite-music count, bound-device
 * count and unread-message badge) and routes taps on its rows to other screens. Each onResume asks
 * MineViewModel for the user and the unread count. A 200 result fills userBean and redraws. Any
 * other code shows the message and loads the locally stored user, whose observer then redraws. The
 * music and device counts come from view models scoped to the host activity, so they follow
 * changes made elsewhere in that activity. Signing out goes through a confirmation dialog that
 * starts background cleanup while switching to the login screen.
 */
package com.prirofen.asleep.view.mine

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels

import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.prirofen.asleep.R
import com.prirofen.asleep.event.EventBean
import com.prirofen.asleep.sleepData.DataHelper
import com.prirofen.asleep.view.MainActivity
import com.prirofen.asleep.view.base.BaseFragment
import com.prirofen.asleep.view.message.MessageListActivity
import com.prirofen.asleep.view.mine.about.AboutActivity
import com.prirofen.asleep.view.mine.agree.UserAgreeActivity
import com.prirofen.asleep.view.mine.appsetting.AppSettingActivity
import com.prirofen.asleep.view.mine.feedback.FeedbackActivity
import com.prirofen.asleep.view.mine.help.NewHelpActivity
import com.prirofen.asleep.view.mine.myDevices.AddDeviceActivity
import com.prirofen.asleep.view.mine.policy.PrivacyPolicyActivity
import com.prirofen.asleep.view.music.MyFavoriteMusicActivity
import com.prirofen.asleep.view.music.audio.AudioHelper
import com.prirofen.asleep.view.music.audio.core.AudioController
import com.prirofen.asleep.view.music.util.LogUtils
import com.prirofen.asleep.view.music.viewmodel.MusicViewModel
import com.prirofen.asleep.view.sleepnotification.SleepRemindViewModel
import com.prirofen.asleep.view.widgets.DeleteConfirmDialog
import com.prirofen.comm.bean.User
import com.prirofen.comm.repository.JPushRepository
import com.prirofen.comm.repository.TokenRepository
import com.prirofen.comm.repository.UserRepository
import com.prirofen.asleep.view.login.LoginRegisterActiviy
import com.orhanobut.logger.Logger

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

/**
 * Serves as the single click listener for every row and as the EasyPermissions callback target for
 * the camera request.
 */
class MineFragment : BaseFragment(), EasyPermissions.PermissionCallbacks, View.OnClickListener {

    /**
     * Set only by onModifyUserInfo when an event tagged "update_user_success" arrives.
     */
    private var updateFlag = false

    /**
     * Starts as an empty User so initData has an object to read before any load finishes. It is
     * later replaced by either the server user or the stored user.
     */
    private var userBean: User = User()

    private val mineViewModel: MineViewModel by viewModels()
    /**
     * Obtained from the host activity, so this fragment and other fragments of that activity see
     * the same instance and the same counts.
     */
    private val musicViewModel: MusicViewModel by activityViewModels()
    private val sleepRemindViewModel: SleepRemindViewModel by activityViewModels()

    override fun inflaterRootView(): Int {
        return R.layout.fra_mine_drawer_layout
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered in onCreate rather than with the view, so the subscription outlives view
        // recreation until the matching unregister in onDestroy.
        EventBus.getDefault().register(this)
    }

    override fun initView() {
        super.initView()
        hideSupportActionBar()
        // Must run after the view exists, because every lookup in initEvent goes through
        // requireView().
        initEvent()
    }

    private fun initEvent() {
        requireView().findViewById<ImageView>(R.id.img_avatar).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_mine_nick_name).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btn_login_out).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.rl_my_music).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.rl_my_device).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rl_help).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rl_app_setting).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rl_about_us).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rl_feedback).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.cons_unread_msg).setOnClickListener(this)

        requireView().findViewById<RelativeLayout>(R.id.rl_feedback).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rl_user_agree).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rl_privacy_policy).setOnClickListener(this)

        // Fallback path: this only fires after loadLocalUser below is called on a failed server
        // response.
        mineViewModel.localUser.observe(this) { user ->
            userBean = user
            initData()
        }

        mineViewModel.userLiveData.observe(this) { result ->
            if (result!!.code != 200) {
                ToastUtils.showLong("" + result.message)
                mineViewModel.loadLocalUser() //发生异常 处理用户缓存数据
            } else {
                // On code 200 the payload is required to be non-null; data!! throws otherwise.
                userBean = result.data!!
                initData()
            }
        }


        observeMusicCount()
        observeDeviceCount()
        mineViewModel.unReadCount.observe(this) { count ->
            requireView().findViewById<TextView>(R.id.tv_unread_msg_num).apply {
                text = count.toString()
                // The badge is hidden unless the count is positive. For example, 3 shows "3",
                // while 0 hides the badge.
                visibility = if (count > 0) View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * Every tap, including ids with no branch below, ends by closing the drawer.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.img_avatar,
            R.id.tv_mine_nick_name -> {
                startActivity(Intent(activity, UserInfoActivity::class.java))
            }
            R.id.btn_login_out -> {
                showLoginOutDlg()
            }
            R.id.rl_my_music -> {
                startActivity(Intent(activity, MyFavoriteMusicActivity::class.java))
            }
            R.id.rl_my_device -> {
                startActivity(Intent(activity, AddDeviceActivity::class.java))
            }
            R.id.rl_help -> {
                startActivity(Intent(activity, NewHelpActivity::class.java))
            }

            R.id.rl_app_setting -> {
                startActivity(Intent(activity, AppSettingActivity::class.java))
            }
            R.id.rl_about_us -> {
                startActivity(Intent(activity, AboutActivity::class.java))
            }
            R.id.cons_unread_msg -> {
                startActivity(Intent(activity, MessageListActivity::class.java))
            }
            R.id.rl_feedback -> {
                startActivity(Intent(activity, FeedbackActivity::class.java))
            }
            R.id.rl_user_agree -> {
                startActivity(Intent(activity, UserAgreeActivity::class.java))
            }
            R.id.rl_privacy_policy -> {
                startActivity(Intent(activity, PrivacyPolicyActivity::class.java))
            }
            else -> {
            }
        }

        // Posted to the main looper, so the drawer closes after this click dispatch and after
        // startActivity has been issued. The safe cast makes this a no-op when the host is not
        // MainActivity.
        Handler().post {
            (activity as? MainActivity)?.openDrawer(false)
        }

    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning from the profile or message screens reloads the user
        // and the unread count.
        getUserInfo()
    }

    private fun getUserInfo() {
        mineViewModel.getUserInfo()
        mineViewModel.getUnReadCount()
    }

    @SuppressLint("CheckResult")
    private fun initData() {
        // The same default image is used while loading and on a failed load, and circleCrop makes
        // the avatar round.
        val options = RequestOptions()
            .placeholder(R.mipmap.icon_avatar_default)   //设置占位图
            .error(R.mipmap.icon_avatar_default)   //设置错误图片
            .circleCrop()
        // Both caches are bypassed, so each call downloads the avatar again and a new picture
        // stored at an unchanged URL still appears.
        Glide.with(this)
            .load(userBean.avatar)
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.NONE) //禁用磁盘缓存
            .apply(options)
            .into(requireView().findViewById<ImageView>(R.id.img_avatar))
        LogUtils.instance().logI("MineFragment", "avatar=" + userBean.avatar)
        requireView().findViewById<TextView>(R.id.tv_mine_nick_name).text = (userBean.nickName)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * EasyPermissions calls this method again once RC_CAMERA_PERM is granted. Without the
     * permission, it requests CAMERA and shows the given rationale.
     */
    @AfterPermissionGranted(RC_CAMERA_PERM)
    private fun camaraTask() {
        if (EasyPermissions.hasPermissions(requireContext(), Manifest.permission.CAMERA)) {
            // Have permission, do the thing!  TODO
            showToast("TODO: camara things")
        } else {
            // Ask for one permission
            EasyPermissions.requestPermissions(
                this,
                "修改用户头像，需要相机权限",
                RC_CAMERA_PERM,
                Manifest.permission.CAMERA
            )
        }
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        Logger.d("onPermissionsDenied:" + requestCode + ":" + perms.size)
        // A settings dialog appears only when a permission was denied with "don't ask again". An
        // ordinary denial is just logged.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            AppSettingsDialog.Builder(this)
                .setTitle("相机权限")
                .setRationale("拍照需要相机权限，需要在设置，打开应用权限")
                .build()
                .show()
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        Logger.d("onPermissionsGranted:" + requestCode + ":" + perms.size)
    }

    private fun logout() {
        // Handler() binds to the looper of the calling thread, here the main thread that handles
        // the dialog click. This lets the coroutine hand navigation back to the UI thread.
        val handler = Handler()
        // GlobalScope runs on Dispatchers.Default and is not tied to this fragment, so the cleanup
        // continues after the activity finishes.
        GlobalScope.launch {
            // Navigation is posted before the repository calls, so the login screen opens without
            // waiting for the push unregistration or the deletes.
            handler.post {
                startActivity(Intent(activity, LoginRegisterActiviy::class.java))
                activity?.finish()
            }
            JPushRepository.postDeleteJpushInfo()
            AudioHelper.stopAudio()
            // The in-memory token is blanked before its stored copy is deleted, so requests made
            // meanwhile no longer carry it.
            TokenRepository.token = ""
            TokenRepository.deleteToken()
            UserRepository.deleteAllUsers()
        }

    }


    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onModifyUserInfo(event: EventBean) {
        if (event.tag == "update_user_success") {
            updateFlag = true
        }
    }

    fun showLoginOutDlg() {


        val deleteConfirmDialog = DeleteConfirmDialog(activity)
        deleteConfirmDialog.setTitle("提示")
        deleteConfirmDialog.setMessage("确定退出吗?")
        // logout only schedules asynchronous work, so deleteData clears the device slots before
        // that cleanup completes.
        deleteConfirmDialog.setYesOnclickListener("确认") {
            logout()
            deleteData()
            deleteConfirmDialog.dismiss()
        }
        deleteConfirmDialog.setNoOnclickListener("取消") { deleteConfirmDialog.dismiss() }
        deleteConfirmDialog.show()

        // This check runs as soon as the dialog is shown, not on confirmation, so active playback
        // or loading stops even if the user cancels.
        val audioController: AudioController = AudioController.getInstance()
        if (audioController.isStartState) {
            //如果正在播放正在播放和加载都先停止
            AudioHelper.stopAudio()
        }

    }
    /**
     * Nulls the four device slots of the DataHelper singleton, so no device from the signed-out
     * session stays referenced there.
     */
    fun deleteData(){

        DataHelper.getInstance().headDev = null
        DataHelper.getInstance().handDev = null
        DataHelper.getInstance().chestDev = null
        DataHelper.getInstance().lfDev = null
    }

    //我的喜欢数量
    private fun observeMusicCount() {
        // Rewrites the label on every emission of the shared count, for example "12" after a
        // twelfth favourite.
        musicViewModel.musicCollectCounts.observe(this) { musicCount ->
            requireView().findViewById<TextView>(R.id.tv_mine_music_num).text = (musicCount.toString())

        }
    }

    //绑定设备数量
    private fun observeDeviceCount() {
        // Same pattern for bound devices; the count comes from the shared reminder view model.
        sleepRemindViewModel.deviceBindCount.observe(this) { deviceCount ->
            requireView().findViewById<TextView>(R.id.tv_mine_device_num).text = (deviceCount.toString())

        }
    }

    companion object {

        private const val RC_CAMERA_PERM = 122

    }


}
