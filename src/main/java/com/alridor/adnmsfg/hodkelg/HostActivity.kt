/*
 * Reads the pages from "photos" in initView. initData then builds a FileNode from them, with its
 * type from contentType and its image paths as JSON, and asks CardScanViewModel to insert it under
 * the tag "complate_insert". When the message LiveData reports that tag, 查看文档 is enabled. Tapping
 * it opens PhotoDetailActivity with the saved node and closes this screen.
 */
package com.alridor.adnmsfg.hodkelg

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.storage.entity.FileNode
import com.alridor.adnmsfg.bajsdhjae.BaseActivity
import com.dadoiaoe.kdjakf.Photo
import com.dkjakf.kjejsf.PhotoAdapter
import com.google.gson.Gson
import com.hzlc.qr.sssewm.R
import com.solmevio.viewmodel.CardScanViewModel
import common.ui.util.StatusBarUtil
import core.common.util.ToastUtil
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * End of a file, card or watermark capture (contentType 0, 1, 4): shows the pages handed on under
 * "photos" and saves them as a new document; once it is saved, 查看文档 opens it.
 */
class HostActivity : BaseActivity<CardScanViewModel>() {

    private val photoAdapter by lazy { PhotoAdapter(this) }
    private var photo: Photo? = null

    override fun createViewModel(): CardScanViewModel =
        getViewModel<CardScanViewModel>()

    override fun getLayoutId(): Int = R.layout.docs_activity_host

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setTitleBarPadding(this, findViewById(R.id.rl_top))
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<RecyclerView>(R.id.ry_photo).adapter = photoAdapter
        photo = intent.getParcelableExtra("photos")
        findViewById<TextView>(R.id.tv_title).text = photo?.label
        photoAdapter.setList(photo?.paths)
    }

    override fun initData() {
        // Without "photos" nothing is saved, and 查看文档 is never enabled.
        val photo = photo ?: return
        val contentType = intent.getIntExtra("contentType", 0)
        val node = FileNode().apply {
            type = contentType
            // A card document is titled by its card label, which the detail screen reads to allow adding.
            title = if (contentType == 1) intent.getStringExtra("cardType") ?: photo.label else photo.label
            imagesJson = Gson().toJson(photo.paths)
        }
        viewModel.insertFile(node, "complate_insert")
        // The observer is added after the insert call. LiveData still hands its latest value to a
        // new observer once it becomes active, so an early reply is not missed.
        viewModel.message.observe(this) {
            if (it == "complate_insert") {
                ToastUtil.show("保存成功")
                findViewById<TextView>(R.id.tv_open).apply {
                    isEnabled = true
                    setOnClickListener {
                        // Opens the saved document the same way the home list does, then finishes
                        // so that Back does not return to this screen.
                        startActivity(
                            Intent(this@HostActivity, PhotoDetailActivity::class.java)
                                .putExtra("photos", Photo(photo.paths, "", node.title, "", 0, node.id.toLong()))
                                .putExtra("id", node.id)
                        )
                        finish()
                    }
                }
            }
        }
    }
}
