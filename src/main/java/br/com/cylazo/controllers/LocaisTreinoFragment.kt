/*
 * Hosts two tabbed pages, a list of places and a nearby-places view, in a ViewPager. On every
 * resume it shows a loading indicator and asks LocaisTreinoService for the places. When that
 * request completes it hides the indicator and sends a local broadcast on the service's filter, so
 * the pages can reload from the fresh data. The pager and the tab bar are wired to follow each
 * other in onViewCreated.
 */
package br.com.cylazo.controllers

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager

import br.com.cylazo.R
import br.com.cylazo.controllers.LocaisTreino.ListaLocaisFragment
import br.com.cylazo.controllers.LocaisTreino.LocaisProximosFragment
import br.com.cylazo.services.LoadingService
import br.com.cylazo.services.LocaisTreinoService

import com.google.android.material.tabs.TabLayout

class LocaisTreinoFragment : Fragment() {

    private lateinit var mSectionsPagerAdapter: SectionsPagerAdapter

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.content_locais_treino, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The pager's pages belong to this fragment's child manager, so they live and go with it.
        mSectionsPagerAdapter = SectionsPagerAdapter(childFragmentManager)
        view.findViewById<ViewPager>(R.id.locaisTreinoContainer).adapter = mSectionsPagerAdapter
        // The pager moves the selected tab when the user swipes.
        view.findViewById<ViewPager>(R.id.locaisTreinoContainer).addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(view.findViewById(R.id.tabsLocaisTreino)))
        // The tab bar moves the pager when the user taps a tab, completing the two-way sync with
        // the line above.
        view.findViewById<TabLayout>(R.id.tabsLocaisTreino).addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(view.findViewById(R.id.locaisTreinoContainer)))
    }

    override fun onResume() {
        super.onResume()

        // The indicator stays up until the callback dismisses it, so a request that never
        // completes leaves it showing.
        LoadingService.instance.show(context!!)

        val callback = object : LocaisTreinoService.LocaisTreinoCallBack {
            override fun onCompleted() {
                LoadingService.instance.dismiss()

                // Pages learn that new data is ready through this local broadcast, not through a
                // direct call; a fragment already left has no context and no pages to tell.
                val intent = Intent(LocaisTreinoService.FILTER_BROADCAST)
                LocalBroadcastManager.getInstance(context ?: return).sendBroadcast(intent)
            }
        }

        // Runs on every resume, so returning to this screen fetches the places again; two app
        // string resources are passed along with the callback.
        LocaisTreinoService.instance.getLocais(context!!, callback, getString(R.string.id_emp_treino_online), getString(R.string.key_emp_treino_online))
    }

    /**
     * Builds a new page fragment whenever the pager asks for a position.
     */
    inner class SectionsPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {

            return when (position) {
                0 -> {
                    ListaLocaisFragment()
                }
                1 -> {
                    LocaisProximosFragment()
                }

                else -> {
                    // getCount limits the pager to positions 0 and 1, so this branch only keeps
                    // the `when` exhaustive.
                    ListaLocaisFragment()
                }
            }

        }

        override fun getCount(): Int {
            return 2
        }
    }

}
