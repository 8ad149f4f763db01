/*
 * Formats a held date with SimpleDateFormat patterns in the pt-BR locale; the date defaults to the
 * moment of construction.
 */
package br.com.cylazo.helpers

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DateFormatHelper {
    private var date = Date()

    fun setDate(date: Date) {
        this.date = date
    }

    fun getFromFormat(pattern: String): String = SimpleDateFormat(pattern, Locale("pt", "BR")).format(date)
}
