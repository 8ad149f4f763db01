/*
 * Reads the screen name from the intent, uses it as the action bar title and puts the matching
 * fragment into mainFragmentContainer. The two web screens first store their page URL in
 * ConstantesService.instance.urlWebviewFragment, which WebViewFragment reads when it builds its
 * view.
 */
package br.com.cylazo.controllers

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import br.com.cylazo.R
import br.com.cylazo.controllers.Calculadoras.RitmoFragment
import br.com.cylazo.services.ConstantesService
import br.com.cylazo.services.ConstantesService.Telas

/** Shows the screen named by the extra "nome_tela" (a ConstantesService.Telas name). */
class MainFragmentActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_fragment)

        val nomeTela = intent.getStringExtra("nome_tela")
        supportActionBar?.title = nomeTela
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // On recreation the fragment manager restores the fragment already there, so none is built
        // again.
        if (savedInstanceState != null) return
        val constantes = ConstantesService.instance
        val fragment: Fragment = when (nomeTela) {
            Telas.LocaisTreino.nome -> LocaisTreinoFragment()
            Telas.Calculadoras.nome -> RitmoFragment()
            Telas.Feedback.nome -> {
                // Must be assigned before the commit below, because the fragment reads the field
                // through url() when its view is created.
                constantes.urlWebviewFragment = constantes.getFeedback()
                WebViewFragment()
            }
            Telas.Avisos.nome -> {
                constantes.urlWebviewFragment = constantes.getAvisoAtletaUrl()
                WebViewFragment()
            }
            else -> return
        }
        supportFragmentManager.beginTransaction().replace(R.id.mainFragmentContainer, fragment).commit()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
