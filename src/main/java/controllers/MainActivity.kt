/*
 * Runs the main screen. The bottom navigation bar swaps fragments in mainContainer, and most of
 * them are WebViewFragment instances. Before each swap it sets the shared
 * ConstantesService.urlWebviewFragment field. A launch intent can send the user on to a
 * notification link or to VerNotificaoActivity. The toolbar's notification icon shows the unread
 * count from NotificacaoSQLite, which refreshes on resume and on each TO_PUSH_NOTIFICATION local
 * broadcast. An overflow submenu is filled from MenuService, and onOptionsItemSelected maps its
 * item ids back to screens, web pages or logout.
 */
package controllers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.util.Patterns
import android.view.Menu
import android.view.MenuItem
import android.view.SubMenu
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import br.com.cylazo.R
import br.com.cylazo.controllers.CronometroFragment
import br.com.cylazo.controllers.MainFragmentActivity
import br.com.cylazo.controllers.MeusTreinoFragment
import br.com.cylazo.controllers.NotificacoesActivity
import br.com.cylazo.controllers.VerNotificaoActivity
import br.com.cylazo.controllers.WebViewFragment
import br.com.cylazo.database.NotificacaoSQLite
import br.com.cylazo.database.UsuarioSQLite
import br.com.cylazo.models.Notificacao
import br.com.cylazo.models.Usuario
import br.com.cylazo.services.ConstantesService
import br.com.cylazo.services.MenuService
import com.google.android.material.bottomnavigation.BottomNavigationView
import controllers.auth.LoginActivity

