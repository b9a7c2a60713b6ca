/*
 * A feedback screen where the user types a description, picks one or more problem types from a
 * three-column grid and attaches up to three images in slots 1 to 3. filesMap maps each slot
 * number to an image path, with an empty string meaning a cleared slot, and curPicturePos names
 * the slot the next pick starts at. Tapping a slot runs the storage-permission check, then the
 * Matisse picker. onActivityResult spreads the picks over consecutive slots and sends each file to
 * Luban, whose callbacks call showImage to draw the slot. Submitting validates the input and hands
 * the text, the types and filesMap to FeedbackViewModel, and feedbackSuccess closes the screen
 * once its LiveData fires.
 */
package com.prirofen.asleep.view.mine.feedback

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Environment
import android.text.InputFilter
import android.text.TextUtils
import android.view.View
import androidx.activity.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.prirofen.asleep.ASleepApplication
import com.prirofen.asleep.R
import com.prirofen.asleep.utils.EmojiExcludeFilter
import com.prirofen.asleep.view.base.BaseActivity
import com.prirofen.comm.bean.QuestionFeedbackType
import com.orhanobut.logger.Logger
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.PicassoEngine
import kotlinx.android.synthetic.main.act_feed_back.*
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions
import top.zibin.luban.CompressionPredicate
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener
import java.io.File

class FeedbackActivity : BaseActivity(), EasyPermissions.PermissionCallbacks {


    lateinit var feedbackAdapter: FeedbackAdapter
    private val feedbackViewModel by viewModels<FeedbackViewModel>()
    /**
     * Slot (1–3) that receives the first image of the next picker result. The slot click listeners
     * set it, and onActivityResult advances it while it assigns several picks.
     */
    var curPicturePos: Int = 1
    /**
     * Keys are slot numbers 1..3. A slot never filled has no key, so lookups give null, while a
     * cleared slot holds "". Both cases are treated as empty through isNullOrEmpty or isNotEmpty
     * checks.
     */
    val filesMap: MutableMap<Int, String> = mutableMapOf()


    override fun getLayoutRes(): Int {
        return R.layout.act_feed_back
    }

    override fun initViewControls() {
        setSupportActionBar(toolbar2)
        supportActionBar?.setDisplayUseLogoEnabled(false)
        title = ""
        toolbar2.setNavigationIcon(R.mipmap.ic_return)
        toolbar2.setNavigationOnClickListener {
            finish()
        }
        tv_header_title.text = "问题反馈"

        img_save.visibility = View.INVISIBLE

        //监听数据
        observerData(feedbackViewModel.feedbackLiveData, ::feedbackSuccess)

        val layoutManager = GridLayoutManager(this, 3)
        rc_feedback_type.layoutManager = layoutManager
        feedbackAdapter = FeedbackAdapter()
        // The adapter shows the fixed list from QuestionFeedbackType; the user's choice is read
        // back later through getSelectTypes.
        feedbackAdapter.data = QuestionFeedbackType.getQuestionFeedbackType().toMutableList()

        rc_feedback_type.adapter = feedbackAdapter
        initSelectPic()

        btn_submit_feedback.setOnClickListener {
            submitFeedback()
        }

        //防止输入是单纯的emoji符合
        val filter = arrayOfNulls<InputFilter>(2)
        // Both array entries are filled, so no null filter reaches the EditText. Text is capped at
        // 200 characters before EmojiExcludeFilter runs, and assigning the array replaces any
        // filters the view had.
        filter[0] = InputFilter.LengthFilter(200)
        filter[1] = EmojiExcludeFilter()
        feedback_content.filters = filter
    }

    private fun initSelectPic() {
        //选择图片1
        iv_pic_1.setOnClickListener {
            curPicturePos = 1
            openReadExternalStorage()
        }

        //选择图片2
        iv_pic_2.setOnClickListener {
            curPicturePos = 2
            openReadExternalStorage()
        }

        //选择图片3
        iv_pic_3.setOnClickListener {
            curPicturePos = 3
            openReadExternalStorage()
        }

        //删除第一张图片
        iv_delete_img_1.setOnClickListener {
            // Deleting slot 1 shifts later images down. With three images, {1:a,2:b,3:c} becomes
            // {1:b,2:c,3:""}, and slot 3 stays visible as an empty target. With two, {1:a,2:b}
            // becomes {1:b,2:""}, and slot 3 is hidden. With one, slot 1 is cleared and slot 2
            // hidden.
            if (filesMap[3]?.isNotEmpty() == true) {//有三张图片
                Glide.with(this).load(filesMap[2]).fitCenter().into(iv_pic_1)
                Glide.with(this).load(filesMap[3]).fitCenter().into(iv_pic_2)
                filesMap[1] = filesMap[2] ?: ""
                filesMap[2] = filesMap[3] ?: ""
                resetImagePos3()
            } else if (filesMap[2]?.isNotEmpty() == true) {
                //有两张图片
                Glide.with(this).load(filesMap[2]).fitCenter().into(iv_pic_1)
                filesMap[1] = filesMap[2] ?: ""
                resetImagePos2()
                hideImagePos3()

            } else {
                //只有一张
                resetImagePos1()
                hideImagePos2()
            }
        }
        //删除第二张图片
        iv_delete_img_2.setOnClickListener {
            // If slot 3 holds an image it moves into slot 2, and slot 3 becomes an empty visible
            // target. Otherwise slot 2 is emptied and slot 3 hidden, so only the next free slot is
            // offered.
            if (filesMap[3]?.isNotEmpty() == true) {
                filesMap[2] = filesMap[3] ?: ""
                filesMap[3] = ""
                Glide.with(this).load(filesMap[2]).fitCenter().into(iv_pic_2)
                resetImagePos3()
            } else {
                resetImagePos2()
                hideImagePos3()
            }

        }
        //删除第三张图片
        iv_delete_img_3.setOnClickListener {
            // The last slot has nothing after it to shift, so it is simply emptied and left
            // visible for a new pick.
            resetImagePos3()
        }
    }

