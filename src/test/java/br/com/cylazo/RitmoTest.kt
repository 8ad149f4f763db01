/*
 * Robolectric tests check the pace calculator reached through option 1111. Digits typed into
 * masked fields become a distance and a duration, and a click fills in pace per kilometre, km/h
 * and m/s along with two progress rings. The distance field takes five digits, with the last two
 * as decimals, and the spinner picks metres or kilometres. The duration field takes six digits
 * read as hh:mm:ss.
 */
package br.com.cylazo

import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import br.com.cylazo.controllers.MainFragmentActivity
import br.com.cylazo.utils.CircleProgressBar
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import java.time.Duration
import java.util.Locale

class RitmoTest : AppTest() {
    private fun abrirCalculadora(): MainFragmentActivity {
        val main = abrirMain()
        main.onOptionsItemSelected(RoboMenuItem(1111))
        return Robolectric.buildActivity(MainFragmentActivity::class.java, proxima(main)).setup().get()
    }

    private fun calcular(tela: MainFragmentActivity, distancia: String, duracao: String, medida: Int = 1) {
        tela.findViewById<EditText>(R.id.ritmoDistancia).setText(distancia)
        tela.findViewById<EditText>(R.id.ritmoDuracao).setText(duracao)
        tela.findViewById<Spinner>(R.id.ritmoMedidaDistancia).setSelection(medida)
        tela.findViewById<View>(R.id.ritmoCalcularButton).performClick()
        // Lets 1.2 s pass on the main looper so any work the click posts with a delay has run
        // before the results are read.
        shadowOf(tela.mainLooper).idleFor(Duration.ofMillis(1200))
    }

    private fun resultado(tela: MainFragmentActivity) =
        listOf(R.id.ritmoPorKm, R.id.ritmoKmh, R.id.ritmoMs).map { tela.findViewById<TextView>(it).text.toString() }

    /**
     * Formats with the default locale, so the expected text uses the same decimal separator as the
     * screen.
     */
    private fun f(valor: Double) = String.format(Locale.getDefault(), "%.2f", valor)

    @Test
    fun theCalculatorGivesPaceSpeedAndRingsInKilometresAndMetres() {
        val tela = abrirCalculadora()
        assertEquals(listOf("Metros", "Quilômetros"), (0..1).map { tela.findViewById<Spinner>(R.id.ritmoMedidaDistancia).adapter.getItem(it) })
        // "01000" in kilometres is 10.00 km and "004500" is 45 minutes. Pace is therefore 4:30 per
        // km, speed is 10 / 0.75 h = 13.33 km/h, and 10000 m / 2700 s gives 3.70 m/s.
        calcular(tela, "01000", "004500")
        assertEquals("010,00", tela.findViewById<EditText>(R.id.ritmoDistancia).text.toString())
        assertEquals("00:45:00", tela.findViewById<EditText>(R.id.ritmoDuracao).text.toString())
        assertEquals(listOf("04:30", f(13.333), f(3.7037)), resultado(tela))
        assertEquals(80f, tela.findViewById<CircleProgressBar>(R.id.ritmoPorKmCircularProgress).progress)
        // The speed ring shows km/h as a percentage of 50.
        assertEquals(100 * 13.333f / 50, tela.findViewById<CircleProgressBar>(R.id.ritmoKmhCircularProgress).progress, 0.01f)

        // In metres, "40000" is 400.00 m and "000120" is 80 s. 200 s per km gives 03:20, 0.4 km in
        // 1/45 h gives 18 km/h, and 400 / 80 gives 5 m/s.
        calcular(tela, "40000", "000120", medida = 0)
        assertEquals(listOf("03:20", f(18.0), f(5.0)), resultado(tela))
    }

    @Test
    fun eachIncompleteOrOutOfRangeFieldSaysSo() {
        val tela = abrirCalculadora()
        // Only four distance digits are typed, so the mask is incomplete.
        calcular(tela, "1000", "004500")
        assertEquals("Distância: preencha corretamente", toast())
        calcular(tela, "01000", "0045")
        assertEquals("Duração: preencha corretamente, hh:mm:ss", toast())
        calcular(tela, "01000", "006000")
        assertEquals("Duração: minutos não pode ser maior que 59", toast())
        calcular(tela, "01000", "004560")
        assertEquals("Duração: segundos não pode ser maior que 59", toast())
        // A rejected input leaves the results empty.
        assertEquals("", tela.findViewById<TextView>(R.id.ritmoPorKm).text.toString())
    }
}
