/*
 * Shows a text as a long toast in the given context.
 */
package br.com.cylazo.services

import android.content.Context
import android.widget.Toast

object Notify {
    fun showLong(context: Context, text: String) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show()
    }
}
