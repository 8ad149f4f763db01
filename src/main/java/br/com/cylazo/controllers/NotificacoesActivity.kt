/*
 * Shows the rows of NotificacaoSQLite in a RecyclerView through NotificacaoAdapter, and this
 * activity is the adapter's click listener. Each reload builds a new adapter over a fresh read. A
 * tap opens VerNotificaoActivity with the title, message and id of that notification as extras.
 */
package br.com.cylazo.controllers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.cylazo.R
import br.com.cylazo.adapters.NotificacaoAdapter
import br.com.cylazo.database.NotificacaoSQLite
import br.com.cylazo.models.Notificacao

/** The stored push notifications, reloaded on resume and when a push arrives. */
class NotificacoesActivity : AppCompatActivity(), NotificacaoAdapter.OnItemClickListener {

    private val pushReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            carregar()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notificacoes)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Set once here; carregar only swaps adapters, so the layout manager has to exist before
        // the first onResume.
        findViewById<RecyclerView>(R.id.notificacoesLista).layoutManager = LinearLayoutManager(this)
    }

    override fun onResume() {
        super.onResume()
        // Loads before registering, so the list is current even though no broadcast is received
        // while paused.
        carregar()
        LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver, IntentFilter("TO_PUSH_NOTIFICATION"))
    }

    override fun onPause() {
        super.onPause()
        // Paired with the register in onResume, so pushReceiver only reloads while the screen is
        // in front.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pushReceiver)
    }

    private fun carregar() {
        // Opens a new helper and reads every row each time; getAll orders by id descending, so the
        // latest stored notification is on top.
        findViewById<RecyclerView>(R.id.notificacoesLista).adapter = NotificacaoAdapter(NotificacaoSQLite(this).getAll(), this)
    }

    override fun onItemClick(item: Notificacao) {
        val intent = Intent(this, VerNotificaoActivity::class.java)
        intent.putExtra("title", item.titulo)
        intent.putExtra("message", item.mensagem)
        intent.putExtra("id", item.id)
        startActivity(intent)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
