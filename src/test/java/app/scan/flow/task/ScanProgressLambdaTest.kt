/*
 * Checks that ScanProgressLambda reads its shared IntRef counters at each invoke, not at
 * construction, and reports them as ScanProgress(current, total).
 */
package app.scan.flow.task

import org.junit.Assert.assertEquals
import org.junit.Test
import kotlin.jvm.internal.Ref

class ScanProgressLambdaTest {
    @Test
    fun reportsCountersAtCallTime() {
        val reported = ArrayList<DocumentScanner.ScanProgress>()
        val current = Ref.IntRef()
        val total = Ref.IntRef().apply { element = 3 }
        val lambda = ScanProgressLambda({ reported.add(it) }, current, total)
        // The counters change after construction; the reports must show the new values.
        current.element = 1
        lambda.invoke()
        current.element = 3
        total.element = 4
        lambda.invoke()
        assertEquals(listOf(DocumentScanner.ScanProgress(1, 3), DocumentScanner.ScanProgress(3, 4)), reported)
    }
}
