/*
 * Lets the user write a new comment on an event, or edit an existing one, with text and up to nine
 * images, then sends it to the server. initData picks create or edit mode from the intent extras
 * and builds the working `comment`: a fresh one, or a copy of the passed comment. initView wires
 * the Save button and the nine image and delete slots. reloadImages draws the slots from
 * comment.imageArray, which mixes String entries (already uploaded) with Bitmap entries (picked
 * here in onActivityResult). Saving runs saveComment, then uploadImageIfNeeded, which swaps each
 * Bitmap for its upload key, then readyToFinish, which creates or updates the comment and closes
 * with RESULT_OK.
 */
package com.prinolor.android.teamie.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils
import com.donkingliang.imageselector.utils.ImageSelector
import com.jaldedex.libmodule.http.callback.HttpRequestCallBackKT
import com.jaldedex.libmodule.http.exception.APiExceptionKT
import com.jaldedex.libmodule.image.GlideImageUtil
import com.prinolor.android.teamie.R
import com.prinolor.android.teamie.data.entity.Event
import com.prinolor.android.teamie.data.entity.EventComment
import com.prinolor.android.teamie.data.entity.results.UploadResult
import com.prinolor.android.teamie.data.networking.NetworkManager
import com.prinolor.android.teamie.ui.base.TeamieBaseActivity
import com.prinolor.android.teamie.utils.AppManager
import com.prinolor.android.teamie.utils.QiNiuManager
import java.io.ByteArrayOutputStream

class EventCommentActivity : TeamieBaseActivity() {
    /**
     * Switched to edit only in initData, when a "comment" extra is present. It decides the toolbar
     * title, whether an empty save leaves the screen, and whether readyToFinish calls add or
     * update.
     */
    private var pageType = PAGE_TYPE_CREATE
    private var event: Event? = null
    /**
     * Working comment edited by this screen. Every later method dereferences it with !!, so
     * initData must run before initView and the click handlers.
     */
    var comment: EventComment? = null
    /**
     * The comment as received in edit mode. Edits are made on the copy held in comment instead.
     */
    private var originComment: EventComment? = null

    /**
     * These three point at the first empty slot, which shows the add icon instead of an image.
     * reloadImages clears and reassigns them on every call, and they stay null when nine images
     * are present.
     */
    private var addImageView: ImageView? = null
    private var addFrameLayout: FrameLayout? = null
    private var addDeleteImageView: ImageView? = null

    override fun getLayoutResId(): Int {
        return R.layout.activity_event_comment
    }

    override fun addToolBar(): Boolean {
        return true
    }

    override fun initData() {
        // Both extras are read as Serializable and cast below. A value of another type would throw
        // ClassCastException.
        val eventObject = intent.getSerializableExtra("event")
        val commentObject = intent.getSerializableExtra("comment")
        if (eventObject != null) {
            this.event = eventObject as Event
        }
        // No comment extra means create mode. In this branch an "event" extra and a logged-in
        // AppManager.user are both required, or the !! calls throw.
        if (commentObject == null) {
            val title = findViewById<TextView>(R.id.toolbar_txtTitle)
            title.text = getString(R.string.new_)
            val user = AppManager.user

            // New comment tied to the event id and the current user's uid, with the normal type
            // and an empty, mutable image list. The remaining fields start as 0, empty strings or
            // null.
            this.comment = EventComment(
                0,
                this.event!!.eventId,
                0,
                user!!.uid,
                "",
                "",
                "",
                "",
                null,
                null,
                EventComment.COMMENT_TYPE_NORMAL,
                ArrayList()
            )
        } else {
            this.pageType = PAGE_TYPE_EDIT
            val title = findViewById<TextView>(R.id.toolbar_txtTitle)
            title.text = getString(R.string.edit)
            val comment = commentObject as EventComment
            this.originComment = comment
            // Copying keeps originComment as received while this screen edits comment.
            this.comment = comment.copy()
        }
    }

