/*
 * Shows one training place on a map. onCreate copies the title, description, lat and lng intent
 * extras into a LocalTreino. If either coordinate extra is missing, it shows a message and
 * finishes before the map is requested. onMapReady then adds one marker there, with the same
 * bold-title and grey-snippet info window as the nearby-places map, and centres the camera on it
 * at zoom 15.
 */
package br.com.cylazo.controllers.LocaisTreino

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import br.com.cylazo.R
import br.com.cylazo.models.LocalTreino
import br.com.cylazo.services.Notify

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

class VerTreinoMapsActivity : AppCompatActivity(), OnMapReadyCallback {

    /**
     * Assigned in onMapReady, which runs only after onCreate passes the extras check, so it is set
     * before any use.
     */
    private lateinit var mMap: GoogleMap


    private var model = LocalTreino()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ver_treino_maps)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)



        if (intent.hasExtra("lat") && intent.hasExtra("lng")) {
            // Calling toString on a nullable String turns a missing title or description into the
            // text "null" rather than an empty string.
            this@VerTreinoMapsActivity.model.titulo = intent.extras?.getString("titulo").toString()
            this@VerTreinoMapsActivity.model.descricao = intent.extras?.getString("descricao").toString()
            this@VerTreinoMapsActivity.model.lat = intent.extras?.getString("lat").toString()
            this@VerTreinoMapsActivity.model.lng = intent.extras?.getString("lng").toString()
        } else {
            // finish is followed by return, so the map fragment is never asked for a map without
            // coordinates.
            Notify.showLong(this, "Local não há marcação no mapa, contate o Adm do App")
            finish()
            return
        }

        val mapFragment = supportFragmentManager
            .findFragmentById(R.id.mapVerLocalTreino) as SupportMapFragment
        mapFragment.getMapAsync(this)

    }

    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        mMap.setInfoWindowAdapter(object : GoogleMap.InfoWindowAdapter {
            override fun getInfoWindow(marker: Marker?): View? {
                return null
            }

            override fun getInfoContents(marker: Marker): View {

                val linearlayout = LinearLayout(this@VerTreinoMapsActivity.baseContext)
                linearlayout.orientation = LinearLayout.VERTICAL
                val info = TextView(this@VerTreinoMapsActivity.baseContext)
                info.setTextColor(Color.BLACK)
                info.gravity = Gravity.CENTER
                info.setTypeface(null, Typeface.BOLD)
                info.text = marker.title

                val snippet = TextView(this@VerTreinoMapsActivity.baseContext)
                snippet.setTextColor(Color.GRAY)
                snippet.text = marker.snippet

                linearlayout.addView(info)
                linearlayout.addView(snippet)

                return linearlayout
            }
        })
        val location = LatLng(model.lat.replace(",", ".").toDouble(), model.lng.replace(",", ".").toDouble())
        mMap.addMarker(MarkerOptions().position(location).title(model.titulo).snippet(model.descricao))
        mMap.moveCamera(
                CameraUpdateFactory.newCameraPosition(
                        CameraPosition.Builder().target(location).zoom(15f).build()
                )
        )

    }
    /**
     * The home item is the action-bar Up arrow enabled in onCreate; it closes this screen and
     * returns to the previous one.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

}
