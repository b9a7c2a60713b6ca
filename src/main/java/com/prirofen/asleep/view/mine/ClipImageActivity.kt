/*
 * Provides an image-crop screen built on a matrix-drawn ImageView. The picked image is decoded
 * downsampled and upright, then fitted so that it covers a fixed centred frame, and the user pans
 * and pinches it from there. imageMatrix is the shared state: fitToFrame sets it, the gesture
 * handlers post changes to it, keepFrameCovered clamps it after each change, and confirm inverts
 * it to map the frame back to bitmap pixels. The overlay and the crop both use frameOf, so the
 * outlined area is the area that gets cut.
 */
package com.prirofen.asleep.view.mine

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.media.ExifInterface
import android.net.Uri
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.widget.ImageView
import com.blankj.utilcode.util.ToastUtils
import com.orhanobut.logger.Logger
import com.prirofen.asleep.R
import com.prirofen.asleep.view.base.BaseActivity
import com.prirofen.asleep.view.mine.util.FileUtils
import java.io.File
import java.io.FileOutputStream

/**
 * Crops the image at intent.data. Extra "type": 1 shows a round frame, 2 a square one; the user
 * moves and pinches the image under the fixed frame. Confirm writes the part inside the frame to
 * a JPEG in the cache folder and returns RESULT_OK with data = Uri.fromFile(that file).
 */
class ClipImageActivity : BaseActivity() {
    /**
     * Read from the "type" extra; only TYPE_ROUND draws the circle, and any other value draws the
     * square.
     */
    private var type = TYPE_ROUND
    /**
     * Null until decoding succeeds; the fit, clamp and confirm steps return early while it is
     * null.
     */
    private var bitmap: Bitmap? = null
    /**
     * Maps bitmap pixels to view pixels; every change to it is followed by setting it on
     * imageView.
     */
    private val imageMatrix = Matrix()
    /**
     * The smallest scale at which the bitmap still covers the frame, recomputed on each fit and
     * used as the zoom floor.
     */
    private var minScale = 1f
    /**
     * The last pointer position of a one-finger drag, so each move translates by the delta since
     * the previous event.
     */
    private var lastX = 0f
    private var lastY = 0f
    /**
     * Set on ACTION_DOWN and cleared by any extra or lifted pointer, so only a single-finger drag
     * that began with a fresh touch moves the image.
     */
    private var dragging = false
    private lateinit var imageView: ImageView
    private lateinit var scaleDetector: ScaleGestureDetector

    override fun getLayoutRes(): Int = R.layout.act_clip_image

