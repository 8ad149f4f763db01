/*
 * Shows and hides one shared loading dialog with a text label, through a lazily created singleton.
 * Each call to show replaces the dialog it opened before, and dismiss closes whichever one is
 * current.
 */
package br.com.cylazo.services

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.widget.TextView

import br.com.cylazo.R

class LoadingService {
    companion object {
        val instance: LoadingService by lazy { Holder.instance }

        private object Holder {
            val instance = LoadingService()
        }

    }

    private var dialog: Dialog? = null

    fun show(context: Context, text: String = "Carregando", cancelable: Boolean = false) {
        // A dialog still showing is closed first, so the one reference kept is the only one open.
        dialog?.dismiss()
        dialog = Dialog(context)
        dialog?.setCancelable(cancelable)
        dialog?.setContentView(R.layout.dialog_loading)
        val tv: TextView? = dialog?.findViewById(R.id.dialog_loading_text)
        tv?.text = text

        // A finishing Activity or a non-Activity context still gets a dialog built, but that
        // dialog is never shown.
        if (context is Activity && !context.isFinishing) {
            dialog?.show()
        }
    }

    fun dismiss() {
        dialog?.dismiss()
    }
}