class MainActivity : AppCompatActivity(),
    BottomNavigationView.OnNavigationItemSelectedListener {

    /**
     * Submenu of the second item of popup_menu. It stays null until onCreateOptionsMenu runs, and
     * setMenu does nothing while it is null.
     */
    private var optionMenu: SubMenu? = null
    /**
     * Action view of the pushs item, which holds the txtCount badge. While it is null,
     * updateIconPush has no view to change.
     */
    private var pushIconView: View? = null
    /**
     * Tag of the fragment last shown by changeFragment. It starts empty, so the first onCreate
     * looks up the "" tag.
     */
    private var tagFragment: String = ""

    /**
     * Created once in onResume and then reused, so every register in onResume is paired with an
     * unregister of the same object in onPause.
     */
    var pushReceiver: BroadcastReceiver? = null


    var notificacao = Notificacao()
    /**
     * Built once when the activity object is constructed, from the emp and id of
     * ConstantesService.instance.usuario at that moment. A user changed later is not reflected
     * until a new MainActivity is created.
     */
    var home_app = "http://www.coach-portal.example/novo/interface/home_app.php?emp=" +
            ConstantesService.instance.usuario.emp + "&tecnicoto=1&app=2&atleta=" +
            ConstantesService.instance.usuario.id;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setLogo(R.drawable.logo)
        supportActionBar?.setDisplayUseLogoEnabled(true);
        supportActionBar?.title = " "
        val navView: BottomNavigationView = findViewById(R.id.navigation)
        navView.setOnNavigationItemSelectedListener(this)

        // Loads the home page only when no fragment with the current tag exists. The shared URL is
        // set first, so the new WebViewFragment is created after it changes.
        if (supportFragmentManager.findFragmentByTag(tagFragment) == null) {// evita duplicar o fragment
            ConstantesService.instance.urlWebviewFragment = home_app
            changeFragment(WebViewFragment(), "")
        }

        //Abrir html recebido via notificação
        val link = intent.getStringExtra("link")
        // A link extra that fails Patterns.WEB_URL does not stop the launch. It falls through to
        // the title/message check below.
        if (intent.hasExtra("link") && link != null && link.isValidUrl()) {
            ConstantesService.instance.urlWebviewFragment = link
            changeFragment(WebViewFragment(), "Aviso")
            Log.d("intent-extra-main", "link: -" + (intent?.extras?.get("link")).toString() + '-')
        }
        //Abrir VerNotificacaoActivity
        else if (intent.hasExtra("title") && intent.hasExtra("message")) {
            val mainIntent = Intent(this, VerNotificaoActivity::class.java)
            if (intent.extras != null) {
                // Each extra is copied as text, so non-string extras reach VerNotificaoActivity as
                // strings, and a null value becomes "null".
                for (key in intent.extras!!.keySet()) {
                    val value = intent?.extras?.get(key)
                    mainIntent.putExtra(key, value.toString())
                    Log.d("intent-extra-main", "Key: $key Value: $value")
                }
            }
            startActivity(mainIntent)
        }
    }

    /**
     * Matches the whole string against Android's web URL pattern, not just a part of it.
     */
    fun String.isValidUrl(): Boolean =
        Patterns.WEB_URL.matcher(this).matches()

    /**
     * Refreshes the badge even when the options menu is already built. The receiver keeps it
     * current only while the activity is resumed.
     */
    override fun onResume() {
        super.onResume()
        // Update push count
        updateIconPush()
        // Register receiver
        if (pushReceiver == null) {
            pushReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    updateIconPush()
                }
            }
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(
            pushReceiver!!,
            IntentFilter("TO_PUSH_NOTIFICATION")
        )
        //atualizar o menu
        if (optionMenu != null) {
            optionMenu?.clear()
            setMenu()
        }
    }

    /**
     * Relies on onResume having created and registered pushReceiver. Without the unregister,
     * broadcasts would keep reaching a paused activity.
     */
    override fun onPause() {
        super.onPause()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pushReceiver!!)
    }

    /**
     * Reads the unread count from the database, then posts the view change with runOnUiThread. For
     * example, a count of 0 hides the badge and clears its text, and a count of 3 shows "3". If
     * pushIconView is not set yet, txtCount is null and nothing changes.
     */
    private fun updateIconPush() {
        val txtCount = pushIconView?.findViewById<TextView>(R.id.txtCount)
        //consultar count de push não lidos
        val count = NotificacaoSQLite(this).countNaoLidos()
        println("count1 - $count")
        runOnUiThread {
            if (count == 0) {
                println("count2- $count")
                txtCount?.visibility = View.GONE
                txtCount?.text = ""
            } else {
                println("count 3- $count")
                txtCount?.visibility = View.VISIBLE
                txtCount?.text = count.toString()
            }
        }
    }

    /**
     * Records the tag for the duplicate check in onCreate, then replaces whatever is in
     * mainContainer. commitAllowingStateLoss lets the commit go ahead even after the activity
     * state has been saved, so the transaction is not rejected then.
     */
    private fun changeFragment(fragment: Fragment, tag: String) {
        tagFragment = tag
        supportFragmentManager.beginTransaction().apply {
            replace(R.id.mainContainer, fragment, tag)
            commitAllowingStateLoss()
        }
    }

    /**
     * Clears and refills the overflow submenu on every tap before switching screens. It returns
     * true so the tapped item shows as selected.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        if (optionMenu != null) {
            optionMenu?.clear()
            setMenu()
        }
        when (item.itemId) {
            R.id.nav_cronometro -> {
                changeFragment(CronometroFragment(), "Cronômetro")
            }
            R.id.nav_meus_treinos -> {
                ConstantesService.instance.urlWebviewFragment = home_app
                changeFragment(WebViewFragment(), "Meus Treinos")
            }
            R.id.nav_planilhas -> {
                ConstantesService.instance.urlWebviewFragment =
                    ConstantesService.instance.getPlanilhasUrlWebView()
                changeFragment(WebViewFragment(), "Planilha")
            }
            R.id.nav_provas -> {
                ConstantesService.instance.urlWebviewFragment =
                    ConstantesService.instance.getCalendarioProvas()
                changeFragment(WebViewFragment(), "Calendário de provas")
            }
            R.id.nav_ritmo -> {
                ConstantesService.instance.urlWebviewFragment =
                    ConstantesService.instance.getRitmoUrlWebView()
                changeFragment(WebViewFragment(), "Tabelas de Ritmo")
            }
            else -> changeFragment(MeusTreinoFragment(), "MeusTreinos")
        }
        return true
    }

    /**
     * Assumes popup_menu's item at index 1 has a submenu and that an item with id pushs exists.
     * setMenu and updateIconPush both need the views captured here.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.popup_menu, menu)

        val settingMenuItem: MenuItem = menu.getItem(1)
        optionMenu = settingMenuItem.subMenu
        pushIconView = menu.findItem(R.id.pushs).actionView

        setMenu()
        pushIconView?.setOnClickListener {
            startActivity(Intent(this, NotificacoesActivity::class.java))
        }
        println("updateIconPush: entrou onCreateOptionsMenu")
        updateIconPush()
        return true
    }

    /**
     * Fills optionMenu asynchronously through MenuService's callback. On success, server entries
     * are followed by "Locais de Treino" and "Logout". On error, only "Logout" is added. Group 1
     * keeps Logout apart from group 0.
     */
    private fun setMenu() {
        if (optionMenu != null) {
            println("IronDebug - Menu Loading")
            MenuService.instance.getMenus(this, object : MenuService.Callback {

                override fun onResponse() {
                    if (MenuService.instance.menus.isNotEmpty()) {
                        // o id do item é a posição do menu na lista, usada em onOptionsItemSelected
                        var menuIdIndex: Int = 0
                        // menuIdIndex grows for every entry, skipped ones included, so each added
                        // item's id equals its position in MenuService.instance.menus. For
                        // example, with ids ["7", "12"], "7" is skipped and "12" gets id 1. Entry
                        // "30" is the exception: it gets the fixed id 1115.
                        MenuService.instance.menus.forEach {
                            if (it.id == "34" || it.id == "7" || it.id == "29" || it.id == "31") {
                                // não setar no optionMenu
                            } else if (it.id == "30") {
                                optionMenu!!.add(0, 1115, 0, it.nome)
                            } else if (it.id != "32" && it.id != "33") {
                                optionMenu!!.add(0, menuIdIndex, 0, it.nome)
                            }
                            menuIdIndex += 1
                        }
                    }
                    optionMenu!!.add(0, 1112, 0, "Locais de Treino")
                    optionMenu!!.add(1, 1110, 0, "Logout")
                }

                override fun onError() {
                    //erro ao pegar os menus, entao só coloca o botão de logout
                    optionMenu!!.add(1, 1110, 0, "Logout")
                }
            })
        }
    }

    /**
     * Fixed ids come first. 1110 to 1117 open fixed screens, pages or logout, and ids set by
     * setMenu cover 1110, 1112 and 1115.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            R.id.menu -> true
            R.id.pushs -> {
                val intent = Intent(this, NotificacoesActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
                true
            }
            1110 -> {
                logoff()
                true
            }
            1111 -> {
                showFragmentActivity(ConstantesService.Telas.Calculadoras)
                true
            }
            1112 -> {
                showFragmentActivity(ConstantesService.Telas.LocaisTreino)
                true
            }
            1113 -> {
                showFragmentActivity(ConstantesService.Telas.Fotos)
                true
            }
            1114 -> {
                ConstantesService.instance
                    .showWebView(this, "http://sponsor-portal.example/", "Patrocinadores")
                true
            }
            1115 -> {
                ConstantesService.instance.showPaginaWebView(this, "9453")
                true
            }
            1116 -> {
                showFragmentActivity(ConstantesService.Telas.Feedback)
                true
            }
            1117 -> {
                showFragmentActivity(ConstantesService.Telas.Avisos)
                true
            }
            else -> {
                // Any other id is treated as a position in MenuService.instance.menus, matching
                // the ids assigned in setMenu. It opens that entry's url titled with its nome.
                // With no menus loaded, the item goes to the superclass.
                if (MenuService.instance.menus.size > 0) {
                    val menu = MenuService.instance.menus.get(item.itemId)
                    ConstantesService.instance.showWebView(this, menu.url, menu.nome)
                    true
                } else {
                    // If we got here, the user's action was not recognized.
                    // Invoke the superclass to handle it.
                    super.onOptionsItemSelected(item)
                }
            }
        }
    }


    /**
     * Deletes the stored user rows and resets the in-memory user, then starts LoginActivity with
     * CLEAR_TASK and CLEAR_TOP. Back navigation cannot return to this screen afterwards.
     */
    private fun logoff() {
        // limpa base de dados
        val db = UsuarioSQLite(this)
        db.deleteAll()
        // ZERA USUARIO
        ConstantesService.instance.usuario = Usuario()
        // tela de login
        val intent = Intent(this, LoginActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        finish()
    }


    /**
     * Opens MainFragmentActivity and passes the chosen screen as tela.nome under the "nome_tela"
     * extra.
     */
    private fun showFragmentActivity(tela: ConstantesService.Telas) {
        val intent = Intent(this, MainFragmentActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra("nome_tela", tela.nome)
        startActivity(intent)
    }
}