    /**
     * Empties a slot but keeps it visible as a pick target. The two view_pic marker views show
     * while a slot is empty, and showImage hides them once an image is drawn.
     */
    private fun resetImagePos1() {
        filesMap[1] = ""
        iv_pic_1.setImageDrawable(null)
        iv_delete_img_1.visibility = View.INVISIBLE
        iv_pic_1.visibility=View.VISIBLE
        view_pic1_h.visibility = View.VISIBLE
        view_pic1_v.visibility = View.VISIBLE
    }

    private fun resetImagePos2() {
        filesMap[2] = ""
        iv_pic_2.setImageDrawable(null)
        iv_delete_img_2.visibility = View.INVISIBLE
        iv_pic_2.visibility=View.VISIBLE
        view_pic2_h.visibility = View.VISIBLE
        view_pic2_v.visibility = View.VISIBLE

    }

    /**
     * Like resetImagePos2 but hides the whole slot, so it can't be tapped until showImage for slot
     * 1 shows it again.
     */
    private fun hideImagePos2() {
        filesMap[2] = ""
        iv_pic_2.setImageDrawable(null)
        iv_delete_img_2.visibility = View.INVISIBLE
        iv_pic_2.visibility=View.INVISIBLE
        view_pic2_h.visibility = View.INVISIBLE
        view_pic2_v.visibility = View.INVISIBLE
    }

    /**
     * Shows slot 2 as an empty target without changing filesMap.
     */
    private fun showImagePos2() {
        iv_pic_2.setImageDrawable(null)
        iv_delete_img_2.visibility = View.INVISIBLE
        iv_pic_2.visibility=View.VISIBLE
        view_pic2_h.visibility = View.VISIBLE
        view_pic2_v.visibility = View.VISIBLE
    }

    private fun resetImagePos3() {
        filesMap[3] = ""
        iv_pic_3.setImageDrawable(null)
        iv_delete_img_3.visibility = View.INVISIBLE
        iv_pic_3.visibility=View.VISIBLE
        view_pic3_h.visibility = View.VISIBLE
        view_pic3_v.visibility = View.VISIBLE
    }

    private fun hideImagePos3() {
        filesMap[3] = ""
        iv_pic_3.setImageDrawable(null)
        iv_delete_img_3.visibility = View.INVISIBLE
        iv_pic_3.visibility=View.INVISIBLE
        view_pic3_h.visibility = View.INVISIBLE
        view_pic3_v.visibility = View.INVISIBLE
    }

    private fun openMatisse() {
        // Caps the picks so they never pass slot 3. Starting at slot 1 allows 3 images, slot 2
        // allows 2 and slot 3 allows 1.
        var max = 4 - curPicturePos
        Matisse.from(this)
            .choose(MimeType.ofImage())
            .countable(true)
            .maxSelectable(max)
            .imageEngine(PicassoEngine())
            .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
            .thumbnailScale(0.85f)
            .forResult(REQUEST_CODE_CHOOSE)
    }

    /**
     * Draws the path stored for the slot, hides its empty markers and shows its delete button. For
     * slots 1 and 2 it reveals the next slot as a pick target when that slot is still empty. It
     * runs from the compression callbacks, once per picked file.
     */
    private fun showImage(curShowPos: Int) {
        var file = filesMap[curShowPos]
        if (curShowPos == 1) {
            Glide.with(this).load(file).fitCenter().into(iv_pic_1)
            view_pic1_h.visibility = View.INVISIBLE
            view_pic1_v.visibility = View.INVISIBLE
            iv_delete_img_1.visibility = View.VISIBLE
            if (filesMap[2].isNullOrEmpty()) {
                iv_pic_2.visibility = View.VISIBLE
                view_pic2_h.visibility = View.VISIBLE
                view_pic2_v.visibility = View.VISIBLE
            }
        } else if (curShowPos == 2) {
            Glide.with(this).load(file).fitCenter().into(iv_pic_2)
            iv_pic_2.visibility = View.VISIBLE
            view_pic2_h.visibility = View.INVISIBLE
            view_pic2_v.visibility = View.INVISIBLE
            iv_delete_img_2.visibility = View.VISIBLE
            if (filesMap[3].isNullOrEmpty()) {
                iv_pic_3.visibility = View.VISIBLE
                view_pic3_h.visibility = View.VISIBLE
                view_pic3_v.visibility = View.VISIBLE
            }
        } else if (curShowPos == 3) {
            iv_pic_3.visibility = View.VISIBLE
            Glide.with(this).load(file).fitCenter().into(iv_pic_3)
            view_pic3_h.visibility = View.INVISIBLE
            view_pic3_v.visibility = View.INVISIBLE
            iv_delete_img_3.visibility = View.VISIBLE
        }
    }

