/*
 * Binds each capture entry to ComicCameraActivity with a fixed contentType, shown after a
 * full-screen ad. It lists saved documents from CardScanViewModel.fileList, and onResume calls
 * queryFileList so the observed list refreshes. A tapped document is rebuilt as a Photo from its
 * JSON image list and opened in PhotoDetailActivity.
 */
package com.alridor.adnmsfg.hodkelg

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import app.common.settings.showFullscreenAd
import app.storage.entity.FileNode
import com.alridor.adnmsfg.bajsdhjae.BaseFragment
import com.alridor.adnmsfg.camekrg.ComicCameraActivity
import com.app.ui.activity.FeedbackActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dadoiaoe.kdjakf.Photo
import com.galtevik.ui.QrCodeActivity
import com.google.gson.Gson
import com.hzlc.qr.sssewm.R
import com.solmevio.viewmodel.CardScanViewModel
import common.ui.util.ClickUtil
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * Home tab 1: the capture entries (file and card scan, wine, landmark, car and seal recognition), the
 * QR code and feedback entries, and the saved documents, reloaded each time the tab resumes.
 */
class FirstTabFragment : BaseFragment() {

    /**
     * Lazy so that getViewModel runs only on first use, in onPrepareData or onResume, when the
     * fragment is attached.
     */
    private val viewModel by lazy { getViewModel<CardScanViewModel>() }
    private val documentAdapter = DocumentAdapter()

    override fun getLayoutId(): Int = R.layout.docs_fragment_first_tab

    override fun setupImageClicks() {
        // Maps view ids to contentType: 0 file, 1 card, 3 wine, 8 landmark, 9 car and 10 seal.
        // PhotoPickerActivity routes on these same numbers.
        val entries = mapOf(
            R.id.tv_file_scan to 0, R.id.tv_card_scan to 1, R.id.tv_wine to 3,
            R.id.tv_landmark to 8, R.id.tv_car to 9, R.id.tv_seal to 10
        )
        for ((id, type) in entries) {
            onClick(id) { openContentType(type) }
        }
        onClick(R.id.tv_qrcode) { startActivity(Intent(requireActivity(), QrCodeActivity::class.java)) }
        onClick(R.id.tv_feedback) { startActivity(Intent(requireActivity(), FeedbackActivity::class.java)) }
        // requireView works here because BaseFragment calls this hook from onViewCreated.
        requireView().findViewById<RecyclerView>(R.id.ry_document).adapter = documentAdapter
        documentAdapter.setOnItemClickListener { _, _, position -> open(documentAdapter.data[position]) }
    }

    override fun onPrepareData() {
        // Observed with viewLifecycleOwner, so the observer goes away with the view. Each emission
        // replaces the whole list.
        viewModel.fileList.observe(viewLifecycleOwner) { documentAdapter.setList(it) }
    }

    override fun onResume() {
        super.onResume()
        viewModel.queryFileList()
    }

    /**
     * Each entry gets ClickUtil's single-click listener rather than a plain one.
     */
    private fun onClick(id: Int, action: () -> Unit) =
        ClickUtil.setOnSingleClickListener(requireView().findViewById(id)) { action() }

    /** Opens the camera for capture type [type] once the full-screen ad is done. */
    private fun openContentType(type: Int) {
        showFullscreenAd(requireActivity()) {
            startActivity(Intent(requireContext(), ComicCameraActivity::class.java).putExtra("contentType", type))
        }
    }

    /** Opens the document [node] (a root node, level 0) in the detail screen. */
    private fun open(node: FileNode) {
        // When Gson yields null, for null or empty JSON, an empty list is used instead.
        val images: List<String> = Gson().fromJson(node.imagesJson, StringListTypeToken().type) ?: ArrayList()
        // The node id goes into the Photo as a Long and is also put under "id" as is.
        startActivity(
            Intent(requireActivity(), PhotoDetailActivity::class.java)
                .putExtra("photos", Photo(images, "", node.title, "", 0, node.id.toLong()))
                .putExtra("id", node.id)
        )
    }

    private class DocumentAdapter : BaseQuickAdapter<FileNode, BaseViewHolder>(R.layout.docs_item_document) {
        override fun convert(holder: BaseViewHolder, item: FileNode) {
            holder.setText(R.id.tv_name, item.title)
        }
    }
}
