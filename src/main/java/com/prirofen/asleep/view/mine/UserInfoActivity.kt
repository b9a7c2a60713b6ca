/*
 * Lets the user view and edit their profile. The stored user is loaded through UserInfoViewModel
 * and shown in TextViews. Pickers, child screens and EventBus events then rewrite those TextViews,
 * so the on-screen text is the working state. On save, getUpdateUser parses the text back into
 * updateUserInfo, and checkUser compares it with userInfo so that a request is sent only when a
 * compared field differs. An avatar goes from camera or gallery to ClipImageActivity, then through
 * onActivityResult to a view-model upload, and avatarSuccess shows and broadcasts the result.
 */
package com.prirofen.asleep.view.mine

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.prirofen.asleep.R
import com.prirofen.asleep.event.EventBean
import com.prirofen.asleep.view.base.BaseActivity
import com.prirofen.asleep.view.mine.util.FileUtils
import com.prirofen.asleep.view.mine.util.UserDataParseUtil
import com.prirofen.asleep.view.mine.viewmodel.UserInfoViewModel
import com.prirofen.asleep.view.music.util.GlideUtils
import com.prirofen.asleep.view.music.util.LogUtils
import com.prirofen.comm.bean.Avatar
import com.prirofen.comm.bean.User

import java.io.File
import java.math.RoundingMode
import java.text.DecimalFormat

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 修改用户资料界面
 */
class UserInfoActivity : BaseActivity(), View.OnClickListener {

    /**
     * Supplies the localUser, updateUserLiveData and avatarLiveData streams and receives the
     * updateUserInfo and updateAvatar requests; it is obtained in onCreate before anything
     * observes it.
     */
    private lateinit var userViewModel: UserInfoViewModel
    /**
     * Option layer counts for UserDataParseUtil; showProvinceView passes OPTION_TYPE_THREE_LAYER
     * so the picker covers province, city and district.
     */
    val OPTION_TYPE_ONE_LAYER = 1
    val OPTION_TYPE_TWO_LAYER = 2
    val OPTION_TYPE_THREE_LAYER = 3

    /**
     * The user as loaded, assigned only in the localUser observer; checkUser uses it as the
     * baseline and updateAvatar sends it with the new image path.
     */
    private lateinit var userInfo: User

    /**
     * 用户信息
     */
    private lateinit var updateUserInfo: User

    /**
     * Layout that holds every view id looked up below with findViewById.
     */
    override fun getLayoutRes(): Int {
        return R.layout.activity_user_info
    }

    //原图 仅限用于打开相机，保存原图
    private var tempFile: File? = null

    //popupwindow
    private var popupWindow: PopupWindow? = null

    /**
     * Request codes separate the camera, gallery and crop results in onActivityResult and the two
     * permission requests; the avatar type constants choose the crop shape.
     */
    companion object {
        //相机
        private const val REQUEST_CAPTURE = 100

        //相册
        private const val REQUEST_PICK = 101

        //裁剪
        private const val REQUEST_CROP_PHOTO = 102

        //读写权限
        private const val READ_EXTERNAL_STORAGE_REQUEST_CODE = 103
        /**
         * The camera button requests permissions under this code, while the gallery button uses
         * READ_EXTERNAL_STORAGE_REQUEST_CODE.
         */
        private const val WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 104

        //头像裁剪类型
        private const val AVATAR_ROUND_TYPE = 1
        private const val AVATAR_RECTANGLE_TYPE = 2
    }

