/*
 * Opens documents.db at version 1 and creates the file_node table, with an autoincrement id and
 * four data columns.
 */
package app.data.source.local

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/** The SQLite database of the saved documents: one row per root [app.storage.entity.FileNode]. */
class DocumentDatabase(context: Context) : SQLiteOpenHelper(context, "documents.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS $TABLE (id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER NOT NULL, " +
                "title TEXT, images_json TEXT, file_dao_beans TEXT)"
        )
    }

    /**
     * An upgrade only reruns the IF NOT EXISTS create, so an existing table keeps its rows and
     * columns unchanged.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = onCreate(db)

    companion object {
        const val TABLE = "file_node"
    }
}
