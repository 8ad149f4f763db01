/*
 * Sends a refreshed Firebase instance ID token to the server through the login request, but only
 * while a user is logged in. On an "ok" status the reply overwrites the user's id, name, emp, key
 * and logo. The local user table is then replaced with that single record, and the shared user in
 * ConstantesService is updated. Errors are ignored, so the token goes out again only on a later
 * refresh.
 */
package br.com.cylazo.services

import android.annotation.SuppressLint
import br.com.cylazo.R
import br.com.cylazo.database.UsuarioSQLite
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.FirebaseInstanceIdService
import org.json.JSONObject

class MyFirebaseInstaceIDService : FirebaseInstanceIdService() {
    private val TAG = "firebase"

    override fun onTokenRefresh() {

        val firebaseToken = FirebaseInstanceId.getInstance().token
        // The token can be null before the instance ID is ready, and then nothing is sent.
        if (firebaseToken != null) {
            System.out.println("IronDebug - Token: " + firebaseToken)
            sendToken(firebaseToken)
        }

    }

    private fun sendToken(fcm : String) {

        if (ConstantesService.instance.isLogged) {

            val usuario = ConstantesService.instance.usuario
            usuario.token_push = fcm

            val url = ConstantesService.instance.getLoginUrl(usuario, getString(R.string.id_emp_treino_online), getString(R.string.key_emp_treino_online))

            ApiService.instance.requestJson(this, url, object : ApiService.jsonCallBack(){
                @SuppressLint("ApplySharedPref")
                override fun success(response: JSONObject) {
                    // Any status other than "ok" leaves both the stored user and the shared user
                    // untouched.
                    if (response.getString("status").equals("ok", ignoreCase = true)) {

                        usuario.id = response.getInt("id").toString()
                        usuario.nome = response.getString("nome")
                        usuario.emp = response.getString("emp")
                        usuario.key = response.getString("key")
                        usuario.logo = response.getString("logo_emp")

                        val sql = UsuarioSQLite(this@MyFirebaseInstaceIDService)
                        // Deleting before adding keeps exactly one user row in the table.
                        sql.deleteAll()
                        sql.add(usuario)

                        ConstantesService.instance.usuario = usuario
                    }
                }

                override fun error(error: String) {}
            })
        }
    }
}
