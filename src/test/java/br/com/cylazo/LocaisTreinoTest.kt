/*
 * Runs the training-place screens end to end against the web service replacement that AppTest puts
 * behind the HTTP proxy. Robolectric does not launch started activities: each step reads the
 * started intent with proxima and builds that activity itself. Loads arrive from Volley on another
 * thread, so esperar idles the main looper until a condition holds. LocaisTreinoService.instance
 * is shared state, cleared before a screen opens so its places come from the service.
 */
package br.com.cylazo

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.webkit.WebView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import br.com.cylazo.controllers.Calculadoras.RitmoFragment
import br.com.cylazo.controllers.LocaisTreino.LocaisProximosFragment
import br.com.cylazo.controllers.LocaisTreino.VerTreinoMapsActivity
import br.com.cylazo.controllers.LocaisTreinoFragment
import br.com.cylazo.controllers.MainFragmentActivity
import br.com.cylazo.services.ConstantesService
import br.com.cylazo.services.LoadingService
import br.com.cylazo.services.LocaisTreinoService
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.tabs.TabLayout
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog

class LocaisTreinoTest : AppTest() {
    private fun abrirLocais(): MainFragmentActivity {
        // Resets both caches so the screen starts without places left from an earlier load.
        LocaisTreinoService.instance.locaisJSON = JSONArray()
        LocaisTreinoService.instance.locaisTreinoRows.clear()
        val login = iniciar()
        // This login-screen button opens the places without logging in; the activity it starts is
        // built next.
        login.findViewById<View>(R.id.loginLocaisTreino).performClick()
        return Robolectric.buildActivity(MainFragmentActivity::class.java, proxima(login)).setup().get()
    }

    private fun lugares(map: GoogleMap) = map.markers.map { it.title to it.position }

    @Test
    fun eachMenuScreenOpensInMainFragmentActivityWithItsTitleAndUp() {
        val main = abrirMain()
        // Feeds a menu item id to MainActivity, builds the MainFragmentActivity it started and
        // returns it with the fragment found in the container.
        fun abrir(item: Int): Pair<MainFragmentActivity, Fragment?> {
            main.onOptionsItemSelected(RoboMenuItem(item))
            val tela = Robolectric.buildActivity(MainFragmentActivity::class.java, proxima(main)).setup().get()
            return tela to tela.supportFragmentManager.findFragmentById(R.id.mainFragmentContainer)
        }
        // The web screens are checked by the URL their WebViewFragment last loaded.
        fun url(tela: MainFragmentActivity) = shadowOf(tela.findViewById<WebView>(R.id.webViewFragment)).lastLoadedUrl

        val (calculadoras, ritmo) = abrir(1111)
        assertEquals("Calculadoras", calculadoras.supportActionBar!!.title)
        assertTrue(ritmo is RitmoFragment)
        assertTrue(abrir(1112).second is LocaisTreinoFragment)
        val feedback = abrir(1116).first
        // Feedback's title and page must both match the URL that MainFragmentActivity stored for
        // it.
        assertEquals("Feedback" to ConstantesService.instance.getFeedback(), feedback.supportActionBar!!.title to url(feedback))
        val avisos = abrir(1117).first
        assertEquals(ConstantesService.instance.getAvisoAtletaUrl(), url(avisos))

        // The up arrow must finish the screen.
        shadowOf(avisos).clickMenuItem(android.R.id.home)
        assertTrue(avisos.isFinishing)
    }

    @Test
    fun trainingPlacesLoadBehindTheLoadingDialogAndListOneRowPerPlace() {
        val tela = abrirLocais()
        // Taken right after the screen opens, before the load's answer is processed on the looper.
        val carregando = ShadowDialog.getLatestDialog()
        assertEquals("Carregando", carregando.findViewById<TextView>(R.id.dialog_loading_text).text.toString())
        // The dialog closing marks the end of the load; esperar fails after 5 s if it never
        // closes.
        esperar { !carregando.isShowing }

        val lista = tela.findViewById<ListView>(R.id.listaLocais)
        // Builds a row view from the adapter to read the two lines a user would see.
        fun linha(i: Int) = lista.adapter.getView(i, null, lista).let {
            it.findViewById<TextView>(android.R.id.text1).text.toString() to it.findViewById<TextView>(android.R.id.text2).text.toString()
        }
        assertEquals(3, lista.adapter.count)
        // A place with several schedules lists them in its description, one per line.
        assertEquals("Parque da Cidade" to "Segunda-Feira 06:00  às 07:00\nQuarta-Feira 06:00  às 07:00", linha(0))
        assertEquals("Pista do Estádio" to "Sábado 08:00  às 09:30", linha(1))

        val abas = tela.findViewById<TabLayout>(R.id.tabsLocaisTreino)
        val paginas = tela.findViewById<ViewPager>(R.id.locaisTreinoContainer)
        // Tabs and pager must follow each other both ways.
        abas.getTabAt(1)!!.select()
        assertEquals(1, paginas.currentItem)
        paginas.currentItem = 0
        assertEquals(0, abas.selectedTabPosition)

        // Row 0 has coordinates, so its map shows one marker on the place.
        lista.performItemClick(null, 0, 0)
        val mapa = Robolectric.buildActivity(VerTreinoMapsActivity::class.java, proxima(tela)).setup().get()
        // Lets the map fragment deliver its map before the markers are read.
        idle()
        val map = (mapa.supportFragmentManager.findFragmentById(R.id.mapVerLocalTreino) as SupportMapFragment).map
        val local = LatLng(-23.5874, -46.6576)
        assertEquals(listOf("Parque da Cidade" to local), lugares(map))
        assertEquals(linha(0).second, map.markers[0].snippet)
        // The camera must be centred on the place at zoom 15.
        assertEquals(local to 15f, map.cameraPosition.target to map.cameraPosition.zoom)

        // Row 2 has no coordinates, so the map screen must toast and finish itself.
        lista.performItemClick(null, 2, 2)
        val semMarcacao = Robolectric.buildActivity(VerTreinoMapsActivity::class.java, proxima(tela)).setup().get()
        assertEquals("Local não há marcação no mapa, contate o Adm do App", toast())
        assertTrue(semMarcacao.isFinishing)
    }

