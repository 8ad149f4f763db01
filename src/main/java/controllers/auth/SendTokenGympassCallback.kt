/*
 * Handles the answer to LoginActivity's Gympass token request. Status "ok", in any case, saves the
 * user and enters the app. Any other status goes through error with the service's "mensagem" or a
 * default. error hides the progress bar, re-enables the Entrar button and shows a long toast.
 */
package controllers.auth

import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import br.com.cylazo.R
import br.com.cylazo.services.ApiService
import org.json.JSONObject

/** The web service's answer to the athlete's Gympass token. */
class SendTokenGympassCallback(private val activity: LoginActivity) : ApiService.jsonCallBack() {

    override fun success(response: JSONObject) {
        if (response.optString("status").equals("ok", true)) {
            activity.saveUser()
            activity.enterApp()
        } else {
            // A refused token takes the same path as a connection failure, so the login UI is
            // restored in one place.
            error(response.optString("mensagem", "Token Gympass inválido"))
        }
    }

    override fun error(error: String) {
        activity.findViewById<ProgressBar>(R.id.login_progress_bar).visibility = View.INVISIBLE
        activity.findViewById<AppCompatButton>(R.id.login_btn_entrar).isEnabled = true
        Toast.makeText(activity, error, Toast.LENGTH_LONG).show()
    }
}
