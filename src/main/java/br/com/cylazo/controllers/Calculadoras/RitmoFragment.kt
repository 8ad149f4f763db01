/*
 * Screen that computes running pace from a distance and a duration. Every time it resumes, it
 * fills the distance-unit spinner, adds input masks to both fields and wires the calculate button.
 * On click, validate gates the input and Ritmo.calcular does the math. Results are then read back
 * from Ritmo's shared paceStr, quilometroHora and metroSegundo into three animated circular bars
 * and their labels. Validation must pass first, because later parsing reads fixed character
 * positions of the masked text.
 */
package br.com.cylazo.controllers.Calculadoras

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import br.com.cylazo.R
import br.com.cylazo.models.Ritmo
import br.com.cylazo.services.FeedbackService
import br.com.cylazo.services.Notify
import br.com.cylazo.utils.CircleProgressBar
import br.com.cylazo.utils.KeyboardManager
import br.com.cylazo.utils.MaskEditUtil
import java.util.Locale

class RitmoFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_ritmo, container, false)
    }

    /**
     * All setup runs here rather than in onCreateView, so it is repeated on each resume against
     * the same view.
     */
    override fun onResume() {
        super.onResume()

        val feedbackService = FeedbackService.instance

        val adapterDistancia = ArrayAdapter(
            requireContext(),
            android.R.layout.simple_spinner_item,
            feedbackService.medidasDistancia
        )
        adapterDistancia.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        val spnDistancia = requireView().findViewById<Spinner>(R.id.ritmoMedidaDistancia)
        spnDistancia.adapter = adapterDistancia

        /**
         * Máscaras
         */
        val ritmoDistancia = requireView().findViewById<EditText>(R.id.ritmoDistancia)
        ritmoDistancia.addTextChangedListener(MaskEditUtil.mask(ritmoDistancia, MaskEditUtil.FORMAT_DISTANCE))

        val ritmoDuracao = requireView().findViewById<EditText>(R.id.ritmoDuracao)
        ritmoDuracao.addTextChangedListener(MaskEditUtil.mask(ritmoDuracao, MaskEditUtil.FORMAT_TIME_SECONDS))

        val buttonCalcularRitmo = requireView().findViewById<AppCompatButton>(R.id.ritmoCalcularButton)

        buttonCalcularRitmo.setOnClickListener(calcular)
    }

    private val calcular = object : View.OnClickListener{
        override fun onClick(v: View) {
            if(validate()) {
                KeyboardManager.hide(requireContext(), v)
                val duracao                 = requireView().findViewById<EditText>(R.id.ritmoDuracao).text.toString()
                val distancia               = requireView().findViewById<EditText>(R.id.ritmoDistancia).text.toString().replace(",", ".").toDouble()
                val spnDistancia            = requireView().findViewById<Spinner>(R.id.ritmoMedidaDistancia)
                // Position 0 maps to METRO and any other position maps to QUILOMETRO, so this
                // depends on the order of feedbackService.medidasDistancia.
                val medidaDistancia         = if(spnDistancia.selectedItemPosition == 0) Ritmo.MedidaDistancia.METRO else Ritmo.MedidaDistancia.QUILOMETRO

                // The results are read from Ritmo's properties afterwards, so this call must come
                // before any read of paceStr, quilometroHora or metroSegundo.
                Ritmo.calcular(duracao, distancia, medidaDistancia)

                /**
                 * Pace min/km
                 */
                val paceProgressBar = requireView().findViewById<CircleProgressBar>(R.id.ritmoPorKmCircularProgress)
                paceProgressBar.setProgressWithAnimation(progressPace().toFloat(), 1100)
                val paceTextView = requireView().findViewById<TextView>(R.id.ritmoPorKm)
                paceTextView.text = Ritmo.paceStr

                /**
                 * Km/hora
                 */
                var velocidadeKmh = Ritmo.quilometroHora * 100 / 50.0
                // The km/h bar treats 50 km/h as full. For example, 12 km/h gives 12*100/50 = 24,
                // and anything above 50 km/h is capped at 100.
                if(velocidadeKmh > 100.0) velocidadeKmh = 100.0

                val kmhProgressBar = requireView().findViewById<CircleProgressBar>(R.id.ritmoKmhCircularProgress)
                kmhProgressBar.setProgressWithAnimation(velocidadeKmh.toFloat(), 1100)
                val kmhTextView = requireView().findViewById<TextView>(R.id.ritmoKmh)
                // Uses the default locale, so the decimal separator shown follows the device
                // settings.
                kmhTextView.text = String.format(Locale.getDefault(), "%.2f", Ritmo.quilometroHora)

                /**
                 * Metro/segundos
                 */
                var velocidadeMs = Ritmo.metroSegundo * 100 / 10.0
                // The m/s bar treats 10 m/s as full. For example, 3.5 m/s gives 35, and anything
                // above 10 m/s is capped at 100.
                if(velocidadeMs > 100) velocidadeMs = 100.0

                val msScroll = requireView().findViewById<ScrollView>(R.id.ritmoScroll)
                // Scrolls back to the top so the result bars are in view after calculating.
                msScroll.smoothScrollTo(0, 0)
                val msProgressBar = requireView().findViewById<CircleProgressBar>(R.id.ritmoMsCircularProgress)
                msProgressBar.setProgressWithAnimation(velocidadeMs.toFloat(), 1100)
                val msTextView = requireView().findViewById<TextView>(R.id.ritmoMs)
                msTextView.text = String.format(Locale.getDefault(), "%.2f", Ritmo.metroSegundo)
            }
        }
    }

    /**
     * Assumes paceStr starts "mm:ss". The first two characters are read as minutes and choose a
     * band: 3 or less gives 100, then 75, 50, 30, 20, 15 and 10 for 4 to 9 minutes. Minutes of 10
     * or more leave 0.
     */
    private fun progressPace() : Double {
        var pace = 0.0

        when {
            Ritmo.paceStr.substring(0, 2).toInt() <= 3 -> pace = 100.0
            Ritmo.paceStr.substring(0, 2).toInt() == 4 -> pace = 75.0
            Ritmo.paceStr.substring(0, 2).toInt() == 5 -> pace = 50.0
            Ritmo.paceStr.substring(0, 2).toInt() == 6 -> pace = 30.0
            Ritmo.paceStr.substring(0, 2).toInt() == 7 -> pace = 20.0
            Ritmo.paceStr.substring(0, 2).toInt() == 8 -> pace = 15.0
            Ritmo.paceStr.substring(0, 2).toInt() == 9 -> pace = 10.0
        }

        // Every non-zero band is above 3, so it gets up to 10 extra points from the seconds, using
        // integer division. For example, 5:30 gives 50 + 300/59 = 50 + 5 = 55. A zero band stays
        // 0.
        if(pace > 3) pace += (Ritmo.paceStr.substring(3, 5).toInt() * 10 / 59).toDouble()

        return pace
    }

    /**
     * The checks run in order. The first one that fails shows a message, opens the keyboard on
     * that field and returns false.
     */
    private fun validate() : Boolean {

        when {
            requireView().findViewById<EditText>(R.id.ritmoDistancia).text.toString().length < 6 -> {
                Notify.showLong(requireContext(), "Distância: preencha corretamente")
                KeyboardManager.show(requireContext(), requireView().findViewById(R.id.ritmoDistancia))
                return false
            }
            // A length of at least 8 ensures the "hh:mm:ss" shape, so the substring reads below at
            // 3..5 and 6..8 stay in range.
            requireView().findViewById<EditText>(R.id.ritmoDuracao).text.toString().length < 8 -> {
                Notify.showLong(requireContext(), "Duração: preencha corretamente, hh:mm:ss")
                KeyboardManager.show(requireContext(), requireView().findViewById(R.id.ritmoDuracao))
                return false
            }
            // Characters 3 and 4 hold the minutes. Characters 6 and 7, checked next, hold the
            // seconds.
            requireView().findViewById<EditText>(R.id.ritmoDuracao).text.toString().substring(3, 5).toInt() > 59 -> {
                Notify.showLong(requireContext(), "Duração: minutos não pode ser maior que 59")
                KeyboardManager.show(requireContext(), requireView().findViewById(R.id.ritmoDuracao))
                return false
            }
            requireView().findViewById<EditText>(R.id.ritmoDuracao).text.toString().substring(6, 8).toInt() > 59 -> {
                Notify.showLong(requireContext(), "Duração: segundos não pode ser maior que 59")
                KeyboardManager.show(requireContext(), requireView().findViewById(R.id.ritmoDuracao))
                return false
            }
        }

        return true
    }
}