    override fun initView() {
        // The toolbar's right button becomes Save, which starts the whole upload-and-send chain.
        findViewById<TextView>(R.id.toolbar_txtRightBtn).visibility = View.VISIBLE
        findViewById<TextView>(R.id.toolbar_txtRightBtn).text = getString(R.string.save)
        findViewById<TextView>(R.id.toolbar_txtRightBtn).setOnClickListener {
            saveComment()
        }

        val editText = findViewById<EditText>(R.id.edtEventContent)
        // Prefills the text box. It is empty for a new comment because the content starts as an
        // empty string.
        editText.setText(comment!!.content)

        // One shared listener serves all nine slots. didClickImg tells the add slot apart by
        // comparing the view with addImageView.
        val imgClickListener = View.OnClickListener {
            didClickImg(it as ImageView)
        }
        findViewById<ImageView>(R.id.imgCommentImage1).setOnClickListener(imgClickListener)
        findViewById<ImageView>(R.id.imgCommentImage2).setOnClickListener(imgClickListener)
        findViewById<ImageView>(R.id.imgCommentImage3).setOnClickListener(imgClickListener)
        findViewById<ImageView>(R.id.imgCommentImage4).setOnClickListener(imgClickListener)
        findViewById<ImageView>(R.id.imgCommentImage5).setOnClickListener(imgClickListener)
        findViewById<ImageView>(R.id.imgCommentImage6).setOnClickListener(imgClickListener)
        findViewById<ImageView>(R.id.imgCommentImage7).setOnClickListener(imgClickListener)
        findViewById<ImageView>(R.id.imgCommentImage8).setOnClickListener(imgClickListener)
        findViewById<ImageView>(R.id.imgCommentImage9).setOnClickListener(imgClickListener)

        // One shared delete listener. didClickDelete maps the clicked view back to an index in
        // imageArray.
        val deleteClickListener = View.OnClickListener {
            didClickDelete(it as ImageView)
        }
        findViewById<ImageView>(R.id.imgCommentImageDelete1).setOnClickListener(deleteClickListener)
        findViewById<ImageView>(R.id.imgCommentImageDelete2).setOnClickListener(deleteClickListener)
        findViewById<ImageView>(R.id.imgCommentImageDelete3).setOnClickListener(deleteClickListener)
        findViewById<ImageView>(R.id.imgCommentImageDelete4).setOnClickListener(deleteClickListener)
        findViewById<ImageView>(R.id.imgCommentImageDelete5).setOnClickListener(deleteClickListener)
        findViewById<ImageView>(R.id.imgCommentImageDelete6).setOnClickListener(deleteClickListener)
        findViewById<ImageView>(R.id.imgCommentImageDelete7).setOnClickListener(deleteClickListener)
        findViewById<ImageView>(R.id.imgCommentImageDelete8).setOnClickListener(deleteClickListener)
        findViewById<ImageView>(R.id.imgCommentImageDelete9).setOnClickListener(deleteClickListener)

        // First draw, so the add slot exists before the user can tap anything.
        reloadImages()
    }

