/*
 * Maps FileNode objects to rows of the documents table and back. Writes build ContentValues from
 * the node's four data columns and match rows by id. Reads run raw SQL with bound arguments and
 * turn each cursor row into a fresh FileNode.
 */
package app.data.source

import android.content.ContentValues
import android.database.Cursor
import app.data.source.local.DocumentDatabase
import app.storage.entity.FileNode

/** Reads and writes [FileNode] rows of the documents database; every value goes in as a parameter. */
class Source(private val database: DocumentDatabase) {

    /** Stores [node] as a new row and returns its id. */
    fun insert(node: FileNode): Long = database.writableDatabase.insert(DocumentDatabase.TABLE, null, values(node))

    /**
     * Returns the number of rows changed, which is 0 when no row has node.id.
     */
    fun update(node: FileNode): Int =
        database.writableDatabase.update(DocumentDatabase.TABLE, values(node), "id = ?", arrayOf(node.id.toString()))

    fun delete(node: FileNode): Int =
        database.writableDatabase.delete(DocumentDatabase.TABLE, "id = ?", arrayOf(node.id.toString()))

    /**
     * Returns null when the id matches no row, because read then returns an empty list.
     */
    fun find(id: Int): FileNode? = read("SELECT * FROM ${DocumentDatabase.TABLE} WHERE id = ?", id.toString()).firstOrNull()

    /** All documents, newest first. */
    fun all(): List<FileNode> = read("SELECT * FROM ${DocumentDatabase.TABLE} ORDER BY id DESC")

    /** Page [page] (from 0) of [size] documents, newest first. */
    fun page(page: Int, size: Int): List<FileNode> =
        read("SELECT * FROM ${DocumentDatabase.TABLE} ORDER BY id DESC LIMIT ? OFFSET ?", size.toString(), (page * size).toString())

    /**
     * The id column is left out, so SQLite assigns it on insert and an update never rewrites it.
     */
    private fun values(node: FileNode) = ContentValues().apply {
        put("type", node.type)
        put("title", node.title)
        put("images_json", node.imagesJson)
        put("file_dao_beans", node.fileDaoBeans)
    }

    /**
     * The use block closes the cursor even if mapping a row throws.
     */
    private fun read(sql: String, vararg args: String): List<FileNode> =
        database.readableDatabase.rawQuery(sql, args).use { c ->
            val list = ArrayList<FileNode>()
            while (c.moveToNext()) list.add(node(c))
            list
        }

    /**
     * Throws when a column is missing, since getColumnIndexOrThrow is used for each column.
     */
    private fun node(c: Cursor) = FileNode().apply {
        id = c.getInt(c.getColumnIndexOrThrow("id"))
        type = c.getInt(c.getColumnIndexOrThrow("type"))
        title = c.getString(c.getColumnIndexOrThrow("title"))
        imagesJson = c.getString(c.getColumnIndexOrThrow("images_json"))
        fileDaoBeans = c.getString(c.getColumnIndexOrThrow("file_dao_beans"))
    }
}
