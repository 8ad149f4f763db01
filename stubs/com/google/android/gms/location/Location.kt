// Stand-in for Google Play services location (no machine here has the Play services app that
// the served AARs hand on to). The fused client hands on to Android's LocationManager, over
// every enabled provider, and answers with play-services-tasks' real Task. Like the real client,
// it throws SecurityException when the app holds no location permission.
package com.google.android.gms.location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class LocationRequest {
    var priority = PRIORITY_BALANCED_POWER_ACCURACY
    var interval = 3600000L
    var fastestInterval = 600000L

    companion object {
        const val PRIORITY_BALANCED_POWER_ACCURACY = 102
        const val PRIORITY_LOW_POWER = 104
        fun create() = LocationRequest()
    }
}

class LocationResult(val locations: List<Location>) {
    /**
     * An empty list throws here, whereas the real LocationResult gives null.
     */
    val lastLocation: Location get() = locations.last()
}

abstract class LocationCallback {
    open fun onLocationResult(locationResult: LocationResult?) {}
}

object LocationServices {
    fun getFusedLocationProviderClient(context: Context) = FusedLocationProviderClient(context)
}

class FusedLocationProviderClient(private val context: Context) {
    private val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    private fun checkPermission() {
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
            context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            throw SecurityException("Client must have ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION permission")
    }

    /** The newest of the providers' last known locations, or null. */
    val lastLocation: Task<Location>
        get() {
            checkPermission()
            return Tasks.forResult(manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time })
        }

    fun requestLocationUpdates(request: LocationRequest, callback: LocationCallback, looper: Looper?): Task<Void> {
        checkPermission()
        val listener = listeners.getOrPut(callback) { LocationListener { callback.onLocationResult(LocationResult(listOf(it))) } }
        for (provider in manager.getProviders(true)) {
            // Priority and fastestInterval are ignored in this stub, unlike the real fused client,
            // which uses both.
            manager.requestLocationUpdates(provider, request.interval, 0f, listener, looper ?: Looper.getMainLooper())
        }
        return Tasks.forResult(null)
    }

    fun removeLocationUpdates(callback: LocationCallback): Task<Void> {
        listeners.remove(callback)?.let { manager.removeUpdates(it) }
        return Tasks.forResult(null)
    }

    private companion object {
        val listeners = HashMap<LocationCallback, LocationListener>()
    }
}
