/*
 * Runs the login screen. It validates email and password, sends them with the push token as a JSON
 * request, and on an "ok" reply fills the shared usuario from the response. A non-Gympass user is
 * then saved to SQLite, marked logged in and sent to MainActivity. A Gympass user is first asked
 * for a token, which sendTokenGympass validates through SendTokenGympassCallback. The enabled
 * state of the enter button acts as the "request in progress" flag that login, its callback, the
 * Gympass dialog and onResume all read or restore.
 */
package controllers.auth

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import br.com.cylazo.R
import br.com.cylazo.controllers.Auth.RecuperarSenhaActivity
import br.com.cylazo.controllers.MainFragmentActivity
import br.com.cylazo.database.UsuarioSQLite
import br.com.cylazo.models.Usuario
import br.com.cylazo.services.ApiService
import br.com.cylazo.services.ConstantesService
import br.com.cylazo.services.NotificationService
import com.google.firebase.iid.FirebaseInstanceId
import controllers.MainActivity
import org.json.JSONObject

class LoginActivity : AppCompatActivity() {
    /**
     * Holds the credentials and the server-returned fields through login, the Gympass dialog and
     * saveUser. It is assigned in onCreate before any listener or onResume can read it.
     */
    private lateinit var  usuario:Usuario

    /**
     * FLAG_ACTIVITY_CLEAR_TOP means that if RecuperarSenhaActivity is already in the back stack,
     * the activities above it are closed and no second copy is pushed.
     */
    private val abrirRecuperarSenha = object: View.OnClickListener {
        override fun onClick(v: View?) {
            val intent = Intent(this@LoginActivity, RecuperarSenhaActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP) // limpa Stack de activities
            startActivity(intent)
        }
    }
    /**
     * Reads paginaCadastro, which onCreate assigns before this listener is attached, so the page
     * is set by the time a click can happen.
     */
    private val abrirCadastrar = object: View.OnClickListener {
        override fun onClick(v: View?) {
            ConstantesService.instance.showWebView(
                this@LoginActivity,
                ConstantesService.instance.paginaCadastro,
                "Cadastre-se")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        // This must stay ahead of the button wiring, because abrirCadastrar reads this value on
        // click.
        ConstantesService.instance.paginaCadastro = "http://www.training-portal.example/novo/interface/cadastro.php?tecnicoto=1&emp=${getString(R.string.id_emp_treino_online)}"

        // DEFINE A LOGO
        supportActionBar?.setDisplayShowHomeEnabled(true) //show or hide the default home button
        supportActionBar?.setLogo(R.drawable.logo) //set your own
        supportActionBar?.setDisplayUseLogoEnabled(true)
        supportActionBar?.title = " "

        NotificationService.createChannel(this)

        // Resets the shared flag each time the screen is created. Only saveUser sets it back to
        // true.
        ConstantesService.instance.isLogged = false

        // findLast returns null when nothing is stored, so a fresh Usuario is used. onResume then
        // skips auto-login if its email or password is empty.
        usuario = UsuarioSQLite(this).findLast() ?: Usuario()

        this.findViewById<AppCompatButton>(R.id.login_btn_entrar).setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {

                // Email is checked before password, so only the first missing field is reported.
                // Input made only of spaces, such as "   ", counts as missing.
                if( findViewById<EditText>(R.id.login_input_email).text.isNullOrEmpty() ||
                        findViewById<EditText>(R.id.login_input_email).text.isNullOrBlank()) {
                    Toast.makeText(this@LoginActivity, "Informe o seu Login" , Toast.LENGTH_LONG).show()
                }else if( findViewById<EditText>(R.id.login_input_senha).text.isNullOrEmpty() ||
                        findViewById<EditText>(R.id.login_input_senha).text.isNullOrBlank()) {
                    Toast.makeText(this@LoginActivity, "Informe a sua Senha" , Toast.LENGTH_LONG).show()
                }else{
                    // The raw text, surrounding spaces included, is copied into usuario because
                    // login() builds its request from that object, not from the fields.
                    usuario.email = findViewById<EditText>(R.id.login_input_email).text.toString()
                    usuario.senha = findViewById<EditText>(R.id.login_input_senha).text.toString()
                    this@LoginActivity.login()
                }
            }
        })

