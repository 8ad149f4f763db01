/*
 * Shows the user's position and the saved training places on a map. onCreateView forwards
 * lifecycle calls to the MapView and asks for the map. onMapReady installs a two-line info window
 * and calls configMap at once if location access needs no request; otherwise configMap runs from
 * onRequestPermissionsResult after the grant. configMap places a marker at the last known location
 * and starts periodic updates, and each update rebuilds the map from LocaisTreinoService plus the
 * user marker. A local broadcast on LocaisTreinoService.FILTER_BROADCAST adds the places again
 * whenever it fires, and onPause stops both the updates and the receiver until onResume starts
 * them again.
 */
package br.com.cylazo.controllers.LocaisTreino

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Typeface
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import br.com.cylazo.R
import br.com.cylazo.models.LocalTreino
import br.com.cylazo.services.LocaisTreinoService

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.tasks.OnSuccessListener

class LocaisProximosFragment : Fragment(), OnMapReadyCallback {

    /**
     * Null until onMapReady runs; every map call goes through ?. so earlier calls do nothing.
     */
    private var mMap: GoogleMap? = null
    /**
     * Becomes true once the camera has been centred on the user, either from lastLocation or from
     * the first update; after that, updates move only the marker and leave the user's panning
     * alone.
     */
    private var localizacaoMostrada = false
    private var mapView: MapView? = null
    /**
     * Created on the first onResume and kept afterwards, so the same instance is registered in
     * onResume and unregistered in onPause.
     */
    private var listReceiver: BroadcastReceiver? = null
    private var mFusedLocationProviderClient: FusedLocationProviderClient? = null


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val v = inflater.inflate(R.layout.fragment_locais_treino, container, false)
        // The Maps SDK is initialised before the map is requested or any marker is built.
        MapsInitializer.initialize(context)
        mapView = v?.findViewById(R.id.mapLocaisProximos)
        // A MapView draws nothing unless the fragment forwards its lifecycle calls; the other
        // calls are forwarded in onResume, onPause, onDestroy, onSaveInstanceState and
        // onLowMemory.
        mapView?.onCreate(savedInstanceState)
        mapView?.getMapAsync(this)