    /**
     * Fixed to the rectangle crop: it is sent as the "type" extra to ClipImageActivity and makes
     * onActivityResult preview the result with rounded corners.
     */
    private val type = AVATAR_RECTANGLE_TYPE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model must exist before initEvent and initData attach observers to its
        // LiveData.
        userViewModel = ViewModelProvider(this).get(UserInfoViewModel::class.java)
        // Registration is needed for the two @Subscribe handlers to receive nickname and medical
        // history edits; onDestroy undoes it.
        EventBus.getDefault().register(this)
        // initEvent attaches the localUser observer before initUser asks for the load, so the
        // loaded user reaches initViewData.
        initEvent()
        initUser()
        initData()
    }

    private fun initEvent() {
        findViewById<RelativeLayout>(R.id.rl_user_info)
            .setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.mine_nick_name_layout)
            .setOnClickListener(this)
        findViewById<ImageView>(R.id.img_avatar_more)
            .setOnClickListener(this)
        findViewById<ImageView>(R.id.img_avatar)
            .setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_user_gender)
            .setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_user_age)
            .setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_user_height)
            .setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_user_weight)
            .setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_user_bmi)
            .setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_user_address)
            .setOnClickListener(this)
        findViewById<ImageView>(R.id.img_back)
            .setOnClickListener(this)
        findViewById<ImageView>(R.id.img_save)
            .setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_user_medical_history)
            .setOnClickListener(this)

        // Each delivered user resets both the baseline and the editable copy and then redraws
        // every field; the !! means a null value throws instead of being shown.
        userViewModel.localUser.observe(this, object : Observer<User> {
            override fun onChanged(user: User?) {
                userInfo = user!!
                // updateUserInfo is the object getUpdateUser writes into and the one sent on save,
                // while userInfo stays as loaded for comparison.
                updateUserInfo = userInfo.copy()
                initViewData()
            }

        })
    }

    /**
     * 获取用户信息
     */
    private fun initUser() {
        userViewModel.loadLocalUser()
    }

    /**
     * The profile row, the avatar image and its arrow all open the same photo source popup; every
     * other row opens its own picker or editor.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.img_save -> {
                updateUser()
            }
            R.id.rl_user_info -> {
                initPopupWindow()
            }
            R.id.rl_user_age -> {
                showAgeView()
            }
            R.id.rl_user_gender -> {
                showGenderView()
            }
            R.id.rl_user_height -> {
                showStaturesView()
            }
            R.id.rl_user_weight -> {
                showWeightView()
            }
            R.id.rl_user_address -> {
                showProvinceView()
            }
            R.id.img_avatar -> {
                initPopupWindow()
            }
            R.id.img_avatar_more -> {
                initPopupWindow()
            }
            R.id.img_back -> {
                finish()
            }
            R.id.mine_nick_name_layout -> {
                modifyNickName()
            }
            R.id.rl_user_medical_history -> {
                modifyMedicalHistory()
            }

        }

    }

    /**
     * The UserDataParseUtil data is set up here, before any picker can be opened by a click. The
     * observers then send save and avatar results to userInfoSuccess and avatarSuccess.
     */
    private fun initData() {
        initAges()
        initStatures()
        initWeight()
        initGender()
        initMaritalStatus()
        initProvince()
        observerData(userViewModel.updateUserLiveData, this::userInfoSuccess)
        observerData(userViewModel.avatarLiveData, this::avatarSuccess)
    }

    /**
     * The returned data is ignored: the broadcast carries the local updateUserInfo under the tag
     * "update_user_success", and the screen closes afterwards.
     */
    private fun userInfoSuccess(data: User?) {
        ToastUtils.showShort("更新成功")
        EventBus.getDefault().post(EventBean("update_user_success", "修改用户信息成功", updateUserInfo))
        finish()
    }


    /**
     * getUpdateUser runs first so the broadcast user also carries any unsaved edits from the
     * TextViews, not only the new avatar.
     */
    private fun avatarSuccess(data: Avatar?) {
        ToastUtils.showShort("头像更新成功")
        getUpdateUser()
        // The new avatar address comes from data?.image; if data or image is null, toString() on
        // the nullable value stores the text "null".
        updateUserInfo.avatar = data?.image.toString()
        val options = RequestOptions()
            .circleCrop()
            .placeholder(R.mipmap.icon_avatar_default)
            .error(R.mipmap.icon_avatar_default)
            .dontAnimate()
        // Skipping Glide's memory and disk caches makes the image load afresh instead of reusing a
        // cached picture for the same address.
        Glide.with(this)
            .load(updateUserInfo.avatar)
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .apply(options).into(findViewById<ImageView>(R.id.img_avatar))
        // Uses the same tag as a profile save, so listeners get the updated user either way; only
        // the message text differs.
        EventBus.getDefault().post(EventBean("update_user_success", "修改头像成功", updateUserInfo))
    }


    /**
     * 初始化界面显示
     */
    private fun initViewData() {
        // Empty strings and zero numbers are shown as "待完善", and the get* parsers read that text
        // back as "no value". For example, height 175 shows "175cm" while height 0 shows the
        // placeholder.
        findViewById<TextView>(R.id.tv_nick_name).text =
            if (userInfo.nickName == "") "待完善" else userInfo.nickName
        findViewById<TextView>(R.id.tv_phone_number).text = userInfo.phoneNumber
        findViewById<TextView>(R.id.tv_age).text = if (userInfo.age == 0) "待完善" else userInfo.age.toString()
        findViewById<TextView>(R.id.tv_gender).text = initGenderData()
        findViewById<TextView>(R.id.tv_height).text =
            if (userInfo.height == 0) "待完善" else "${userInfo.height.toString()}cm"
        findViewById<TextView>(R.id.tv_weight).text =
            if (userInfo.weight == 0) "待完善" else "${userInfo.weight.toString()}kg"
        findViewById<TextView>(R.id.tv_bmi).text = if (userInfo.bmi == "") "待完善" else userInfo.bmi
        findViewById<TextView>(R.id.tv_user_address).text =
            if (userInfo.location == "") "待完善" else userInfo.location
        findViewById<TextView>(R.id.tv_user_medical_history).text =
            if (userInfo.medicalHistory == "") "待完善" else userInfo.medicalHistory
        // An empty avatar leaves the layout's default image in place. Otherwise the address is
        // read from updateUserInfo, which at this point was just taken from userInfo.
        if (userInfo.avatar != "") {
            val options = RequestOptions()
                .circleCrop()
                .placeholder(R.mipmap.icon_avatar_default)
                .error(R.mipmap.icon_avatar_default)
                .dontAnimate()
            Glide.with(this)
                .load(updateUserInfo.avatar)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .apply(options)
                .into(findViewById<ImageView>(R.id.img_avatar))
        }

        findViewById<TextView>(R.id.tv_user_medical_history).text =
            if (userInfo.medicalHistory == "") "待完善" else userInfo.medicalHistory

    }

    /**
     * 点击修改昵称
     */
    private fun modifyNickName() {
        // Passes the text on screen, which may be the placeholder; the edited name comes back
        // through onModifyNickName rather than as an activity result.
        val intent = Intent(this, SettingNickNameActivity::class.java)
        intent.putExtra("nickName", findViewById<TextView>(R.id.tv_nick_name).text)
        startActivity(intent)
    }

    /**
     * 点击修改病史
     */
    private fun modifyMedicalHistory() {
        // The edited text comes back through the onModifyCaseHistory event, not as an activity
        // result.
        val intent = Intent(this, SettingMedicalHistoryActivity::class.java)
        intent.putExtra(
            "oldMedicalHistory",
            findViewById<TextView>(R.id.tv_user_medical_history).text
        )
        startActivity(intent)
    }


    /**
     * 1 maps to "男" and 2 to "女"; any other value shows the placeholder, and getGender reverses
     * this mapping.
     */
    private fun initGenderData(): String {
        return if (userInfo.gender == 1) "男" else if (userInfo.gender == 2) "女" else "待完善"
    }


    /**
     * Marriage codes map the same way: 1 to "是", 2 to "否", anything else to the placeholder.
     */
    private fun initMarriageData(): String {
        return if (userInfo.marriage == 1) "是" else if (userInfo.marriage == 2) "否" else "待完善"
    }

    /**
     * 获取BMI指数
     */
    private fun getBmi(height: Int, weight: Int): String {
        // Centimetres become metres, and the pattern "0.#" with FLOOR truncates to one decimal.
        // For 175 cm and 70 kg: 70 / (1.75 × 1.75) = 22.857, giving "22.8". A zero height or
        // weight returns the placeholder.
        var df = DecimalFormat("0.#")
        df.roundingMode = RoundingMode.FLOOR
        val height: Double = height.toDouble() / 100
        val weight: Double = weight.toDouble()
        if (weight > 0 && height > 0) {
            return df.format((weight / (height * height)).toDouble())
        }
        return "待完善"
    }


    /**
     * 获取身高
     */
    private fun getHeight(): Int {
        // Reads the digits before the first "c", so "175cm" gives 175 and the placeholder gives 0.
        // The text is expected to keep the number-then-"cm" shape written by initViewData and the
        // picker.
        val heightStr = findViewById<TextView>(R.id.tv_height).text
        var height = 0
        if (findViewById<TextView>(R.id.tv_height).text != "待完善") {
            height = heightStr.subSequence(0, heightStr.indexOf("c")).toString().toInt()
        }

        return height
    }

    /**
     * 获取体重
     */
    private fun getWeight(): Int {
        // Same parsing on the "kg" suffix: "70kg" gives 70 and the placeholder gives 0.
        val weightStr = findViewById<TextView>(R.id.tv_weight).text
        var weight = 0
        if (findViewById<TextView>(R.id.tv_weight).text != "待完善") {
            weight = weightStr.subSequence(0, weightStr.indexOf("k")).toString().toInt()
        }
        return weight
    }

    /**
     * 获取性别
     */
    private fun getGender(): Int {
        // "男" gives 1, "女" gives 2, and the placeholder or any other text gives 0.
        var gender = 0
        if (findViewById<TextView>(R.id.tv_gender).text != "待完善") {
            gender = if (findViewById<TextView>(R.id.tv_gender).text == "男") 1 else 0
            gender = if (findViewById<TextView>(R.id.tv_gender).text == "女") 2 else gender
        }
        return gender
    }

    /**
     * 获取年龄
     */
    private fun getAge(): Int {
        // Placeholder gives 0; any other text must be a plain integer, or toInt throws
        // NumberFormatException.
        var age = 0
        if (findViewById<TextView>(R.id.tv_age).text != "待完善") {
            age = findViewById<TextView>(R.id.tv_age).text.toString().toInt()
        }
        return age
    }


    /**
     * 初始化性别数据
     */
    private fun initGender() {
        // Thin wrappers around UserDataParseUtil setup, each called once from initData.
        UserDataParseUtil.initGender()
    }


    /**
     * 初始化婚姻状态数据
     */
    private fun initMaritalStatus() {
        UserDataParseUtil.initMaritalStatus()
    }

    /**
     * 初始化年龄数据
     */
    private fun initAges() {
        UserDataParseUtil.initAge()
    }

    /**
     * 初始化体重数据
     */
    private fun initWeight() {
        UserDataParseUtil.initWeight()
    }

    /**
     * 初始化身高数据
     */
    private fun initStatures() {
        UserDataParseUtil.initStature()
    }

    /**
     * 初始化地区数据
     */
    private fun initProvince() {
        UserDataParseUtil.initProvince(this)
    }

    /**
     * 显示身高滑动条
     */
    private fun showStaturesView() {
        // The picker gets an empty preset when no height is set, and otherwise the displayed text
        // such as "175cm".
        val userHeightStr =
            if (findViewById<TextView>(R.id.tv_height).text == "待完善") "" else findViewById<TextView>(
                R.id.tv_height
            ).text as String
        // The chosen text, such as "180cm", replaces the height. BMI is recomputed only when a
        // weight is shown; for example, 180 cm with 70 kg gives 70 / 3.24 = 21.60, shown as
        // "21.6".
        UserDataParseUtil.showStatureView(this,
            userHeightStr,
            object : UserDataParseUtil.DataOptionListener {
                override fun showOptions(text: String?) {
                    findViewById<TextView>(R.id.tv_height).text = text
                    val index = text!!.indexOf("c")
                    val result = text.substring(0, index)
                    val height = result.toInt()
                    val userWeightStr = findViewById<TextView>(R.id.tv_weight).text
                    if (userWeightStr != "待完善") {
                        findViewById<TextView>(R.id.tv_bmi).text = getBmi(height, getWeight())

                    }

                }
            })
    }

    /**
     * 显示体重滑动条
     */
    private fun showWeightView() {

        val userWeightStr =
            if (findViewById<TextView>(R.id.tv_weight).text == "待完善") "" else findViewById<TextView>(
                R.id.tv_weight
            ).text as String
        // The chosen text, such as "65kg", replaces the weight. BMI is recomputed only when a
        // height is shown; 65 kg with 170 cm gives 65 / 2.89 = 22.49, shown as "22.4".
        UserDataParseUtil.showWeightView(this,
            userWeightStr,
            object : UserDataParseUtil.DataOptionListener {
                override fun showOptions(text: String?) {
                    findViewById<TextView>(R.id.tv_weight).text = text
                    val index = text!!.indexOf("k")
                    val result = text.substring(0, index)
                    val weight = result.toInt()
                    val userHeightStr = findViewById<TextView>(R.id.tv_height).text
                    if (userHeightStr != "待完善") {
                        findViewById<TextView>(R.id.tv_bmi).text = getBmi(getHeight(), weight)
                    }
                }
            })
    }

    /**
     * 显示年龄滑动条
     */
    private fun showAgeView() {
        // The age picker gets "0" as its preset when no age is set.
        val userAgeStr =
            if (findViewById<TextView>(R.id.tv_age).text == "待完善") "0" else findViewById<TextView>(
                R.id.tv_age
            ).text as String
        UserDataParseUtil.showAge(this, userAgeStr, object : UserDataParseUtil.DataOptionListener {
            override fun showOptions(text: String?) {
                findViewById<TextView>(R.id.tv_age).text = text
            }
        })
    }


    /**
     * 显示性别滑动条
     */
    private fun showGenderView() {
        // The gender picker also gets "0" when no gender is set, and otherwise the displayed "男"
        // or "女".
        val userGenderStr =
            if (findViewById<TextView>(R.id.tv_gender).text == "待完善") "0" else findViewById<TextView>(
                R.id.tv_gender
            ).text as String
        UserDataParseUtil.showGender(this,
            userGenderStr,
            object : UserDataParseUtil.DataOptionListener {
                override fun showOptions(text: String?) {
                    findViewById<TextView>(R.id.tv_gender).text = text
                }
            })
    }

    /**
     * 显示地区选择
     */
    private fun showProvinceView() {
        // The displayed address is split on single spaces. Three parts preset province, city and
        // district, and two parts leave district empty. Any other count, or the placeholder,
        // leaves all three empty.
        val userAddress = findViewById<TextView>(R.id.tv_user_address).text
        var province = ""
        var city = ""
        var district = ""
        if (userAddress != "待完善") {
            val addressList = userAddress.split(" ")
            if (addressList.size == 3) {
                province = addressList[0]
                city = addressList[1]
                district = addressList[2]
            } else if (addressList.size == 2) {
                province = addressList[0]
                city = addressList[1]
            }
        }


        // The picker's text is written back as-is, and getUpdateUser later copies it into
        // location.
        UserDataParseUtil.showProvinceView(
            this,
            province,
            city,
            district,
            OPTION_TYPE_THREE_LAYER,
            object : UserDataParseUtil.DataOptionListener {
                override fun showOptions(text: String?) {
                    findViewById<TextView>(R.id.tv_user_address).text = text

                }
            })

    }

    /**
     * 更新用户信息
     */
    private fun updateUser() {
        // checkUser returns true when nothing compared has changed, so no request is sent; a sent
        // request ends in userInfoSuccess.
        if (!checkUser()) {
            userViewModel.updateUserInfo(updateUserInfo)
        }
    }

    /**
     * Also fills updateUserInfo from the screen as a side effect, so updateUser relies on it
     * running before the request. The avatar is not compared.
     */
    private fun checkUser(): Boolean {
        getUpdateUser()
        return updateUserInfo.nickName == userInfo.nickName &&
                updateUserInfo.phoneNumber == userInfo.phoneNumber &&
                updateUserInfo.age == userInfo.age &&
                updateUserInfo.gender == userInfo.gender &&
                updateUserInfo.marriage == userInfo.marriage &&
                updateUserInfo.height == userInfo.height &&
                updateUserInfo.weight == userInfo.weight &&
                updateUserInfo.bmi == userInfo.bmi &&
                updateUserInfo.location == userInfo.location &&
                updateUserInfo.medicalHistory == userInfo.medicalHistory
    }

    /**
     * 获取需要上传的用户信息
     */
    private fun getUpdateUser() {
        // Text fields keep their previous value when the placeholder is shown. Age, gender, height
        // and weight are always overwritten, with 0 for the placeholder. Phone number and marriage
        // are not read back here.
        if (findViewById<TextView>(R.id.tv_nick_name).text != "待完善") {
            updateUserInfo.nickName = findViewById<TextView>(R.id.tv_nick_name).text.toString()
        }
        updateUserInfo.age = getAge()
        updateUserInfo.gender = getGender()
        updateUserInfo.height = getHeight()
        updateUserInfo.weight = getWeight()
        if (findViewById<TextView>(R.id.tv_user_address).text != "待完善") {
            updateUserInfo.location = findViewById<TextView>(R.id.tv_user_address).text.toString()
        }
        if (findViewById<TextView>(R.id.tv_bmi).text != "待完善") {
            updateUserInfo.bmi = findViewById<TextView>(R.id.tv_bmi).text.toString()
        }
        if (findViewById<TextView>(R.id.tv_user_medical_history).text != "待完善") {
            updateUserInfo.medicalHistory =
                findViewById<TextView>(R.id.tv_user_medical_history).text.toString()
        }


    }


    private fun initPopupWindow() {
        val popupView =
            LayoutInflater.from(this).inflate(R.layout.layout_popupwindow, null)

        val camera = popupView.findViewById<TextView>(R.id.btn_camera)
        val photo = popupView.findViewById<TextView>(R.id.btn_photo)
        val cancel = popupView.findViewById<TextView>(R.id.btn_cancel)

        // The window is built on the first call and kept in popupWindow for later calls. A
        // transparent background with outside-touch enabled lets a tap outside dismiss it.
        if (popupWindow == null) {
            popupWindow = PopupWindow(
                popupView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            popupWindow!!.setBackgroundDrawable(resources.getDrawable(android.R.color.transparent));//背景透明
            popupWindow!!.isOutsideTouchable = true//设置点击popupwindow外屏幕其它地方消失
        }

        val contentView = LayoutInflater.from(this).inflate(R.layout.activity_user_info, null)
        // Shown along the bottom edge with no offset.
        popupWindow!!.showAtLocation(
            contentView,
            Gravity.BOTTOM,
            0,
            0
        )//在底部显示

        //设置背景半透明
        val lp = window.attributes
        // The activity window is dimmed to half opacity while the popup is open, and the dismiss
        // listener restores full opacity.
        lp.alpha = 0.5f
        window.attributes = lp
        popupWindow!!.setOnDismissListener {
            lp.alpha = 1.0f
            window.attributes = lp
        }

        //拍照
        camera.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Only the write permission is checked. If it is missing, both storage permissions
                // are requested and the camera does not open on this tap. The popup closes in both
                // cases.
                if (ContextCompat.checkSelfPermission(
                        this@UserInfoActivity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) !=
                    PackageManager.PERMISSION_GRANTED
                ) {
                    ActivityCompat.requestPermissions(
                        this@UserInfoActivity,
                        arrayOf(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ), WRITE_EXTERNAL_STORAGE_REQUEST_CODE
                    )
                } else {
                    goToCamera()
                }
                popupWindow!!.dismiss()
            }
        })

        //从相册中获取
        photo.setOnClickListener(object : View.OnClickListener {
            // The gallery opens only when both read and write permissions are granted; otherwise
            // both are requested. The popup closes either way.
            override fun onClick(v: View?) {
                //获取读写权限
                if (ContextCompat.checkSelfPermission(
                        this@UserInfoActivity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(
                        this@UserInfoActivity,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    goToPhoto()
                } else {
                    ActivityCompat.requestPermissions(
                        this@UserInfoActivity,
                        arrayOf(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ), READ_EXTERNAL_STORAGE_REQUEST_CODE
                    )
                }
                popupWindow!!.dismiss()
            }
        })

        cancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                popupWindow!!.dismiss()
            }
        })
    }

    /**
     * 跳转截图界面
     */
    private fun gotoClipActivity(uri: Uri?) {
        // A null uri, such as a gallery result without data, skips cropping. The crop shape and
        // source image travel in the intent, and the result returns under REQUEST_CROP_PHOTO.
        if (uri == null) {
            return
        }
        val intent = Intent()
        intent.setClass(this, ClipImageActivity::class.java)
        intent.putExtra("type", type)
        intent.data = uri
        startActivityForResult(intent, REQUEST_CROP_PHOTO)
    }

    /**
     * 跳转图库
     */
    private fun goToPhoto() {
        LogUtils.instance().logI("UserInfoActivity","*****************打开图库********************")
        // The system picker returns the chosen image's uri in data.data, which onActivityResult
        // handles under REQUEST_PICK.
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        //打开非文档形式的图库 并返回被选中图片uri
        startActivityForResult(Intent.createChooser(intent, "请选择图片"), REQUEST_PICK)
    }

    /**
     * 跳转相机
     */
    private fun goToCamera() {
        LogUtils.instance().logI("UserInfoActivity","*****************打开相机********************")
        // The full-size photo goes to an "/image/" folder on external storage, named by the
        // current time in milliseconds plus ".jpg", and tempFile keeps it for the result.
        val dirPath = FileUtils.checkDirPath(Environment.getExternalStorageDirectory().path + "/image/")
        val fileName = System.currentTimeMillis().toString() + ".jpg"
        tempFile = File(dirPath, fileName)
        //调用系统相机
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.flags = Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            val uri = FileProvider.getUriForFile(
                this@UserInfoActivity, "com.prirofen.asleep.fileProvider",
                tempFile!!
            )
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile))
        }
        startActivityForResult(intent, REQUEST_CAPTURE)
    }

    /**
     * Camera and gallery results both lead to the crop screen, and only the crop result is
     * decoded, saved and uploaded. A result other than RESULT_OK for any code does nothing here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CAPTURE) {//调用相机拍照
            if (resultCode == RESULT_OK) {
                // The camera writes to the EXTRA_OUTPUT location, so the uri is built from
                // tempFile rather than read from data.
                val uri = Uri.fromFile(tempFile!!)
                gotoClipActivity(uri)
            }
        } else if (requestCode == REQUEST_PICK) {  //直接从相册获取
            if (resultCode == RESULT_OK) {
                gotoClipActivity(data?.data)
            }
        } else if (requestCode == REQUEST_CROP_PHOTO) {  //截取图片
            if (resultCode == RESULT_OK) {
                if (data == null) {
                    return
                }
                // A crop result without a uri is ignored. Otherwise the uri is turned into a file
                // path by FileUtils.
                val uri = data.data ?: return
                var clipPhotoPath = ""
                //uri转化为真实路径
                clipPhotoPath = FileUtils.getRealFilePathFromUri(applicationContext, uri)

                // BitmapFactory.decodeFile returns null when the path cannot be decoded.
                val bitmap = BitmapFactory.decodeFile(clipPhotoPath)

                //矩形裁剪时以圆角图片显示头像
                if (type == AVATAR_RECTANGLE_TYPE) {
                    // Shows the cropped file at once with a corner radius of 15, before the upload
                    // finishes.
                    GlideUtils.loadRoundImage(this,clipPhotoPath,findViewById(R.id.img_avatar),15,R.mipmap.icon_avatar_default)
                }

                //保存到本地
                FileUtils.getInstance().saveAvatarToLocal(bitmap, clipPhotoPath)
                //上传服务器
                updateAvatar(clipPhotoPath)

            }
        }
        // super receives every result, including codes this activity does not handle.
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * 更新头像
     */
    private fun updateAvatar(avatarPath: String) {
        // The result returns through avatarLiveData to avatarSuccess.
        userViewModel.updateAvatar(avatarPath, userInfo)
    }


    /**
     * Delivered on the main thread so the TextView can be updated directly. Only the
     * "update_nick_name" tag is applied, and the new name is saved only when the save button is
     * pressed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onModifyNickName(data: EventBean) {
        if (data.tag == "update_nick_name") {
            findViewById<TextView>(R.id.tv_nick_name).text = data.msg
        }
    }

    /**
     * Only the "update_case_history" tag is applied; the text is stored on the next save through
     * getUpdateUser.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onModifyCaseHistory(data: EventBean) {
        if (data.tag == "update_case_history") {
            findViewById<TextView>(R.id.tv_user_medical_history).text = data.msg
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the registration in onCreate so the bus stops delivering events to this finished
        // activity.
        EventBus.getDefault().unregister(this)
    }


}
