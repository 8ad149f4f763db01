/*
 * One shared instance, built lazily through Holder, owns a Volley queue. The queue is created on
 * the first request and reused after. Each request turns Volley's success or error listener into
 * the callback's success or error.
 */
package br.com.cylazo.services

import android.content.Context
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import org.json.JSONObject

/** GETs a JSON object from the web service with Volley; the answer reaches the callback on the main thread. */
class ApiService private constructor() {
    companion object {
        val instance: ApiService by lazy { Holder.instance }
    }

    private object Holder {
        val instance = ApiService()
    }

    private var queue: RequestQueue? = null

    fun requestJson(context: Context, url: String, callback: jsonCallBack) {
        val request = JsonObjectRequest(Request.Method.GET, url, null,
            { response -> callback.success(response) },
            { error -> callback.error(error.message ?: "Falha na conexão com o servidor") })
        // Built from the application context, so the long-lived queue does not keep the calling
        // activity.
        if (queue == null) queue = Volley.newRequestQueue(context.applicationContext)
        queue!!.add(request)
    }

    abstract class jsonCallBack {
        abstract fun success(response: JSONObject)
        abstract fun error(error: String)
    }
}