        return v
    }

    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap

        googleMap.setInfoWindowAdapter(object : GoogleMap.InfoWindowAdapter {
            // Returning null keeps the default bubble frame, and the map then fills it from
            // getInfoContents.
            override fun getInfoWindow(marker: Marker?): View? {
                return null
            }

            // Builds a bold, black, centred title above a grey snippet; the user's own marker has
            // no snippet, so its second line stays empty.
            override fun getInfoContents(marker: Marker): View {

                val linearlayout = LinearLayout(context)
                linearlayout.orientation = LinearLayout.VERTICAL
                val info = TextView(context)
                info.setTextColor(Color.BLACK)
                info.gravity = Gravity.CENTER
                info.setTypeface(null, Typeface.BOLD)
                info.text = marker.title

                val snippet = TextView(context)
                snippet.setTextColor(Color.GRAY)
                snippet.text = marker.snippet

                linearlayout.addView(info)
                linearlayout.addView(snippet)

                return linearlayout
            }
        })

        // runtimePermissions returns true only when it has just launched a permission request; the
        // map is then configured from the permission callback instead.
        if (!runtimePermissions()) {
            configMap()
        }
    }

    private fun configMap() {
        // The built-in blue dot is turned off; the user is drawn as a custom marker in configMap
        // and in the update callback.
        mMap?.isMyLocationEnabled = false
        mMap?.uiSettings?.isCompassEnabled = true
        mMap?.uiSettings?.isMyLocationButtonEnabled = true

        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context!!)
        // The request uses low-power accuracy, asks for a fix every 15 s and accepts fixes as
        // often as every 10 s.
        var locationRequest = LocationRequest.create()
        locationRequest.priority = LocationRequest.PRIORITY_LOW_POWER
        locationRequest.interval = 15000
        locationRequest.fastestInterval = 10000

        // lastLocation can succeed with null when no fix is cached; the let then skips, and the
        // camera waits for the first update.
        mFusedLocationProviderClient?.lastLocation?.addOnSuccessListener(object : OnSuccessListener<Location> {

            override fun onSuccess(location: Location?) {
                location?.let {
                    println("location.latitude: ${location.latitude}")
                    println("location.longitude: ${location.longitude}")
                    val location = LatLng(it.latitude, it.longitude)
                    mMap?.addMarker(MarkerOptions()
                            .position(location)
                            .flat(true)
                            .anchor(0.5f,0.5f)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.my_location))
                            .title("Sua Localização"))
                    mMap?.moveCamera(
                        CameraUpdateFactory.newCameraPosition(
                            CameraPosition.Builder().target(location).zoom(12f).build()
                        )
                    )
                    localizacaoMostrada = true
                }
            }
        })
        // Looper.myLooper() is the calling thread's looper, so results arrive on the thread that
        // called configMap.
        mFusedLocationProviderClient?.requestLocationUpdates(
            locationRequest,
            mLocationCallback,
            Looper.myLooper()
        )


    }
    /**
     * Each result rebuilds the map: clear removes every marker, so there is one marker per saved
     * place plus one for the user rather than one more per update.
     */
    private var mLocationCallback: LocationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult?) {
            if (locationResult == null) {
                return
            }
            mMap?.clear()
            setLocaisTreino()

            locationResult.lastLocation.let {
                val location = LatLng(it.latitude, it.longitude)
                mMap?.addMarker(MarkerOptions()
                    .position(location)
                    .flat(true)
                    .anchor(0.5f,0.5f)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.my_location))
                    .title("Sua Localização"))
                if(!localizacaoMostrada) {
                    mMap?.moveCamera(
                        CameraUpdateFactory.newCameraPosition(
                            CameraPosition.Builder().target(location).zoom(12f).build()
                        )
                    )
                    localizacaoMostrada = true
                }
            }
        }
    }
    /**
     * Reads the rows the service holds at call time and adds a marker for each. It does not clear
     * the map itself; the location callback clears before calling it.
     */
    private fun setLocaisTreino() {
        val listLocaisTreinoSaved = LocaisTreinoService.instance.locaisTreinoRows
        //LEMBRAR DE TRATAR LAT E LNG NULL
        listLocaisTreinoSaved.forEach{it->
            this@LocaisProximosFragment.addPoint(it)
        }

    }

    private fun addPoint(model: LocalTreino) {
        // Rows with an empty lat or lng are skipped.
        if(model.lat == "" || model.lng == "") return
        val location = LatLng(model.lat.replace(",", ".").toDouble(), model.lng.replace(",", ".").toDouble())
        mMap?.addMarker(MarkerOptions().position(location).title(model.titulo).snippet(model.descricao))
    }

    override fun onResume() {
        super.onResume()
        mapView?.onResume()
        // The receiver is built only once; later resumes reuse it.
        if (listReceiver == null) {

            listReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    this@LocaisProximosFragment.setLocaisTreino()

                }
            }
        }
        // configMap runs on every resume once the permission is granted, so a new last-location
        // marker is added each time; before that it runs from onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(context!!, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            configMap()
        }
        // Registration on every resume pairs with the unregistration in onPause.
        LocalBroadcastManager.getInstance(context!!).registerReceiver((listReceiver)!!,
            IntentFilter(LocaisTreinoService.FILTER_BROADCAST)
        )

        // Places already loaded are drawn at once; otherwise the service broadcast triggers the
        // drawing.
        if(LocaisTreinoService.instance.locaisTreinoRows.size > 0) {
            setLocaisTreino()
        }
    }

    override fun onPause() {
        super.onPause()
        mapView?.onPause()
        // Updates and the receiver stop while paused; onResume starts both again.
        mFusedLocationProviderClient?.removeLocationUpdates(mLocationCallback)
        LocalBroadcastManager.getInstance(context!!).unregisterReceiver(listReceiver!!)
    }

    override fun onDestroy() {
        super.onDestroy()
        mapView?.onDestroy()
        if (listReceiver != null)
            LocalBroadcastManager.getInstance(context!!).unregisterReceiver(listReceiver!!)
        mFusedLocationProviderClient?.removeLocationUpdates(mLocationCallback)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView?.onSaveInstanceState(outState)
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mapView?.onLowMemory()
    }
//Run-Time Permission Start Section...
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 100 is the request code used in runtimePermissions; an empty result array, as for a
        // cancelled request, is ignored.
        if (requestCode == 100 && grantResults.isNotEmpty()) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                configMap()
            } else {
                // On denial, an explanation is shown only when the context is a live Activity. Ok
                // asks again through runtimePermissions, which leads back to this callback, while
                // "Não Permitir" only closes the dialog.
                if(context is Activity) {
                    if (!(context as Activity).isFinishing) {
                        AlertDialog.Builder(context!!)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle("Aviso")
                            .setMessage("Necessário sua localização para mostrar no mapa")
                            .setPositiveButton("Ok", object : DialogInterface.OnClickListener {
                                override fun onClick(dialog: DialogInterface?, which: Int) {
                                    runtimePermissions()
                                }
                            })
                            .setNegativeButton("Não Permitir", null)
                            .show()
                    }
                }
            }
        }
    }

    private fun runtimePermissions(): Boolean {
        // Before Android M, permissions are granted at install time, so this returns false and the
        // caller configures the map directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(
                    context!!,
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
                != PackageManager.PERMISSION_GRANTED
            ) {
                requestPermissions(
                    arrayOf<String>(Manifest.permission.ACCESS_FINE_LOCATION), 100
                )
                return true
            }
        }
        return false
    }


}
