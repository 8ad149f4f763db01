/*
 * Loads url() into its WebView every time the view is created, with JavaScript on and a plain
 * WebViewClient so links stay inside it. Subclasses override url() to build the address themselves
 * instead of reading the shared field.
 */
package br.com.cylazo.controllers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import br.com.cylazo.R
import br.com.cylazo.services.ConstantesService

/** A WebView on ConstantesService.instance.urlWebviewFragment, as set by whoever shows it. */
open class WebViewFragment : Fragment() {

    /**
     * Read only at view creation: the shared field must be set before the fragment is committed,
     * and a later change affects only views created afterwards.
     */
    open fun url(): String = ConstantesService.instance.urlWebviewFragment

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_web_view, container, false)
        val webView = view.findViewById<WebView>(R.id.webViewFragment)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = WebViewClient()
        webView.loadUrl(url())
        return view
    }
}