        findViewById<AppCompatButton>(R.id.loginCadastrarButton).setOnClickListener(this.abrirCadastrar)
        findViewById<AppCompatButton>(R.id.loginRecuperarSenhaButton).setOnClickListener(this.abrirRecuperarSenha)
        // Does the same as the menu item with id 1110.
        findViewById<AppCompatButton>(R.id.loginLocaisTreino).setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                this@LoginActivity.openLocaisTreino()
            }
        })
    }

    override fun onResume() {
        super.onResume()

        // Login automático com o usuário salvo, se nenhum login estiver em andamento
        if(usuario.email != "" && usuario.senha != "" && findViewById<AppCompatButton>(R.id.login_btn_entrar).isEnabled){
            findViewById<EditText>(R.id.login_input_email).setText(usuario.email)
            findViewById<EditText>(R.id.login_input_senha).setText(usuario.senha)

            this.login()
        }
    }

    private fun login() {
        // Marks a request as in progress. The failure branch, error, and the Gympass dialog's
        // cancel paths re-enable the button.
        findViewById<AppCompatButton>(R.id.login_btn_entrar).isEnabled = false
        findViewById<ProgressBar>(R.id.login_progress_bar).visibility = View.VISIBLE

        val refreshedToken = FirebaseInstanceId.getInstance().token
        // A null token is stored as an empty string, so token_push is never null.
        usuario.token_push = refreshedToken ?: ""

        val loginUrl = ConstantesService.instance
                .getLoginUrl(
                        this.usuario,
                        getString(R.string.id_emp_treino_online),
                        getString(R.string.key_emp_treino_online))

        val callback = object:ApiService.jsonCallBack(){
            override fun success(response: JSONObject) {
                // The comparison ignores case, so "OK" also succeeds. getString and getInt throw
                // JSONException when a key is absent.
                if (response.getString("status").equals("ok", true)) {
                    usuario.id = (response.getInt("id")).toString()
                    usuario.nome = response.getString("nome")
                    usuario.emp = response.getString("emp")
                    usuario.key = response.getString("key")
                    usuario.logo = response.getString("logo_emp")
                    // Only the value 1 enables Gympass; for example, 0 or 2 give false.
                    usuario.hasGympass = response.getInt("gympass") == 1
                    // The progress bar is hidden but the button stays disabled on success. In the
                    // Gympass branch only the dialog's cancel paths re-enable it.
                    findViewById<ProgressBar>(R.id.login_progress_bar).visibility = View.INVISIBLE

                    // Gympass users are not saved here, so saveUser and enterApp are left to the
                    // token step.
                    if (usuario.hasGympass)
                        this@LoginActivity.showAlertGym()
                    else {
                        this@LoginActivity.saveUser()
                        this@LoginActivity.enterApp()
                    }
                } else {
                    findViewById<ProgressBar>(R.id.login_progress_bar).visibility = View.INVISIBLE
                    findViewById<AppCompatButton>(R.id.login_btn_entrar).isEnabled = true
                    Toast.makeText(this@LoginActivity, "Email/Senha inválidos", Toast.LENGTH_LONG).show()
                }
            }

            // Restores the form so the user can retry, and shows the service's error text as is.
            override fun error(error: String) {
                findViewById<AppCompatButton>(R.id.login_btn_entrar).isEnabled = true
                findViewById<ProgressBar>(R.id.login_progress_bar).visibility = View.INVISIBLE
                Toast.makeText(this@LoginActivity, error, Toast.LENGTH_LONG).show()
            }
        }


        ApiService.instance.requestJson(
        context = this,
        url = loginUrl,
        callback = callback
        )
    }

    internal fun showAlertGym(){
        // If usuario already carries a token, such as one loaded by findLast or entered earlier,
        // the dialog is skipped and the token is sent directly.
        if(usuario.token_gympass == "") {
            val builder = AlertDialog.Builder(this)
            builder.setTitle("Gympass")
            builder.setMessage("Informe o seu Token de acesso")
            builder.setView(R.layout.alert_gympass)
            builder.setPositiveButton("Enviar", object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface?, which: Int) {
                    // The field is looked up in the dialog's own inflated layout, so the result is
                    // nullable.
                    val etToken = (dialog as AlertDialog).findViewById<EditText?>(R.id.login_token)

                    // Any non-empty text is accepted, spaces included. Empty input shows a toast
                    // and opens a new dialog by calling this method again.
                    if (etToken != null && etToken.text.toString().length > 0) {
                        usuario.token_gympass = etToken.text.toString()
                        this@LoginActivity.sendTokenGympass()
                    } else {
                        Toast.makeText(this@LoginActivity, "Token obrigatório", Toast.LENGTH_SHORT).show()
                        this@LoginActivity.showAlertGym()
                    }
                }
            })
            builder.setNegativeButton("Cancelar", object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface?, which: Int) {
                    findViewById<AppCompatButton>(R.id.login_btn_entrar).isEnabled = true
                }
            })
            // Back-press or tapping outside the dialog restores the button just as "Cancelar"
            // does.
            builder.setOnCancelListener(object : DialogInterface.OnCancelListener {
                override fun onCancel(dialog: DialogInterface?) {
                    findViewById<AppCompatButton>(R.id.login_btn_entrar).isEnabled = true
                }
            })
            builder.show()
        }else
            this.sendTokenGympass()
    }

    /**
     * The result is handled by SendTokenGympassCallback, which gets this activity.
     */
    private fun sendTokenGympass(){
        Toast.makeText(this, "Validando gympass", Toast.LENGTH_SHORT).show()

        findViewById<ProgressBar>(R.id.login_progress_bar).visibility = View.VISIBLE

        val url = ConstantesService.instance.getGympassUrl(this.usuario)
        ApiService.instance.requestJson(
            context = this,
            url = url,
            callback = SendTokenGympassCallback(this)
        )
    }

    internal fun saveUser(){
        val database = UsuarioSQLite(this)
        // Clearing first keeps a single stored user, which findLast returns on the next onCreate.
        database.deleteAll() // Limpa o banco para inserir o usuário Logado
        database.add(this.usuario)

        ConstantesService.instance.usuario = this.usuario
        ConstantesService.instance.isLogged = true
    }

    internal fun enterApp() {
        val intent = Intent(this, MainActivity::class.java)

        // Each incoming extra is forwarded as its toString form, so non-string values lose their
        // type. For example, Int 5 becomes "5" and a null value becomes "null".
        for(nomeExtra in this.getIntent().extras?.keySet() ?: setOf()) {
            val valorExtra = this.getIntent().extras?.get(nomeExtra)
            intent.putExtra(nomeExtra.toString(), valorExtra.toString())
            Log.d("intent-extra-login", "Key: ${nomeExtra} Value: $valorExtra")
        }

        this.startActivity(intent)
        // finish removes the login screen, so Back from MainActivity does not return here.
        finish()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        this.menuInflater.inflate(R.menu.popup_menu, menu)
        // This assumes popup_menu has at least two items; getItem throws otherwise. The "Sobre
        // nós" entry is added only if the second item has a submenu.
        menu.getItem(0).isVisible = false

        menu.getItem(1).subMenu?.add(0, 1112, 0, "Sobre nós")

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when {
            item.itemId == 1110 -> {
                // Abrir locais de treino
                this.openLocaisTreino()
                // The explicit return leaves the method directly, so the when expression's value
                // is never used.
                return true
            }

            item.itemId == 1111 -> {
                // Abrir página de patrocinadores
                ConstantesService.instance.showWebView(this, "http://sponsor-site.example/", "Patrocinadores")

                return true
            }

            item.itemId == 1112 -> {
                // Abrir Sobre nós
                ConstantesService.instance.showPaginaWebView(this, "9454")

                return true
            }

            else ->
                return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Opens MainFragmentActivity with the nome_tela extra naming the LocaisTreino screen.
     * CLEAR_TOP reuses an existing instance's place in the stack.
     */
    private fun openLocaisTreino(){
        val intent = Intent(this@LoginActivity, MainFragmentActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra("nome_tela", ConstantesService.Telas.LocaisTreino.nome)

        this.startActivity(intent)
    }
}
