// Stand-in for Google Play services maps (no machine here has the Play services app that the
// served AARs hand on to). It draws nothing: it keeps the markers, the camera and the
// info-window adapter that the app gives it. MapView and SupportMapFragment hand their map to
// getMapAsync's callback on the main thread, as the real ones do once the map is ready.
package com.google.android.gms.maps

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

class GoogleMap {
    interface InfoWindowAdapter {
        fun getInfoWindow(marker: Marker?): View?
        fun getInfoContents(marker: Marker): View?
    }

    class UiSettings {
        /**
         * Both start false here; in the library the compass and the my-location button are enabled
         * by default.
         */
        var isCompassEnabled = false
        var isMyLocationButtonEnabled = false
    }

    val markers = arrayListOf<Marker>()
    var cameraPosition = CameraPosition(LatLng(0.0, 0.0), 2f); private set
    var infoWindowAdapter: InfoWindowAdapter? = null; private set
    var isMyLocationEnabled = false
    val uiSettings = UiSettings()

    fun addMarker(options: MarkerOptions): Marker = Marker(options).also { markers.add(it) }

    fun clear() = markers.clear()

    fun moveCamera(update: CameraUpdate) {
        cameraPosition = update.position
    }

    fun setInfoWindowAdapter(adapter: InfoWindowAdapter?) {
        infoWindowAdapter = adapter
    }
}

class CameraUpdate(val position: CameraPosition)

object CameraUpdateFactory {
    fun newCameraPosition(position: CameraPosition) = CameraUpdate(position)
}

interface OnMapReadyCallback {
    fun onMapReady(googleMap: GoogleMap)
}

object MapsInitializer {
    /**
     * Initializes nothing and always returns 0.
     */
    fun initialize(context: Context?): Int = 0
}

private fun entregar(map: GoogleMap, callback: OnMapReadyCallback) {
    Handler(Looper.getMainLooper()).post { callback.onMapReady(map) }
}

class MapView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    val map = GoogleMap()

    fun getMapAsync(callback: OnMapReadyCallback) = entregar(map, callback)
    fun onCreate(savedInstanceState: Bundle?) {}
    fun onResume() {}
    fun onPause() {}
    fun onDestroy() {}
    fun onSaveInstanceState(outState: Bundle) {}
    fun onLowMemory() {}
}

class SupportMapFragment : Fragment() {
    val map = GoogleMap()

    fun getMapAsync(callback: OnMapReadyCallback) = entregar(map, callback)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context)
}
