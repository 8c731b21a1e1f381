/*
 * Reports batch scan progress by reading two shared counters whenever it is invoked.
 */
package app.scan.flow.task

import kotlin.jvm.internal.Ref

/**
 * 批量扫描时进度回调
 */
internal class ScanProgressLambda(
    private val progressCallback: (DocumentScanner.ScanProgress) -> Unit,
    private val currentCount: Ref.IntRef,
    private val totalCount: Ref.IntRef
) {
    /**
     * The refs are read at call time, so the callback sees counts updated after construction, such
     * as 3 of 10.
     */
    fun invoke() {
        progressCallback(DocumentScanner.ScanProgress(currentCount.element, totalCount.element)) // 回调进度
    }
}