    /**
     * Slot k (1 to 9) shows imageArray[k-1] if the list is that long, and is hidden otherwise. The
     * slot at index size then becomes the add slot. Call this after every change to imageArray.
     * Example: with two images, slots 1 and 2 show them, slot 3 shows the add icon without a
     * delete button, and slots 4 to 9 are hidden.
     */
    fun reloadImages() {
        // The placeholder is set on the shared Glide helper before any load below uses it.
        GlideImageUtil.setPlaceholderResId(R.mipmap.icon_image_placeholder)
        if (comment!!.imageArray!!.size > 0) {
            val item = comment!!.imageArray!![0]
            // A String is loaded through Glide. Anything else is cast to Bitmap, so an entry of
            // another type would throw ClassCastException.
            if (item is String) {
                GlideImageUtil.getInstance().loadImage(mContext, findViewById(R.id.imgCommentImage1), item)
            } else {
                findViewById<ImageView>(R.id.imgCommentImage1).setImageBitmap(item as Bitmap)
            }
            findViewById<FrameLayout>(R.id.layoutCommentImage1).visibility = View.VISIBLE
        } else {
            findViewById<FrameLayout>(R.id.layoutCommentImage1).visibility = View.GONE
        }
        if (comment!!.imageArray!!.size > 1) {
            val item = comment!!.imageArray!![1]
            if (item is String) {
                GlideImageUtil.getInstance().loadImage(mContext, findViewById(R.id.imgCommentImage2), item)
            } else {
                findViewById<ImageView>(R.id.imgCommentImage2).setImageBitmap(item as Bitmap)
            }
            findViewById<FrameLayout>(R.id.layoutCommentImage2).visibility = View.VISIBLE
        } else {
            findViewById<FrameLayout>(R.id.layoutCommentImage2).visibility = View.GONE
        }
        if (comment!!.imageArray!!.size > 2) {
            val item = comment!!.imageArray!![2]
            if (item is String) {
                GlideImageUtil.getInstance().loadImage(mContext, findViewById(R.id.imgCommentImage3), item)
            } else {
                findViewById<ImageView>(R.id.imgCommentImage3).setImageBitmap(item as Bitmap)
            }
            findViewById<FrameLayout>(R.id.layoutCommentImage3).visibility = View.VISIBLE
        } else {
            findViewById<FrameLayout>(R.id.layoutCommentImage3).visibility = View.GONE
        }
        if (comment!!.imageArray!!.size > 3) {
            val item = comment!!.imageArray!![3]
            if (item is String) {
                GlideImageUtil.getInstance().loadImage(mContext, findViewById(R.id.imgCommentImage4), item)
            } else {
                findViewById<ImageView>(R.id.imgCommentImage4).setImageBitmap(item as Bitmap)
            }
            findViewById<FrameLayout>(R.id.layoutCommentImage4).visibility = View.VISIBLE
        } else {
            findViewById<FrameLayout>(R.id.layoutCommentImage4).visibility = View.GONE
        }
        if (comment!!.imageArray!!.size > 4) {
            val item = comment!!.imageArray!![4]
            if (item is String) {
                GlideImageUtil.getInstance().loadImage(mContext, findViewById(R.id.imgCommentImage5), item)
            } else {
                findViewById<ImageView>(R.id.imgCommentImage5).setImageBitmap(item as Bitmap)
            }
            findViewById<FrameLayout>(R.id.layoutCommentImage5).visibility = View.VISIBLE
        } else {
            findViewById<FrameLayout>(R.id.layoutCommentImage5).visibility = View.GONE
        }
        if (comment!!.imageArray!!.size > 5) {
            val item = comment!!.imageArray!![5]
            if (item is String) {
                GlideImageUtil.getInstance().loadImage(mContext, findViewById(R.id.imgCommentImage6), item)
            } else {
                findViewById<ImageView>(R.id.imgCommentImage6).setImageBitmap(item as Bitmap)
            }
            findViewById<FrameLayout>(R.id.layoutCommentImage6).visibility = View.VISIBLE
        } else {
            findViewById<FrameLayout>(R.id.layoutCommentImage6).visibility = View.GONE
        }
        if (comment!!.imageArray!!.size > 6) {
            val item = comment!!.imageArray!![6]
            if (item is String) {
                GlideImageUtil.getInstance().loadImage(mContext, findViewById(R.id.imgCommentImage7), item)
            } else {
                findViewById<ImageView>(R.id.imgCommentImage7).setImageBitmap(item as Bitmap)
            }
            findViewById<FrameLayout>(R.id.layoutCommentImage7).visibility = View.VISIBLE
        } else {
            findViewById<FrameLayout>(R.id.layoutCommentImage7).visibility = View.GONE
        }
        if (comment!!.imageArray!!.size > 7) {
            val item = comment!!.imageArray!![7]
            if (item is String) {
                GlideImageUtil.getInstance().loadImage(mContext, findViewById(R.id.imgCommentImage8), item)
            } else {
                findViewById<ImageView>(R.id.imgCommentImage8).setImageBitmap(item as Bitmap)
            }
            findViewById<FrameLayout>(R.id.layoutCommentImage8).visibility = View.VISIBLE
        } else {
            findViewById<FrameLayout>(R.id.layoutCommentImage8).visibility = View.GONE
        }
        if (comment!!.imageArray!!.size > 8) {
            val item = comment!!.imageArray!![8]
            if (item is String) {
                GlideImageUtil.getInstance().loadImage(mContext, findViewById(R.id.imgCommentImage9), item)
            } else {
                findViewById<ImageView>(R.id.imgCommentImage9).setImageBitmap(item as Bitmap)
            }
            findViewById<FrameLayout>(R.id.layoutCommentImage9).visibility = View.VISIBLE
        } else {
            findViewById<FrameLayout>(R.id.layoutCommentImage9).visibility = View.GONE
        }

        // Clears the previous add slot. Its delete button is shown again because that slot may now
        // hold a real image.
        addImageView = null
        addFrameLayout = null
        addDeleteImageView?.visibility = View.VISIBLE
        addDeleteImageView = null

        // A size of 9 or more matches no branch, so addImageView stays null and no add slot is
        // offered.
        when (comment!!.imageArray!!.size) {
            0 -> {
                addImageView = findViewById(R.id.imgCommentImage1)
                addFrameLayout = findViewById(R.id.layoutCommentImage1)
                addDeleteImageView = findViewById(R.id.imgCommentImageDelete1)
            }
            1 -> {
                addImageView = findViewById(R.id.imgCommentImage2)
                addFrameLayout = findViewById(R.id.layoutCommentImage2)
                addDeleteImageView = findViewById(R.id.imgCommentImageDelete2)
            }
            2 -> {
                addImageView = findViewById(R.id.imgCommentImage3)
                addFrameLayout = findViewById(R.id.layoutCommentImage3)
                addDeleteImageView = findViewById(R.id.imgCommentImageDelete3)
            }
            3 -> {
                addImageView = findViewById(R.id.imgCommentImage4)
                addFrameLayout = findViewById(R.id.layoutCommentImage4)
                addDeleteImageView = findViewById(R.id.imgCommentImageDelete4)
            }
            4 -> {
                addImageView = findViewById(R.id.imgCommentImage5)
                addFrameLayout = findViewById(R.id.layoutCommentImage5)
                addDeleteImageView = findViewById(R.id.imgCommentImageDelete5)
            }
            5 -> {
                addImageView = findViewById(R.id.imgCommentImage6)
                addFrameLayout = findViewById(R.id.layoutCommentImage6)
                addDeleteImageView = findViewById(R.id.imgCommentImageDelete6)
            }
            6 -> {
                addImageView = findViewById(R.id.imgCommentImage7)
                addFrameLayout = findViewById(R.id.layoutCommentImage7)
                addDeleteImageView = findViewById(R.id.imgCommentImageDelete7)
            }
            7 -> {
                addImageView = findViewById(R.id.imgCommentImage8)
                addFrameLayout = findViewById(R.id.layoutCommentImage8)
                addDeleteImageView = findViewById(R.id.imgCommentImageDelete8)
            }
            8 -> {
                addImageView = findViewById(R.id.imgCommentImage9)
                addFrameLayout = findViewById(R.id.layoutCommentImage9)
                addDeleteImageView = findViewById(R.id.imgCommentImageDelete9)
            }
        }
        // The loop above hid this slot's layout because no image exists at that index. It is made
        // visible again here with the add icon, and its delete button is hidden so the empty slot
        // can't be deleted. Example with size 2: layoutCommentImage3 was set GONE above and is
        // shown again here.
        if (addImageView != null) {
            addImageView!!.setImageResource(R.mipmap.icon_add_img)
            addFrameLayout!!.visibility = View.VISIBLE
            addDeleteImageView!!.visibility = View.GONE
        }
    }