    /**
     * Answers the location request the screen made. When the result is granted, the shadow
     * application is granted it first, so later permission checks agree with the result.
     */
    private fun permissao(tela: MainFragmentActivity, resultado: Int) {
        val pedido = shadowOf(tela).lastRequestedPermission
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, pedido.requestedPermissions.single())
        if (resultado == PackageManager.PERMISSION_GRANTED) shadowOf(tela.application).grantPermissions(pedido.requestedPermissions.single())
        tela.onRequestPermissionsResult(pedido.requestCode, pedido.requestedPermissions, intArrayOf(resultado))
        idle()
    }

    @Test
    fun theNearbyMapShowsThePlacesAndFollowsTheAthletesPosition() {
        val tela = abrirLocais()
        // Places must be loaded before their markers can appear.
        esperar { LocaisTreinoService.instance.locaisTreinoRows.isNotEmpty() }
        val gps = shadowOf(tela.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        fun posicao(lat: Double, lng: Double) = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = lng; time = System.currentTimeMillis()
        }
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // The first fix is set before the permission is answered, so it is available as soon as
        // the map starts following.
        gps.simulateLocation(posicao(-23.55, -46.63))
        permissao(tela, PackageManager.PERMISSION_GRANTED)

        val locais = tela.supportFragmentManager.findFragmentById(R.id.mainFragmentContainer)!!
        val proximos = locais.childFragmentManager.fragments.filterIsInstance<LocaisProximosFragment>().single()
        val map = proximos.requireView().findViewById<MapView>(R.id.mapLocaisProximos).map
        val primeira = LatLng(-23.55, -46.63)
        // The athlete's marker and the zoom 12 camera come from the first fix.
        assertTrue(lugares(map).contains("Sua Localização" to primeira))
        assertEquals(primeira to 12f, map.cameraPosition.target to map.cameraPosition.zoom)

        gps.simulateLocation(posicao(-23.60, -46.70))
        idle()
        // After the move only one athlete marker is left, at the new position, beside the two
        // places with coordinates; the count confirms the old one is gone.
        assertEquals(setOf("Parque da Cidade" to LatLng(-23.5874, -46.6576), "Pista do Estádio" to LatLng(-23.548, -46.636),
            "Sua Localização" to LatLng(-23.60, -46.70)), lugares(map).toSet())
        assertEquals(3, map.markers.size)
        // The camera stays on the first fix and does not follow later moves.
        assertEquals(primeira, map.cameraPosition.target)
    }

    @Test
    fun leavingWhileThePlacesLoadClosesEveryLoadingDialog() {
        val tela = abrirLocais()
        esperar { LocaisTreinoService.instance.locaisTreinoRows.isNotEmpty() }
        // Emptied so the wait below can tell when the new fragment's load has finished.
        LocaisTreinoService.instance.locaisJSON = JSONArray()
        val locais = LocaisTreinoFragment()
        tela.supportFragmentManager.beginTransaction().replace(R.id.mainFragmentContainer, locais).commitNow()
        // An extra loading dialog is shown by hand, so removing the fragment must close it as well
        // as the fragment's own.
        LoadingService.instance.show(tela)
        tela.supportFragmentManager.beginTransaction().remove(locais).commitNow()
        esperar { LocaisTreinoService.instance.locaisJSON.length() > 0 }
        // With the fragment gone and the load finished, no dialog may still be showing.
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })
    }

    @Test
    fun refusingTheLocationShowsTheWarning() {
        val tela = abrirLocais()
        // Denying must bring up a warning titled "Aviso" while the screen stays open.
        permissao(tela, PackageManager.PERMISSION_DENIED)
        val aviso = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Aviso", aviso.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        assertFalse(tela.isFinishing)
    }
}