    override fun initViewControls() {
        type = intent.getIntExtra("type", TYPE_ROUND)
        imageView = findViewById(R.id.iv_clip_image)
        // The overlay draws from the frame view's own bounds through frameOf.
        findViewById<View>(R.id.view_clip_frame).background = FrameDrawable()
        findViewById<View>(R.id.btn_clip_cancel).setOnClickListener {
            setResult(RESULT_CANCELED)
            finish()
        }
        findViewById<View>(R.id.btn_clip_confirm).setOnClickListener { confirm() }

        val bmp = intent.data?.let { decode(it) }
        // A missing intent.data and a failed decode both end here with a toast and
        // RESULT_CANCELED.
        if (bmp == null) {
            ToastUtils.showShort("图片加载失败")
            setResult(RESULT_CANCELED)
            finish()
            return
        }
        bitmap = bmp
        // With MATRIX the view draws the bitmap through imageMatrix and does no fitting of its
        // own.
        imageView.scaleType = ImageView.ScaleType.MATRIX
        imageView.setImageBitmap(bmp)
        scaleDetector = ScaleGestureDetector(this,
            object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
                override fun onScale(detector: ScaleGestureDetector): Boolean {
                    // Scales about the fingers' focal point; keepFrameCovered then undoes any zoom
                    // below minScale and pulls the edges back over the frame.
                    imageMatrix.postScale(
                        detector.scaleFactor, detector.scaleFactor, detector.focusX, detector.focusY
                    )
                    keepFrameCovered()
                    return true
                }
            })
        // Returning true consumes every event, so the view keeps receiving the rest of the
        // gesture.
        imageView.setOnTouchListener { _, event ->
            onImageTouch(event)
            true
        }
        // Fits again whenever the view's size changes, the first layout included.
        imageView.addOnLayoutChangeListener { v, _, _, _, _, oldLeft, oldTop, oldRight, oldBottom ->
            if (v.width != oldRight - oldLeft || v.height != oldBottom - oldTop) fitToFrame()
        }
    }

    /**
     * The frame: a centred square, 80% of the shorter side.
     */
    private fun frameOf(width: Int, height: Int): RectF {
        // For a 1080×1920 view: side = 864, left = (1080 − 864) / 2 = 108, top = (1920 − 864) / 2
        // = 528.
        val side = minOf(width, height) * 0.8f
        val left = (width - side) / 2
        val top = (height - side) / 2
        return RectF(left, top, left + side, top + side)
    }

    private fun fitToFrame() {
        // Does nothing before there is a bitmap or before layout; the layout listener calls it
        // again once the size is known.
        val bmp = bitmap ?: return
        if (imageView.width == 0 || imageView.height == 0) return
        val frame = frameOf(imageView.width, imageView.height)
        // The larger ratio makes the shorter bitmap side fill the frame: a 4000×3000 bitmap and an
        // 864 frame give max(0.216, 0.288) = 0.288, so the height fits exactly and the width
        // overflows.
        minScale = maxOf(frame.width() / bmp.width, frame.height() / bmp.height)
        imageMatrix.setScale(minScale, minScale)
        // Centres the scaled bitmap on the frame's centre.
        imageMatrix.postTranslate(
            frame.centerX() - bmp.width * minScale / 2,
            frame.centerY() - bmp.height * minScale / 2
        )
        imageView.imageMatrix = imageMatrix
    }

    /**
     * Undoes zooming out below the fitting scale and moving an edge of the image into the frame.
     */
    private fun keepFrameCovered() {
        val bmp = bitmap ?: return
        val frame = frameOf(imageView.width, imageView.height)
        val values = FloatArray(9)
        imageMatrix.getValues(values)
        // Only the x scale is checked; the matrix gets only uniform scales and translations, so
        // the x and y scales stay equal.
        if (values[Matrix.MSCALE_X] < minScale) {
            val fix = minScale / values[Matrix.MSCALE_X]
            // Scaling about the frame centre restores minScale exactly: a scale of 0.2 with a
            // minScale of 0.288 gives fix = 1.44.
            imageMatrix.postScale(fix, fix, frame.centerX(), frame.centerY())
        }
        // The bitmap's bounds in view coordinates under the current matrix.
        val rect = RectF(0f, 0f, bmp.width.toFloat(), bmp.height.toFloat())
        imageMatrix.mapRect(rect)
        // Once the scale is at least minScale the image is at least as wide as the frame, so at
        // most one side can be inside it, and dx pulls that edge back to the frame.
        val dx = when {
            rect.left > frame.left -> frame.left - rect.left
            rect.right < frame.right -> frame.right - rect.right
            else -> 0f
        }
        val dy = when {
            rect.top > frame.top -> frame.top - rect.top
            rect.bottom < frame.bottom -> frame.bottom - rect.bottom
            else -> 0f
        }
        imageMatrix.postTranslate(dx, dy)
        imageView.imageMatrix = imageMatrix
    }

    /**
     * The scale detector sees every event first so that it can pick up a pinch that starts during
     * a drag.
     */
    private fun onImageTouch(event: MotionEvent) {
        scaleDetector.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastX = event.x
                lastY = event.y
                dragging = true
            }
            // After a pinch the drag resumes only with a new touch, so the image does not jump.
            MotionEvent.ACTION_POINTER_DOWN, MotionEvent.ACTION_POINTER_UP,
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> dragging = false
            // Moves are ignored while a pinch is in progress, so the image follows only one kind
            // of gesture at a time.
            MotionEvent.ACTION_MOVE -> if (dragging && !scaleDetector.isInProgress) {
                imageMatrix.postTranslate(event.x - lastX, event.y - lastY)
                lastX = event.x
                lastY = event.y
                keepFrameCovered()
            }
        }
    }

    /**
     * Maps the on-screen frame through the inverse matrix into bitmap pixels, cuts that region,
     * shrinks it to at most OUT_SIZE wide and saves it.
     */
    private fun confirm() {
        val bmp = bitmap ?: return
        val inverse = Matrix()
        // Returns without result when the view has no size yet or the matrix can't be inverted.
        if (imageView.width == 0 || !imageMatrix.invert(inverse)) return
        val src = frameOf(imageView.width, imageView.height)
        inverse.mapRect(src)
        // Clamping absorbs float rounding: left and top stay inside the bitmap, and width and
        // height are at least 1 and never run past its right or bottom edge.
        val left = src.left.toInt().coerceIn(0, bmp.width - 1)
        val top = src.top.toInt().coerceIn(0, bmp.height - 1)
        val width = src.width().toInt().coerceIn(1, bmp.width - left)
        val height = src.height().toInt().coerceIn(1, bmp.height - top)
        var clip = Bitmap.createBitmap(bmp, left, top, width, height)
        // The aspect ratio is kept: a 3000×3000 crop becomes 600×600, and a 3000×2990 crop becomes
        // 600×598.
        if (width > OUT_SIZE) {
            clip = Bitmap.createScaledBitmap(clip, OUT_SIZE, OUT_SIZE * height / width, true)
        }
        // Uses the external cache folder when it is available and the internal one otherwise; the
        // millisecond timestamp keeps the names of successive crops distinct.
        val dir = FileUtils.checkDirPath((externalCacheDir ?: cacheDir).path + "/clip")
        val file = File(dir, "clip_" + System.currentTimeMillis() + ".jpg")
        try {
            FileOutputStream(file).use { clip.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        } catch (e: Exception) {
            Logger.d("clip save failed: $e")
            ToastUtils.showShort("图片保存失败")
            return
        }
        setResult(RESULT_OK, Intent().setData(Uri.fromFile(file)))
        finish()
    }

    /**
     * Decodes at most about 2048 px on the longer side and applies the EXIF rotation.
     */
    private fun decode(uri: Uri): Bitmap? {
        return try {
            // The first pass reads only the dimensions, so no pixels are allocated.
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            contentResolver.openInputStream(uri)
                ?.use { BitmapFactory.decodeStream(it, null, bounds) }
            var sample = 1
            // Doubles sample until the long side fits: 5000 gives 5000, then 2500, then 1250, so
            // sample = 4; if the bounds pass fails, the sizes are not above the limit and sample
            // stays 1.
            while (maxOf(bounds.outWidth, bounds.outHeight) / sample > MAX_DECODE_SIZE) sample *= 2
            val options = BitmapFactory.Options().apply { inSampleSize = sample }
            // The stream is opened again for the real decode; a null stream or a failed decode
            // returns null.
            val bmp = contentResolver.openInputStream(uri)
                ?.use { BitmapFactory.decodeStream(it, null, options) } ?: return null
            // A third open reads the EXIF orientation; a null stream leaves orientation null,
            // which maps to 0 degrees.
            val orientation = contentResolver.openInputStream(uri)?.use {
                ExifInterface(it).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL
                )
            }
            // Flip and transpose orientations also map to 0, so only pure rotations are corrected.
            val degrees = when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> 90f
                ExifInterface.ORIENTATION_ROTATE_180 -> 180f
                ExifInterface.ORIENTATION_ROTATE_270 -> 270f
                else -> 0f
            }
            // A 90 or 270 degree rotation swaps the result's width and height.
            if (degrees == 0f) bmp else Bitmap.createBitmap(
                bmp, 0, 0, bmp.width, bmp.height, Matrix().apply { postRotate(degrees) }, true
            )
        } catch (e: Exception) {
            Logger.d("clip decode failed: $e")
            null
        }
    }

    /**
     * Dims everything outside the frame and outlines it: a circle for type 1, a square otherwise.
     */
    private inner class FrameDrawable : Drawable() {
        /**
         * Fills the path outside the frame.
         */
        private val maskPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.parseColor("#99000000")
        }
        private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            color = Color.WHITE
            // 2 dp converted to pixels.
            strokeWidth = 2 * resources.displayMetrics.density
        }

        override fun draw(canvas: Canvas) {
            val frame = frameOf(bounds.width(), bounds.height())
            val path = Path().apply {
                // EVEN_ODD turns the inner shape into a hole, so the full rectangle plus the frame
                // fills only the area between them.
                fillType = Path.FillType.EVEN_ODD
                addRect(RectF(bounds), Path.Direction.CW)
            }
            if (type == TYPE_ROUND) {
                val radius = frame.width() / 2
                path.addCircle(frame.centerX(), frame.centerY(), radius, Path.Direction.CW)
                canvas.drawPath(path, maskPaint)
                canvas.drawCircle(frame.centerX(), frame.centerY(), radius, borderPaint)
            } else {
                path.addRect(frame, Path.Direction.CW)
                canvas.drawPath(path, maskPaint)
                canvas.drawRect(frame, borderPaint)
            }
        }

        /**
         * Alpha and colour filter requests are ignored; the paints keep their own settings.
         */
        override fun setAlpha(alpha: Int) {}

        override fun setColorFilter(colorFilter: ColorFilter?) {}

        /**
         * The frame area draws nothing, so whatever is beneath shows through.
         */
        @Suppress("OVERRIDE_DEPRECATION")
        override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
    }

    /**
     * OUT_SIZE caps the saved crop's width in pixels; MAX_DECODE_SIZE bounds the long side that
     * decode aims for when it picks inSampleSize.
     */
    companion object {
        private const val TYPE_ROUND = 1
        private const val OUT_SIZE = 600
        private const val MAX_DECODE_SIZE = 2048
    }
}
