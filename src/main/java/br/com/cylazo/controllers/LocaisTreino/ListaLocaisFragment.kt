/*
 * Fills a two-line list from LocaisTreinoService.instance.locaisTreinoRows on each resume. It
 * refills again on every local broadcast on LocaisTreinoService.FILTER_BROADCAST, but only between
 * onResume and onPause, where the receiver is registered. A row tap reads the same list at the
 * tapped position and opens VerTreinoMapsActivity with the title and description. It adds lat and
 * lng only when both are non-empty.
 */
package br.com.cylazo.controllers.LocaisTreino

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.SimpleAdapter
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import br.com.cylazo.R
import br.com.cylazo.services.LocaisTreinoService

/** The training places, one row each with its schedules; a tap shows the place on the map. */
class ListaLocaisFragment : Fragment() {

    private val listReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            mostrarLocais()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_lista_locais, container, false)
        view.findViewById<ListView>(R.id.listaLocais).setOnItemClickListener { _, _, position, _ ->
            val local = LocaisTreinoService.instance.locaisTreinoRows[position]
            val intent = Intent(requireContext(), VerTreinoMapsActivity::class.java)
            intent.putExtra("titulo", local.titulo)
            intent.putExtra("descricao", local.descricao)
            // With either coordinate empty, neither extra is sent and VerTreinoMapsActivity gets a
            // place without coordinates.
            if (local.lat != "" && local.lng != "") {
                intent.putExtra("lat", local.lat)
                intent.putExtra("lng", local.lng)
            }
            startActivity(intent)
        }
        return view
    }

    override fun onResume() {
        super.onResume()
        // Refills before listening, so a load that finished while paused shows at once.
        mostrarLocais()
        LocalBroadcastManager.getInstance(requireContext())
            .registerReceiver(listReceiver, IntentFilter(LocaisTreinoService.FILTER_BROADCAST))
    }

    override fun onPause() {
        super.onPause()
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(listReceiver)
    }

    private fun mostrarLocais() {
        // Each place becomes a map keyed by the names in the from-array below, which SimpleAdapter
        // binds to text1 and text2.
        val linhas = LocaisTreinoService.instance.locaisTreinoRows.map { mapOf("titulo" to it.titulo, "descricao" to it.descricao) }
        requireView().findViewById<ListView>(R.id.listaLocais).adapter = SimpleAdapter(requireContext(), linhas,
            android.R.layout.simple_list_item_2, arrayOf("titulo", "descricao"), intArrayOf(android.R.id.text1, android.R.id.text2))
    }
}
