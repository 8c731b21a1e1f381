/*
 * Turns each picture into three PDF objects (the image, a drawing stream and a page) plus a
 * rewritten page tree, and appends them all at the end of the file. On later calls it first reads
 * the last trailer to find the previous xref section, the next free object number and the current
 * page list. Objects 1 (the catalog) and 2 (the page tree) keep their numbers, and each new page
 * joins the Kids array.
 */
package app.media.common.pdf

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.RandomAccessFile
import java.util.Locale
import java.util.TreeMap
import java.util.zip.DeflaterOutputStream

/**
 * Writes pictures into a PDF, one A4-wide page per picture. The first call creates the file; each
 * later call appends its page as an incremental update (new objects, a new page tree, an xref
 * section pointing back to the previous one), so the file is a valid PDF after every call.
 */
object PdfUtil {
    private const val PAGE_WIDTH = 595f

    /** Appends the picture at [imagePath] as a new page of the PDF at [pdfPath] (nothing if it is no picture). */
    fun writeImage(imagePath: String, pdfPath: String) {
        val bitmap = BitmapFactory.decodeFile(imagePath) ?: return
        val file = File(pdfPath)
        file.parentFile?.mkdirs()
        // Mode "rw" creates the file when it is absent, so a length of 0 marks a new PDF.
        RandomAccessFile(file, "rw").use { raf ->
            val start = raf.length()
            var prev = -1L
            var kids = emptyList<Int>()
            // Objects 1 and 2 are the catalog and the page tree, so the page objects of a new file
            // start at 3.
            var next = 3
            if (start > 0) {
                // Reads the final 1024 bytes, which hold the last startxref; the last regex match
                // is the newest one.
                val tail = read(raf, maxOf(0, start - 1024), 1024)
                prev = Regex("startxref\\s+(\\d+)").findAll(tail).last().groupValues[1].toLong()
                val section = read(raf, prev, 65536)
                // /Size in the last trailer is one past the highest object number, so it is the
                // next free number.
                next = Regex("/Size (\\d+)").find(section)!!.groupValues[1].toInt()
                // Finds object 2's offset in the latest xref section. This works because every
                // call rewrites object 2 and lists it in its own section.
                val pages = read(raf, xrefOffsets(section).getValue(2), 65536)
                val list = Regex("/Kids \\[([^\\]]*)]").find(pages)!!.groupValues[1]
                // Collects the existing page object numbers, for example [5] after one call and
                // [5, 8] after two.
                kids = Regex("(\\d+) 0 R").findAll(list).map { it.groupValues[1].toInt() }.toList()
            }
            val buf = ByteArrayOutputStream()
            val offsets = TreeMap<Int, Long>()
            fun obj(num: Int, dict: String, stream: ByteArray? = null) {
                offsets[num] = start + buf.size()
                buf.write("$num 0 obj\n$dict\n".latin1())
                if (stream != null) {
                    buf.write("stream\n".latin1())
                    buf.write(stream)
                    buf.write("\nendstream\n".latin1())
                }
                buf.write("endobj\n".latin1())
            }
            if (start == 0L) {
                buf.write("%PDF-1.4\n".latin1())
                obj(1, "<< /Type /Catalog /Pages 2 0 R >>")
            }
            val w = PAGE_WIDTH
            // Example: a 1000×1500 picture gives a page of 595 × 892.5 points.
            val h = PAGE_WIDTH * bitmap.height / bitmap.width
            val size = String.format(Locale.US, "%.2f %.2f", w, h)
            val pixels = deflate(rgb(bitmap))
            obj(
                next, "<< /Type /XObject /Subtype /Image /Width ${bitmap.width} /Height ${bitmap.height} " +
                    "/ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /FlateDecode /Length ${pixels.size} >>", pixels
            )
            val draw = String.format(Locale.US, "q %.2f 0 0 %.2f 0 0 cm /Im0 Do Q", w, h).latin1()
            obj(next + 1, "<< /Length ${draw.size} >>", draw)
            obj(
                next + 2, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 $size] " +
                    "/Resources << /XObject << /Im0 $next 0 R >> >> /Contents ${next + 1} 0 R >>"
            )
            val all = kids + (next + 2)
            obj(2, "<< /Type /Pages /Kids [${all.joinToString(" ") { "$it 0 R" }}] /Count ${all.size} >>")
            val xref = start + buf.size()
            // Only the first section of a file carries entry 0, the head of the free list.
            buf.write(xrefTable(offsets, start == 0L).latin1())
            // /Prev links back to the earlier xref, so readers still find the objects written by
            // earlier calls.
            val back = if (prev >= 0) " /Prev $prev" else ""
            // /Size is next + 3. After the first call, objects 0 to 5 exist, so /Size is 6.
            buf.write("trailer\n<< /Size ${next + 3} /Root 1 0 R$back >>\nstartxref\n$xref\n%%EOF\n".latin1())
            raf.seek(start)
            raf.write(buf.toByteArray())
        }
        bitmap.recycle()
    }

    private fun String.latin1() = toByteArray(Charsets.ISO_8859_1)

    /**
     * Reads at most max bytes, clipped at the end of the file. ISO-8859-1 keeps every byte as
     * exactly one char.
     */
    private fun read(raf: RandomAccessFile, at: Long, max: Int): String {
        val bytes = ByteArray(minOf(max.toLong(), raf.length() - at).toInt())
        raf.seek(at)
        raf.readFully(bytes)
        return String(bytes, Charsets.ISO_8859_1)
    }

    /** Object number → offset of the in-use entries of the xref section [section] starts with. */
    private fun xrefOffsets(section: String): Map<Int, Long> {
        val result = HashMap<Int, Long>()
        // Drops the "xref" keyword line and any blank lines, leaving only subsection headers and
        // entries.
        val lines = section.substringBefore("trailer").lines().drop(1).map { it.trim() }.filter { it.isNotEmpty() }
        var i = 0
        while (i < lines.size) {
            // Each header gives the first object number and an entry count, for example "6 3" for
            // objects 6, 7 and 8.
            val (first, count) = lines[i].split(" ").map { it.toInt() }
            for (k in 0 until count) {
                val entry = lines[i + 1 + k].split(" ")
                if (entry[2] == "n") result[first + k] = entry[0].toLong()
            }
            i += count + 1
        }
        return result
    }

    private fun xrefTable(offsets: TreeMap<Int, Long>, fresh: Boolean): String {
        val sb = StringBuilder("xref\n")
        if (fresh) sb.append("0 1\n0000000000 65535 f \n")
        val runs = ArrayList<MutableList<Int>>()
        for (num in offsets.keys) {
            // Groups consecutive object numbers into subsections. For example, keys 2, 6, 7 and 8
            // give "2 1" and "6 3".
            if (runs.isEmpty() || runs.last().last() != num - 1) runs.add(ArrayList())
            runs.last().add(num)
        }
        for (run in runs) {
            sb.append("${run.first()} ${run.size}\n")
            // Each entry is a ten-digit offset, generation 00000 and "n", with the trailing space
            // making the fixed 20-byte width.
            run.forEach { sb.append(String.format(Locale.US, "%010d 00000 n \n", offsets[it])) }
        }
        return sb.toString()
    }

    /** The picture's pixels as RGB bytes, transparent parts laid over white. */
    private fun rgb(bitmap: Bitmap): ByteArray {
        val w = bitmap.width
        val h = bitmap.height
        val pixels = IntArray(w * h)
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h)
        val out = ByteArray(w * h * 3)
        for (i in pixels.indices) {
            val c = pixels[i]
            val a = c ushr 24
            for (k in 0..2) {
                val v = (c shr (16 - 8 * k)) and 0xff
                // Example: half-transparent red (a = 128) keeps red at 255, while its green (v =
                // 0) becomes 255·127/255 = 127.
                out[i * 3 + k] = ((v * a + 255 * (255 - a)) / 255).toByte()
            }
        }
        return out
    }

    private fun deflate(data: ByteArray): ByteArray {
        val out = ByteArrayOutputStream()
        DeflaterOutputStream(out).use { it.write(data) }
        return out.toByteArray()
    }
}
