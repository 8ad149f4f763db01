/*
 * Shows an HTML message passed in the launching Intent inside a WebView, with the "titulo" extra
 * as the action bar title and an up arrow that closes the screen; if either extra is missing, the
 * activity finishes at once.
 */
package br.com.cylazo.controllers.MeusTreinos

import android.os.Bundle
import android.view.MenuItem
import android.webkit.WebView

import androidx.appcompat.app.AppCompatActivity

import br.com.cylazo.R

class VerMensagemActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ver_mensagem)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        if (intent.hasExtra("mensagem") && intent.hasExtra("titulo")) {
            val bundle = intent.extras
            // toString() on a null String? gives the text "null", so a present but null "mensagem"
            // extra renders that word.
            val mensagem = bundle?.getString("mensagem").toString()
            val titulo = bundle?.getString("titulo")

            supportActionBar?.title = titulo
            findViewById<WebView>(R.id.verMensagemWebView).loadDataWithBaseURL(null, mensagem, "text/html", "UTF-8", null)
        } else {
            finish()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean = when(item.itemId) {
        android.R.id.home -> {
            finish()
            true
        }

        else -> super.onOptionsItemSelected(item)
    }
}
