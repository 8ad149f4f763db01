/*
 * Keeps the last result in the three fields. For "00:25:00" over 5 km: 1500 s and 5000 m give a
 * pace of 300 s, or "05:00", 3.333 m/s and 12.0 km/h.
 */
package br.com.cylazo.models

import java.util.Locale
import kotlin.math.roundToInt

/** Pace calculator: a duration "hh:mm:ss" over a distance gives min/km, km/h and m/s. */
object Ritmo {
    enum class MedidaDistancia { METRO, QUILOMETRO }

    var paceStr = "00:00"
    var quilometroHora = 0.0
    var metroSegundo = 0.0

    fun calcular(duracao: String, distancia: Double, medida: MedidaDistancia) {
        // Expects exactly three numeric parts; a non-numeric part makes toInt throw.
        val partes = duracao.split(":").map { it.toInt() }
        val segundos = partes[0] * 3600 + partes[1] * 60 + partes[2]
        val metros = if (medida == MedidaDistancia.METRO) distancia else distancia * 1000

        val paceSegundos = (segundos / (metros / 1000)).roundToInt()
        paceStr = String.format(Locale.US, "%02d:%02d", paceSegundos / 60, paceSegundos % 60)
        metroSegundo = metros / segundos
        // 1 m/s equals 3.6 km/h.
        quilometroHora = metroSegundo * 3.6
    }
}