    /**
     * Only the current add slot opens the picker: one image, with camera, preview and crop.
     * Request code 1010 must match the check in onActivityResult. Tapping a filled slot only logs.
     */
    private fun didClickImg(iv: ImageView) {
        if (iv == addImageView) {
            LogUtils.d("选择图片")
            ImageSelector.builder()
                .useCamera(true) // 设置是否使用拍照
                .canPreview(true) // 是否可以预览图片
                .setSingle(true)
                .setCrop(true)
                .start(this, 1010)
        } else {
            LogUtils.d("全屏展示图片")
        }
    }

    /**
     * Removes the entry behind the tapped delete button and redraws. Later images shift down one
     * slot, so deleting slot 2 of [a, b, c] leaves [a, c] in slots 1 and 2, with the add slot at
     * 3.
     */
    private fun didClickDelete(iv: ImageView) {
        if (iv == findViewById<ImageView>(R.id.imgCommentImageDelete1)) {
            comment!!.imageArray!!.removeAt(0)
        } else if (iv == findViewById<ImageView>(R.id.imgCommentImageDelete2)) {
            comment!!.imageArray!!.removeAt(1)
        } else if (iv == findViewById<ImageView>(R.id.imgCommentImageDelete3)) {
            comment!!.imageArray!!.removeAt(2)
        } else if (iv == findViewById<ImageView>(R.id.imgCommentImageDelete4)) {
            comment!!.imageArray!!.removeAt(3)
        } else if (iv == findViewById<ImageView>(R.id.imgCommentImageDelete5)) {
            comment!!.imageArray!!.removeAt(4)
        } else if (iv == findViewById<ImageView>(R.id.imgCommentImageDelete6)) {
            comment!!.imageArray!!.removeAt(5)
        } else if (iv == findViewById<ImageView>(R.id.imgCommentImageDelete5)) {
            comment!!.imageArray!!.removeAt(1)
        } else if (iv == findViewById<ImageView>(R.id.imgCommentImageDelete7)) {
            comment!!.imageArray!!.removeAt(6)
        } else if (iv == findViewById<ImageView>(R.id.imgCommentImageDelete8)) {
            comment!!.imageArray!!.removeAt(7)
        } else if (iv == findViewById<ImageView>(R.id.imgCommentImageDelete9)) {
            comment!!.imageArray!!.removeAt(8)
        }
        reloadImages()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request 1010 with a result intent is handled. The first selected path is compressed
        // through GlideImageUtil with the values 1000 and 1000.
        if (requestCode == 1010 && data != null) {
            // The !! throws if the result intent lacks "select_result".
            val images: ArrayList<String> = data.getStringArrayListExtra("select_result")!!
            if (images.isNotEmpty()) {
                showLoading()
                GlideImageUtil.getInstance().compressionImage(mContext, images[0], 1000, 1000,
                    GlideImageUtil.CompressionCallback { bitmap ->
                        if (bitmap != null) {
                            // The Bitmap is appended in the callback itself. The view updates are
                            // posted to the main looper so they run on the UI thread whatever
                            // thread the callback uses.
                            comment!!.imageArray!!.add(bitmap)
                            Handler(Looper.getMainLooper()).post {
                                hideLoading()
                                reloadImages()
                            }
                        } else {
                            // A null bitmap leaves the list unchanged and only removes the loading
                            // indicator.
                            Handler(Looper.getMainLooper()).post { hideLoading() }
                        }

                    })
            }
        }
    }

