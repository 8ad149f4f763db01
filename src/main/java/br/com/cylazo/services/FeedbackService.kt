package br.com.cylazo.services

/**
 * One shared instance via Holder; the constructor is private.
 */
class FeedbackService private constructor() {
    companion object {
        val instance: FeedbackService by lazy { Holder.instance }
    }

    private object Holder {
        val instance = FeedbackService()
    }

    /** Units of the pace calculator's spinner: position 0 is metres, the next kilometres. */
    val medidasDistancia = arrayListOf("Metros", "Quilômetros")
}