    /**
     * The response payload is ignored; any emission from feedbackLiveData counts as success.
     */
    private fun feedbackSuccess(data: Any?) {
        hideProgressBar()
        ToastUtils.showShort("意见反馈已提交")
        finish()
    }

    /**
     * The description is checked before the types, so only one toast shows at a time. Only
     * emptiness is tested, so text made of spaces passes.
     */
    private fun isValideInput(): Boolean {
        var content = feedback_content.text.toString()
        if (content.isEmpty()) {
            ToastUtils.showShort("请输入问题描述内容")
            return false
        }
        var types = feedbackAdapter.getSelectTypes()
        if (types.isNullOrEmpty()) {
            ToastUtils.showShort("请选择问题类型")
            return false
        }
        return true
    }

    //提交意见反馈
    private fun submitFeedback() {
        if (isValideInput()) {
            var content = feedback_content.text.toString()
            val types = feedbackAdapter.getSelectTypes()
            showProgressBar()
            // filesMap is passed whole, including "" entries for slots that were cleared.
            feedbackViewModel.submitFeedback(content, types, filesMap)
        }
    }

    /**
     * Paths from the most recent picker result.
     */
    var mSelected: List<String> = emptyList()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker or any other request code leaves the slots unchanged.
        if (requestCode == REQUEST_CODE_CHOOSE && resultCode == Activity.RESULT_OK) {
            mSelected = Matisse.obtainPathResult(data)
            Logger.d("mSelected: $mSelected")

            // The raw path is stored first so the slot already counts as used while compression
            // runs. Example: curPicturePos 2 with two picks fills slots 2 and 3. curPicturePos is
            // not advanced past the last pick, so it ends at 3.
            mSelected.forEachIndexed { i, s ->
                filesMap[curPicturePos] = mSelected[i]
                compressFile(mSelected[i], curPicturePos)
                if (i < mSelected.size - 1) {
                    curPicturePos++
                }
            }

        }
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // EasyPermissions handles the request result.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * Only logs; reopening the picker after a grant is left to the annotated method.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        Logger.d("onPermissionsGranted:" + requestCode + ":" + perms.size)
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        Logger.d("onPermissionsDenied:" + requestCode + ":" + perms.size)
        // Only a permanent denial leads to the settings dialog, since the system will no longer
        // show its own prompt. A plain denial just returns, and the next tap asks again.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            AppSettingsDialog.Builder(this)
                .setTitle("权限")
                .setRationale("需要外部存储器权限，需要在设置，打开应用权限")
                .build()
                .show()
        }
    }

    /**
     * Opens the picker straight away when read access is already held. Otherwise it asks for the
     * permission, and the annotation reruns this method once access is granted.
     */
    @AfterPermissionGranted(RC_READ_PERMSTORAGE)
    private fun openReadExternalStorage() {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            openMatisse()
        } else {
            EasyPermissions.requestPermissions(
                this,
                "选择图片，需要读取存储器权限", RC_READ_PERMSTORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE

            )
        }
    }

    /**
     * A null path does nothing, so no progress bar is shown. Files Luban skips, such as GIFs or
     * files under the 100 KB threshold, are not compressed, and the output goes to the app's
     * pictures directory. On success the slot's path is replaced with the compressed file. On
     * error the original path stays, and either way the slot is drawn.
     */
    private fun compressFile(file: String?, curShowPos: Int) {
        file?.let {
            Luban.with(this)
                .load(file)
                .ignoreBy(100) //< 100kb 不压缩
                .setTargetDir(getPath())
                // skip empty paths and gif images
                .filter(CompressionPredicate { path ->
                    !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"))
                })
                .setCompressListener(object : OnCompressListener {
                    // Each file's compression shows the progress bar, and each completion hides
                    // it.
                    override fun onStart() {
                        showProgressBar()
                    }

                    override fun onSuccess(file: File?) {
                        file?.let {
                            filesMap[curShowPos] = file.toString()
                        }
                        showImage(curShowPos)
                        hideProgressBar()
                    }

                    override fun onError(e: Throwable) {
                        showImage(curShowPos)
                        hideProgressBar()
                    }
                }).launch()
        }
    }

    /**
     * Returns the app-specific external Pictures directory as a string, for use as Luban's output
     * directory.
     */
    private fun getPath(): String {
        val path =
            ASleepApplication.aSleepApplication.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        return "$path"
    }

    /**
     * Separate request codes keep the permission result apart from the picker's activity result.
     */
    companion object {
        private const val RC_READ_PERMSTORAGE = 2002
        private const val REQUEST_CODE_CHOOSE = 2001
    }


}
