/*
 * Stores athletes in usuario.db, one new row per add. add never replaces a row, so keeping a
 * single stored athlete needs deleteAll before add. findLast returns the row with the highest
 * autoincrement _id. Every method opens the database and closes it through use.
 */
package br.com.cylazo.database

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import br.com.cylazo.models.Usuario

/** Keeps the logged-in athlete, used for the automatic login. */
class UsuarioSQLite(context: Context) : SQLiteOpenHelper(context, "usuario.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        // _id is the local key used for ordering; id is a separate text column copied from
        // Usuario.id.
        db.execSQL("CREATE TABLE usuario (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT, nome TEXT, email TEXT, " +
                "senha TEXT, emp TEXT, key TEXT, logo TEXT, token_push TEXT, token_gympass TEXT, gympass INTEGER)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    fun add(usuario: Usuario) {
        val values = ContentValues()
        values.put("id", usuario.id)
        values.put("nome", usuario.nome)
        values.put("email", usuario.email)
        values.put("senha", usuario.senha)
        values.put("emp", usuario.emp)
        values.put("key", usuario.key)
        values.put("logo", usuario.logo)
        values.put("token_push", usuario.token_push)
        values.put("token_gympass", usuario.token_gympass)
        values.put("gympass", if (usuario.hasGympass) 1 else 0)
        // The insert result is dropped, so add cannot report a failed insert.
        writableDatabase.use { it.insert("usuario", null, values) }
    }

    fun deleteAll() {
        // A null where clause deletes every row.
        writableDatabase.use { it.delete("usuario", null, null) }
    }

    fun findLast(): Usuario? {
        readableDatabase.use { db ->
            db.query("usuario", null, null, null, null, null, "_id DESC", "1").use { c ->
                if (!c.moveToFirst()) return null
                val usuario = Usuario()
                // Columns are looked up by name, so their order in CREATE TABLE does not matter
                // here; a column that is absent throws.
                usuario.id = c.getString(c.getColumnIndexOrThrow("id"))
                usuario.nome = c.getString(c.getColumnIndexOrThrow("nome"))
                usuario.email = c.getString(c.getColumnIndexOrThrow("email"))
                usuario.senha = c.getString(c.getColumnIndexOrThrow("senha"))
                usuario.emp = c.getString(c.getColumnIndexOrThrow("emp"))
                usuario.key = c.getString(c.getColumnIndexOrThrow("key"))
                usuario.logo = c.getString(c.getColumnIndexOrThrow("logo"))
                usuario.token_push = c.getString(c.getColumnIndexOrThrow("token_push"))
                usuario.token_gympass = c.getString(c.getColumnIndexOrThrow("token_gympass"))
                // Only a stored 1 reads as true.
                usuario.hasGympass = c.getInt(c.getColumnIndexOrThrow("gympass")) == 1
                return usuario
            }
        }
    }
}
