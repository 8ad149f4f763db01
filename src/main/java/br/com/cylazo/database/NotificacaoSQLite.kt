/*
 * Keeps notifications in one table of notificacao.db. Every method opens the database and closes
 * it through use when done. lido is stored as INTEGER 1 or 0 and turned back into a Boolean on
 * read.
 */
package br.com.cylazo.database

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import br.com.cylazo.models.Notificacao

/** The push notifications received, with their read state. */
class NotificacaoSQLite(context: Context) : SQLiteOpenHelper(context, "notificacao.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        // Column order matters: getAll reads by index, id 0, titulo 1, mensagem 2, data 3, lido 4.
        db.execSQL("CREATE TABLE notificacao (id INTEGER PRIMARY KEY AUTOINCREMENT, titulo TEXT, mensagem TEXT, data TEXT, lido INTEGER)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    /** Returns the new row id. */
    fun add(notificacao: Notificacao): Long {
        val values = ContentValues()
        values.put("titulo", notificacao.titulo)
        values.put("mensagem", notificacao.mensagem)
        values.put("data", notificacao.data)
        values.put("lido", if (notificacao.lido) 1 else 0)
        // SQLiteDatabase.insert returns -1 on failure instead of throwing, and add passes that
        // value back.
        return writableDatabase.use { it.insert("notificacao", null, values) }
    }

    fun setLido(id: Int) {
        val values = ContentValues()
        values.put("lido", 1)
        // Matches by primary key; an id with no row updates nothing.
        writableDatabase.use { it.update("notificacao", values, "id = ?", arrayOf(id.toString())) }
    }

    fun delete(notificacao: Notificacao) {
        // Only notificacao.id is matched; the other fields play no part.
        writableDatabase.use { it.delete("notificacao", "id = ?", arrayOf(notificacao.id.toString())) }
    }

    fun countNaoLidos(): Int {
        readableDatabase.use { db ->
            db.rawQuery("SELECT COUNT(*) FROM notificacao WHERE lido = ?", arrayOf("0")).use { c ->
                c.moveToFirst()
                // COUNT(*) always yields exactly one row, so moveToFirst succeeds on an empty
                // table and the result is 0.
                return c.getInt(0)
            }
        }
    }

    /** Newest first. */
    fun getAll(): List<Notificacao> {
        val lista = arrayListOf<Notificacao>()
        readableDatabase.use { db ->
            db.query("notificacao", null, null, null, null, null, "id DESC").use { c ->
                while (c.moveToNext()) {
                    // Only a stored 1 reads as true; any other value reads as false.
                    lista.add(Notificacao(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getInt(4) == 1))
                }
            }
        }
        return lista
    }
}
