// Stand-in for Google Play services maps' model classes (no machine here has the Play services
// app that the served AARs hand on to): plain values, just the members the app calls.
package com.google.android.gms.maps.model

data class LatLng(val latitude: Double, val longitude: Double)

class BitmapDescriptor(val resourceId: Int)

object BitmapDescriptorFactory {
    fun fromResource(resourceId: Int) = BitmapDescriptor(resourceId)
}

class CameraPosition(val target: LatLng, val zoom: Float) {
    class Builder {
        private var target = LatLng(0.0, 0.0)
        private var zoom = 0f
        fun target(target: LatLng) = apply { this.target = target }
        fun zoom(zoom: Float) = apply { this.zoom = zoom }
        fun build() = CameraPosition(target, zoom)
    }
}

class MarkerOptions {
    var position = LatLng(0.0, 0.0); private set
    var title: String? = null; private set
    var snippet: String? = null; private set
    var icon: BitmapDescriptor? = null; private set
    var isFlat = false; private set
    fun position(position: LatLng) = apply { this.position = position }
    fun title(title: String?) = apply { this.title = title }
    fun snippet(snippet: String?) = apply { this.snippet = snippet }
    fun icon(icon: BitmapDescriptor) = apply { this.icon = icon }
    fun flat(flat: Boolean) = apply { isFlat = flat }
    /**
     * Drops the anchor; the library stores it, 0.5 by 1.0 (bottom centre) by default.
     */
    fun anchor(u: Float, v: Float) = this
}

class Marker(val options: MarkerOptions) {
    val position get() = options.position
    val title get() = options.title
    val snippet get() = options.snippet
}
