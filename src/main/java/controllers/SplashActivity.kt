/*
 * Shows the splash layout and sets ConstantesService's emp, key and paginaCadastro from string
 * resources. It then forwards every launch extra as a string to LoginActivity after 2.5 seconds. A
 * notification's extras survive this way to the login step.
 */
package controllers

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import br.com.cylazo.R
import br.com.cylazo.services.ConstantesService
import controllers.auth.LoginActivity

class SplashActivity : AppCompatActivity() {

    /**
     * Created on the main thread, so the delayed start and finish run there too.
     */
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        ConstantesService.instance.emp = getString(R.string.id_emp_treino_online)
        ConstantesService.instance.key = getString(R.string.key_emp_treino_online)
        ConstantesService.instance.paginaCadastro = ConstantesService.instance.apiRootWebView +
                "/cadastro.php?tecnicoto=1&emp=" + ConstantesService.instance.emp

        val mainIntent = Intent(this, LoginActivity::class.java)
        if (intent.extras != null) {
            for (key in intent.extras!!.keySet()) {
                val value = intent?.extras?.get(key)
                mainIntent.putExtra(key, value.toString())
                Log.d("intent-extra-splash", "Key: $key Value: $value")
            }
        }
        // The delay is 2500 ms. finish() removes the splash from the back stack once login has
        // started.
        handler.postDelayed({
            startActivity(mainIntent)
            finish()
        }, 2500)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Leaving during the delay cancels the hand-on to the login screen.
        handler.removeCallbacksAndMessages(null)
    }
}