    /**
     * Uploads local images one at a time. Each pass finds the first Bitmap, starts its upload and
     * returns, and a successful upload re-runs the scan; a failed one stops it with the images kept,
     * so saving again retries. Once no Bitmap is left, the comment is sent. For example, with
     * [url, bmpA, bmpB] there are two passes with uploads and a third that finishes.
     */
    private fun uploadImageIfNeeded() {
        // The index i is captured by the upload callback below, so the returned key replaces
        // exactly that entry. This relies on the list not changing while the upload is pending.
        for ((i, item) in comment!!.imageArray!!.withIndex()) {
            println("the element at $i is $item")
            if (item is Bitmap) {
                // 需要上传图片
                showLoading()
                val bos = ByteArrayOutputStream()
                // The Bitmap is encoded to JPEG at quality 100 in memory, and those bytes are what
                // QiNiuManager uploads.
                item.compress(Bitmap.CompressFormat.JPEG, 100, bos)
                val qiniuImgData = bos.toByteArray()
                QiNiuManager.uploadFile(false, "", qiniuImgData, object : QiNiuManager.UploadFileListener {
                    override fun uploadSuccess(uploadResult: UploadResult?) {
                        if (uploadResult != null) {
                            // Storing the key as a String makes later passes skip this entry, and
                            // reloadImages would now load it through Glide.
                            comment!!.imageArray!![i] = uploadResult.key
                            uploadImageIfNeeded()
                        } else {
                            // A success callback with a null result is handled the same way as a
                            // failure.
                            uploadFail()
                        }
                    }

                    override fun uploadFail() {
                        hideLoading()
                        showErrorToast(R.string.failed)
                    }
                })
                return // jump out and do the rest later
            }
        }
        // Reached when no Bitmap remains, including for an empty list, so hideLoading is called
        // even if this pass never showed loading.
        hideLoading()
        readyToFinish()
    }

