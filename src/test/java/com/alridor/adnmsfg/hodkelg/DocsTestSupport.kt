package com.alridor.adnmsfg.hodkelg

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.data.source.Source
import app.storage.entity.FileNode
import com.alridor.adnmsfg.camekrg.waitFor
import com.alridor.adnmsfg.camekrg.writePicture
import com.dadoiaoe.kdjakf.Photo
import com.google.gson.Gson
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import java.io.File

val source: Source get() = GlobalContext.get().get()

/** [n] one-colour pictures in the app's files. */
fun pages(n: Int) = (1..n).map { writePicture(File(RuntimeEnvironment.getApplication().filesDir, "p$it.png"), 0x203040 * it).path }

/** Stores a document with [paths] (and [children] as its child nodes). */
fun save(paths: List<String>, title: String = "文件扫描1", children: List<FileNode>? = null) = FileNode().apply {
    this.title = title
    imagesJson = Gson().toJson(paths)
    fileDaoBeans = children?.let { Gson().toJson(it) }
    id = source.insert(this).toInt()
}

fun images(json: String?): List<String> = Gson().fromJson(json, StringListTypeToken().type)

fun stored(id: Int) = source.find(id)!!

fun itemCount(view: View) = (view as RecyclerView).adapter!!.itemCount

/** Opens [photo] of the document [rootId] as the home list does, and waits for the load. */
fun openDetail(photo: Photo, rootId: Int): PhotoDetailActivity {
    val intent = Intent(RuntimeEnvironment.getApplication(), PhotoDetailActivity::class.java)
        .putExtra("photos", photo).putExtra("id", rootId)
    return Robolectric.buildActivity(PhotoDetailActivity::class.java, intent).setup().get()
        .also { act -> waitFor { act.fileNode.id == rootId || act.isFinishing } }
}

fun openDetail(node: FileNode) = openDetail(Photo(images(node.imagesJson), "", node.title, "", 0, node.id.toLong()), node.id)
