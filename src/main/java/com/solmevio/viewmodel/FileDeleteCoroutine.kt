/*
 * Deletes a file node through the repository, then posts keyEvent as the view model's message.
 */
package com.solmevio.viewmodel

import app.storage.entity.FileNode

suspend fun deleteFile(viewModel: CardScanViewModel, photoDaoBean: FileNode, keyEvent: String) {
    viewModel.cameraRepository.delete(photoDaoBean)
    viewModel.message.value = keyEvent
}
