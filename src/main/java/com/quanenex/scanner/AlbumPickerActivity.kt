package com.quanenex.scanner

import android.content.ContentUris
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.hzlc.qr.sssewm.R
import com.quanenex.scanner.base.BaseActivity2
import common.ui.util.StatusBarUtil

/**
 * Album picker of the scan screen: shows the pictures in MediaStore, newest first, as a grid;
 * tapping one returns RESULT_OK with that picture's content Uri as the result's data.
 */
class AlbumPickerActivity : BaseActivity2() {

    override fun getLayoutId(): Int = R.layout.activity_album_picker

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setTitleBarPadding(this, findViewById<LinearLayout>(R.id.ly_album_title))
        findViewById<ImageView>(R.id.iv_album_back).setOnClickListener { finish() }
        val list = findViewById<RecyclerView>(R.id.rv_album)
        list.layoutManager = GridLayoutManager(this, 3)
        list.adapter = PictureAdapter(queryPictures())
    }

    private fun queryPictures(): List<Uri> {
        val images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val uris = ArrayList<Uri>()
        contentResolver.query(
            images, arrayOf(MediaStore.Images.Media._ID), null, null,
            MediaStore.Images.Media.DATE_ADDED + " DESC"
        )?.use { cursor ->
            val id = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
            while (cursor.moveToNext()) uris.add(ContentUris.withAppendedId(images, cursor.getLong(id)))
        }
        return uris
    }

    private fun pick(uri: Uri) {
        setResult(RESULT_OK, Intent().setData(uri))
        finish()
    }

    private inner class PictureAdapter(val uris: List<Uri>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = uris.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val side = resources.displayMetrics.widthPixels / 3
            val image = ImageView(parent.context).apply {
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, side)
                scaleType = ImageView.ScaleType.CENTER_CROP
                setPadding(2, 2, 2, 2)
            }
            return object : RecyclerView.ViewHolder(image) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val uri = uris[position]
            Glide.with(this@AlbumPickerActivity).load(uri).into(holder.itemView as ImageView)
            holder.itemView.setOnClickListener { pick(uri) }
        }
    }
}
