/*
 * Chooses the page from the extras in a fixed order: "url" wins over "pagina", which wins over
 * "html". With none of them the WebView stays blank. JavaScript is on, and a plain WebViewClient
 * keeps followed links inside this WebView.
 */
package br.com.cylazo.controllers

import android.os.Bundle
import android.view.MenuItem
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import br.com.cylazo.R
import br.com.cylazo.services.ConstantesService

/** Shows one of the group's pages: extras url + titulo, pagina (a page code) or html. */
class WebViewActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val webView = findViewById<WebView>(R.id.webView)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = WebViewClient()

        val constantes = ConstantesService.instance
        when {
            intent.hasExtra("url") -> {
                supportActionBar?.title = intent.getStringExtra("titulo")
                // Only this branch sets a title; the other two keep the default.
                webView.loadUrl(intent.getStringExtra("url")!!)
            }
            intent.hasExtra("pagina") ->
                webView.loadUrl(constantes.getUrlShowPagina(intent.getStringExtra("pagina")!!, constantes.emp, constantes.key))
            // With a null base URL and history URL, the HTML is rendered as given.
            intent.hasExtra("html") -> webView.loadDataWithBaseURL(null, intent.getStringExtra("html")!!, "text/html", "UTF-8", null)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
