/*
 * Shows one notification whose title and message arrive as intent extras, and keeps the local
 * notification table in step with it. With an "id" extra it clears the matching system
 * notification and marks that row read. Without one it stores a new row dated today, already read,
 * and keeps the generated id. The menu offers deletion after a confirmation dialog, and the back
 * arrow closes the screen. The activity closes at once when the title or message is missing.
 */
package br.com.cylazo.controllers

import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import br.com.cylazo.R
import br.com.cylazo.database.NotificacaoSQLite
import br.com.cylazo.helpers.DateFormatHelper
import br.com.cylazo.models.Notificacao
import br.com.cylazo.services.NotificationService

import java.util.Date

class VerNotificaoActivity : AppCompatActivity() {

    /**
     * Set only inside onCreate's branches, and later used by the delete action.
     */
    lateinit var notificacao:Notificacao

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ver_notificao)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Both extras are required, and without them nothing is shown.
        if(intent.hasExtra("title") && intent.hasExtra("message")) {
            val extras = intent.extras

            if (extras != null) {

                Log.d("intent-extra-push", "entrou2")

                supportActionBar?.title = extras.getString("title")
                findViewById<TextView>(R.id.verNotificacaoMessage).text = extras.getString("message")

                val bdNotificacao = NotificacaoSQLite(this)

                // An "id" extra means the notification already has a stored row, so it is marked
                // read here instead of being added again.
                if(intent!!.hasExtra("id")) {
                    var notificacaoId = 0

                    // The id may arrive as an int or as a string. Bundle.getInt returns 0 for a
                    // string value, so an extra of "42" reads as 0 here and is then parsed to 42
                    // on the other branch.
                    if(extras.getInt("id") != 0){
                        notificacaoId = extras.getInt("id")
                    } else {
                        notificacaoId = extras.getString("id")!!.toInt()
                    }

                    // Removes the matching notification from the status bar now that it has been
                    // opened.
                    NotificationService.clearNotify(this, notificacaoId)

                    notificacao = Notificacao(notificacaoId, extras.getString("title")!!, extras.getString("message")!!)
                    bdNotificacao.setLido(notificacao.id)

                    Log.d("intent-extra-push", "entrou3")
                    Log.d("intent-extra-push", "notificacao.id: " + notificacao.id)
                    Log.d("intent-extra-push", "extras.getString(title): " + extras.getString("title"))
                    Log.d("intent-extra-push", "extras.getString(message): " + extras.getString("message"))
                } else {
                    val dateFormat = DateFormatHelper()
                    dateFormat.setDate(Date())

                    // The date is stored as text in dd/MM/yyyy form, and the last argument marks
                    // the new row as read.
                    notificacao = Notificacao(0, extras.getString("title")!!, extras.getString("message")!!, dateFormat.getFromFormat("dd/MM/yyyy"), true)
                    // The insert returns a Long row id, which is narrowed to Int and kept so a
                    // later delete can find this row.
                    notificacao.id = bdNotificacao.add(notificacao).toInt()

                    Log.d("intent-extra-push", "entrou4")
                }

            }

        } else {
            finish()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.notificacao, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // The up arrow in the action bar closes the screen like back.
        if(item.itemId == android.R.id.home){
            finish()
            return true
        }

        if (item.itemId == R.id.deletarNotificacao) {

            AlertDialog.Builder(this)
                .setTitle("Aviso")
                .setMessage("Confirma a exclusão desta notificação?")
                .setPositiveButton("Sim", DialogInterface.OnClickListener { dialog, which ->
                    // continue with delete
                    val bdNotificacao = NotificacaoSQLite(this)

                    // Deletes the row for the notification loaded in onCreate, and the screen then
                    // closes.
                    bdNotificacao.delete(notificacao)

                    finish()
                })
                .setNegativeButton("Não", null)
                .show()

            // The menu event counts as handled even if the user picks "Não" and nothing is
            // deleted.
            return true
        }

        return super.onOptionsItemSelected(item)
    }

}
