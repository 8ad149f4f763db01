/*
 * Returns a TextWatcher that rebuilds the text from its digits alone after each change, then
 * rewrites the field and puts the cursor at the end. The caller must add it to the same EditText
 * it was built with.
 */
package br.com.cylazo.utils

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/** Lays the digits typed into the '#' places of a format, e.g. "013000" into "01:30:00". */
object MaskEditUtil {
    const val FORMAT_TIME_SECONDS = "##:##:##"
    const val FORMAT_DISTANCE = "###,##"

    fun mask(editText: EditText, format: String): TextWatcher = object : TextWatcher {
        private var atualizando = false

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable?) {
            // setText below fires this callback again; the flag makes that nested call return at
            // once.
            if (atualizando) return
            val digitos = s.toString().filter { it.isDigit() }
            val texto = StringBuilder()
            var i = 0
            for (c in format) {
                // Stops after the last digit, so trailing literals are not added: "0130" gives
                // "01:30", not "01:30:". Digits beyond the format's '#' places are dropped.
                if (i == digitos.length) break
                texto.append(if (c == '#') digitos[i++] else c)
            }
            // Text already in shape is left alone, which also avoids moving the cursor needlessly.
            if (texto.toString() == s.toString()) return
            atualizando = true
            editText.setText(texto)
            editText.setSelection(texto.length)
            atualizando = false
        }
    }
}
