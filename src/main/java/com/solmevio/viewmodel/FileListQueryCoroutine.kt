/*
 * Replaces the view model's fileList with the repository's queryAll result.
 */
package com.solmevio.viewmodel

suspend fun queryFileList(viewModel: CardScanViewModel) {
    viewModel.fileList.value = viewModel.cameraRepository.queryAll()
}
