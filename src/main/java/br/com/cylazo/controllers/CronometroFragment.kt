/*
 * Drives a Chronometer from three buttons. pausadoEm holds the elapsed milliseconds while paused,
 * and rodando stops a double start or a double pause. Start moves base back by pausadoEm so
 * counting resumes: paused after 5000 ms and restarted at elapsedRealtime 20000, base becomes
 * 15000 and the display goes on from 00:05.
 */
package br.com.cylazo.controllers

import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Chronometer
import androidx.fragment.app.Fragment
import br.com.cylazo.R

/** Stopwatch: start, pause (keeps the time, start goes on from it) and zero. */
class CronometroFragment : Fragment() {

    /**
     * Milliseconds already counted at the last pause; 0 before the first start and after zeroing.
     */
    private var pausadoEm = 0L
    private var rodando = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_cronometro, container, false)
        val cronometro = view.findViewById<Chronometer>(R.id.cronometro)

        view.findViewById<Button>(R.id.cronometroIniciar).setOnClickListener {
            if (!rodando) {
                cronometro.base = SystemClock.elapsedRealtime() - pausadoEm
                cronometro.start()
                rodando = true
            }
        }
        view.findViewById<Button>(R.id.cronometroPausar).setOnClickListener {
            if (rodando) {
                cronometro.stop()
                // Read after stop: time now minus base is exactly what the display showed.
                pausadoEm = SystemClock.elapsedRealtime() - cronometro.base
                rodando = false
            }
        }
        view.findViewById<Button>(R.id.cronometroZerar).setOnClickListener {
            cronometro.stop()
            // Base at the current time makes the stopped display read 00:00.
            cronometro.base = SystemClock.elapsedRealtime()
            pausadoEm = 0
            rodando = false
        }
        return view
    }
}
