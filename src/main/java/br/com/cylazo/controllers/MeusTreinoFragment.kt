package br.com.cylazo.controllers

import br.com.cylazo.helpers.DateFormatHelper
import br.com.cylazo.services.ConstantesService
import java.util.Date

/** The training of the day: the group's page for today. */
class MeusTreinoFragment : WebViewFragment() {

    /**
     * Today by the device clock: zero-padded day and month and a four-digit year.
     */
    override fun url(): String {
        val hoje = DateFormatHelper()
        hoje.setDate(Date())
        return ConstantesService.instance.getTreinoDiaUrlWebView(
            hoje.getFromFormat("dd"), hoje.getFromFormat("MM"), hoje.getFromFormat("yyyy"))
    }
}
