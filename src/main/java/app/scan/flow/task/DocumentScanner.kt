package app.scan.flow.task

/** Batch document scanning (批量扫描). */
class DocumentScanner {
    /** [current] of [total] pages done. */
    data class ScanProgress(val current: Int, val total: Int)
}
