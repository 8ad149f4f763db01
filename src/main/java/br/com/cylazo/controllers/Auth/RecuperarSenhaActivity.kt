/*
 * Sends the typed e-mail to the password recovery URL through ApiService. The button stays
 * disabled while the request is out. Either answer turns it back on and shows a long toast with
 * the service's "mensagem" or the error text. The up arrow closes the screen.
 */
package br.com.cylazo.controllers.Auth

import android.os.Bundle
import android.view.MenuItem
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import br.com.cylazo.R
import br.com.cylazo.services.ApiService
import br.com.cylazo.services.ConstantesService
import br.com.cylazo.services.Notify
import org.json.JSONObject

class RecuperarSenhaActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recuperar_senha)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val botao = findViewById<Button>(R.id.recuperarSenhaButton)
        botao.setOnClickListener {
            // Trimmed first, so an entry of only spaces counts as empty and sends nothing.
            val email = findViewById<EditText>(R.id.recuperarSenhaEmail).text.toString().trim()
            if (email.isEmpty()) {
                Notify.showLong(this, "Informe o seu e-mail")
                return@setOnClickListener
            }
            // Blocks a second request while one is pending; both callbacks below turn the button
            // back on.
            botao.isEnabled = false
            val url = ConstantesService.instance.getRecuperarSenhaUrl(email)
            ApiService.instance.requestJson(this, url, object : ApiService.jsonCallBack() {
                override fun success(response: JSONObject) {
                    botao.isEnabled = true
                    // A missing "mensagem" key gives optString's default instead of throwing.
                    Notify.showLong(this@RecuperarSenhaActivity, response.optString("mensagem"))
                }

                override fun error(error: String) {
                    botao.isEnabled = true
                    Notify.showLong(this@RecuperarSenhaActivity, error)
                }
            })
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // android.R.id.home is the up arrow enabled in onCreate; finishing returns to the screen
        // below.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
