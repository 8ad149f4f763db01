/*
 * Requests the menu URL through ApiService and, on a valid answer, replaces the shared menus list
 * with the returned items before calling onResponse. A non-"ok" status, a missing "menus" array or
 * a request error calls onError.
 */
package br.com.cylazo.services

import android.content.Context
import br.com.cylazo.models.Menu
import org.json.JSONObject

/** Loads the options menu that the web service gives the logged-in athlete. */
class MenuService private constructor() {
    companion object {
        val instance: MenuService by lazy { Holder.instance }
    }

    private object Holder {
        val instance = MenuService()
    }

    var menus: ArrayList<Menu> = arrayListOf()

    fun getMenus(context: Context, callback: Callback) {
        ApiService.instance.requestJson(context, ConstantesService.instance.getMenuUrl(), object : ApiService.jsonCallBack() {
            override fun success(response: JSONObject) {
                val lista = response.optJSONArray("menus")
                // Status is compared ignoring case, so "OK" passes too.
                if (!response.optString("status").equals("ok", true) || lista == null) {
                    return callback.onError()
                }
                // Cleared only after the answer is checked, so a rejected or failed load keeps the
                // previous menus.
                menus.clear()
                for (i in 0 until lista.length()) {
                    val item = lista.getJSONObject(i)
                    // Each item needs "id", "nome" and "url"; getString throws a JSONException
                    // when one is missing.
                    menus.add(Menu(item.getString("id"), item.getString("nome"), item.getString("url")))
                }
                callback.onResponse()
            }

            override fun error(error: String) {
                callback.onError()
            }
        })
    }

    interface Callback {
        fun onResponse()
        fun onError()
    }
}