    /**
     * Text that is empty after trimming, together with no images, counts as nothing to save.
     * Create mode then leaves the screen, and edit mode stays put and does nothing. Text alone or
     * images alone are enough to continue.
     */
    private fun saveComment() {
        val content = findViewById<EditText>(R.id.edtEventContent)
        if (StringUtils.isEmpty(content.text.toString().trim())) {
            if (comment!!.imageArray!!.size == 0) {
                // nothing is entered, just exit as if the user pressed the back button
                if (pageType == PAGE_TYPE_CREATE) {
                    onBackPressed()
                }
                return
            }
        }

        uploadImageIfNeeded()
    }

    /**
     * Runs only after every image has been uploaded. The text is read again here because it may
     * have changed since Save was tapped.
     */
    private fun readyToFinish() {
        val content = findViewById<EditText>(R.id.edtEventContent)
        val contentStr = content.text.toString().trim()

        // The trimmed text replaces the content, and prepareImages is called once every image
        // entry is an upload key.
        comment!!.content = contentStr
        comment!!.prepareImages()
        // Create and edit differ only in the endpoint and the toast texts. On success both return
        // RESULT_OK with an empty intent and close through onBackPressed. On failure the screen
        // stays open, and because the images are already keys, saving again won't upload them a
        // second time.
        if (pageType == PAGE_TYPE_CREATE) {
            showLoading()
            NetworkManager.addEventComment(comment!!, object : HttpRequestCallBackKT<EventComment> {
                override fun onSuccess(result: EventComment?) {
                    hideLoading()
                    val intent = Intent()
                    setResult(Activity.RESULT_OK, intent)
                    showSuccessToast(getString(R.string.create_successful))
                    onBackPressed()
                }

                override fun onFail(e: APiExceptionKT) {
                    hideLoading()
                    showErrorToast(getString(R.string.create_failed))
                }

            })
        } else {
            showLoading()
            NetworkManager.updateEventComment(comment!!, object : HttpRequestCallBackKT<EventComment> {
                override fun onSuccess(result: EventComment?) {
                    hideLoading()
                    val intent = Intent()
                    setResult(Activity.RESULT_OK, intent)
                    showSuccessToast(getString(R.string.update_successful))
                    onBackPressed()
                }

                override fun onFail(e: APiExceptionKT) {
                    hideLoading()
                    showErrorToast(getString(R.string.update_failed))
                }
            })
        }
    }

    /**
     * Values stored in pageType: create is the default, and edit is chosen when a comment is
     * passed in.
     */
    companion object {
        const val PAGE_TYPE_CREATE = 0
        const val PAGE_TYPE_EDIT = 1
    }
}
