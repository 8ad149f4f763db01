/*
 * Holds app-wide session state, builds the request URLs for the mobile API and the web panel
 * pages, and opens those pages in WebViewActivity. One lazily created instance is shared. Most URL
 * builders read emp, key and id from usuario when they are called, so they only give useful URLs
 * once usuario has been filled in. Three builders take emp and key as arguments and save them into
 * the emp and key fields. getGympassUrl and getLocaisTreinoUrl read those saved fields, so one of
 * the saving calls has to run before them.
 */
package br.com.cylazo.services

import android.content.Context
import android.content.Intent

import br.com.cylazo.controllers.WebViewActivity
import br.com.cylazo.models.Usuario

import java.net.URLEncoder

/**
 * The private constructor leaves the companion's instance as the only way to get an object.
 */
class ConstantesService private constructor() {
    companion object {
        /**
         * Holder is created on first access through the lazy delegate, so every caller after that
         * shares the same object and the same mutable state.
         */
        val instance: ConstantesService by lazy { Holder.instance }

    }

    private object Holder {
        val instance: ConstantesService = ConstantesService()
    }

    var isLogged = false
    /**
     * Current user, read by most builders at call time, so replacing it changes every URL built
     * afterwards.
     */
    var usuario = Usuario()
    val logRoot = "ASSESSORIA"
    val googleProjectID = ""
    val apiRoot = "http://www.servidor-api.example/webservice"

    /*
    * WEB VIEW URL
    * */
    val apiRootWebView = "http://www.painel-web.example/novo/interface"

    /*
    * MOBILE APIS
    * */
    val urlIntensidade = "$apiRoot/app_lista_intensidade.php"
    val urlTerrenos = "$apiRoot/app_lista_terreno.php"
    val urlModalidades = "$apiRoot/app_lista_modalidade.php"
    val urlPercursos = "$apiRoot/app_lista_percurso.php"
    val urlEventos = "$apiRoot/app_lista_evento.php"
    val urlFeedback = "$apiRoot/app_salva_treino.php"
    val urlLocalTreino = "$apiRoot/app_lista_local_treino2.php"
    val urlRecuperarSenha = "http://www.painel-web.example/ws_senha.asp"
    var urlWebviewFragment = ""

    /**
     * Written by getLoginUrl, getUrlShowPagina and getUrlLocaisTreino, and read by getGympassUrl
     * and getLocaisTreinoUrl; these stay empty until one of the writers runs.
     */
    var emp = ""
    var key = ""
    var paginaCadastro = ""

    fun getRecuperarSenhaUrl(email: String): String {
        return "$urlRecuperarSenha?ddd=app&usuario=${URLEncoder.encode(email, "utf-8")}"
    }

    /**
     * Saves empNovo and keyNovo before building the URL. Only email and senha are encoded; emp,
     * key and token_push go in as they are, so they must already be URL-safe.
     */
    fun getLoginUrl(usuario: Usuario, empNovo: String, keyNovo: String): String {
        this.emp = empNovo
        this.key = keyNovo
        return "$apiRoot/app_login.php?email=${URLEncoder.encode(usuario.email, "utf-8")}&senha=${URLEncoder.encode(usuario.senha, "utf-8")}&emp=$empNovo&key=$keyNovo&id_mobile=${usuario.token_push}&tipo_mobile=android"
    }

    fun getCorridasVirtuais(): String {
        // Reads emp, key and id from the usuario field, not from an argument.
        return "$apiRootWebView/index_cv.php?emp=${usuario.emp}&key=${usuario.key}&atleta=${usuario.id}&app=2&tecnicoto=1"
    }

    fun getTreinamento(): String {
        return "$apiRootWebView/index_treino.php?emp=${usuario.emp}&key=${usuario.key}&atleta=${usuario.id}&app=2&tecnicoto=1"
    }

    fun getGeral(): String {
        return "$apiRootWebView/index.php?emp=${usuario.emp}&key=${usuario.key}&atleta=${usuario.id}&app=2&tecnicoto=1"
    }

    /**
     * Mixes the saved emp and key fields with the id and token of the usuario passed in, not the
     * usuario field.
     */
    fun getGympassUrl(usuario: Usuario): String {
        return "$apiRoot/app_salva_token_gympass.php?emp=$emp&key=$key&usuario=${usuario.id}&token=${usuario.token_gympass}"
    }

    /**
     * Uses the usuario argument for emp, key and id, while dia, mes and ano are inserted without
     * encoding.
     */
    fun getTreinoDiaUrl(dia: String, mes: String, ano: String, usuario: Usuario): String {
        return "$apiRoot/app_treinodia.php?dia=$dia&mes=$mes&ano=$ano&emp=${usuario.emp}&key=${usuario.key}&usuario=${usuario.id}"
    }

    fun getTreinoDiaUrlWebView(dia: String, mes: String, ano: String): String {
        return "$apiRootWebView/treinoDia.php?dia=$dia&mes=$mes&ano=$ano&emp=${usuario.emp}&key=${usuario.key}&atleta=${usuario.id}&app=2&tecnicoto=1"
    }

    fun getAvisoAtletaUrl(): String {
        return "$apiRoot/app_aviso_atleta_html.php?emp=${usuario.emp}&key=${usuario.key}&usuario=${usuario.id}"
    }

    fun getEventoFotosUrl(codigoEvento: String): String {
        return "$apiRoot/app_lista_evento_foto.php?emp=${usuario.emp}&key=${usuario.key}&cd_evento=${codigoEvento}"
    }

    fun getEventosUrl(): String {
        return "$apiRoot/app_lista_evento.php?emp=${usuario.emp}&key=${usuario.key}&usuario=${usuario.id}"
    }

    fun getLocaisTreinoUrl(): String {
        return "$apiRoot/app_lista_local_treino.php?emp=$emp&key=$key"
    }

    fun getMenuUrl(): String {
        return "$apiRoot/app_lista_menu.php?app=2&emp=${usuario.emp}&key=${usuario.key}&usuario=${usuario.id}"
    }

    fun getPlanilhasUrlWebView(): String {
        // Unlike the index pages, this builder and the ones below send only emp and the athlete
        // id, with no key.
        return "$apiRootWebView/planilha.php?tecnicoto=1&app=2&emp=${usuario.emp}&atleta=${usuario.id}"
    }

    fun getFeedback(): String {
        return "$apiRootWebView/feedback-treino.php?tecnicoto=1&app=2&emp=${usuario.emp}&atleta=${usuario.id}"
    }

    fun getRankingUrlWebView(): String {
        return "$apiRootWebView/resultados.php?tecnicoto=1&app=2&emp=${usuario.emp}&atleta=${usuario.id}"
    }

    fun getRitmoUrlWebView(): String {
        return "$apiRootWebView/tabelasinfo.php?tecnicoto=1&app=2&emp=${usuario.emp}&atleta=${usuario.id}"
    }

    fun getCalendarioProvas(): String {
        return "$apiRootWebView/calendario-provas.php?tecnicoto=1&app=2&emp=${usuario.emp}&atleta=${usuario.id}"
    }

    fun getAgendaTreinos(): String {
        return "$apiRootWebView/agenda-aula.php?tecnicoto=1&app=2&emp=${usuario.emp}&atleta=${usuario.id}"
    }

    fun getRelatorioTreinos(): String {
        return "$apiRootWebView/agenda.php?tecnicoto=1&app=2&emp=${usuario.emp}&atleta=${usuario.id}"
    }

    fun getArtigos(): String {
        return "$apiRootWebView/artigosvideos.php?tecnicoto=1&app=2&emp=${usuario.emp}&atleta=${usuario.id}"
    }

    fun getPagamentos(): String {
        return "$apiRootWebView/historico-pagamentos.php?tecnicoto=1&app=2&emp=${usuario.emp}&atleta=${usuario.id}"
    }

    fun getFaleTreinador(): String {
        return "$apiRootWebView/mensagemtreinador.php?tecnicoto=1&app=2&emp=${usuario.emp}&atleta=${usuario.id}"
    }

    /**
     * Like getLoginUrl, this saves empNovo and keyNovo before it returns the URL.
     */
    fun getUrlShowPagina(codigoPagina: String, empNovo: String, keyNovo: String): String {
        this.emp = empNovo
        this.key = keyNovo
        return "$apiRoot/app_show_pagina.php?emp=$empNovo&key=$keyNovo&pagina=$codigoPagina"
    }

    fun getUrlListModalidades(): String {
        // Adds the usuario field's emp and key as query parameters to the fixed list endpoint.
        return "$urlModalidades?emp=${usuario.emp}&key=${usuario.key}"
    }

    fun getUrlListPercursos(): String {
        return "$urlPercursos?emp=${usuario.emp}&key=${usuario.key}"
    }

    fun getUrlListTerrenos(): String {
        return "$urlTerrenos?emp=${usuario.emp}&key=${usuario.key}"
    }

    fun getTemperatura(id_cidade: String): String {
        // id_cidade is put into the path without encoding.
        return "http://apiadvisor.climatempo.com.br/api/v1/weather/locale/$id_cidade/current?token=YOUR_CLIMATEMPO_TOKEN"
    }

    /**
     * Saves empNovo and keyNovo as a side effect before it returns the URL.
     */
    fun getUrlLocaisTreino(empNovo: String, keyNovo: String): String {
        this.emp = empNovo
        this.key = keyNovo
        return "$urlLocalTreino?emp=$empNovo&key=$keyNovo"
    }

    fun showWebView(context: Context, url: String, titulo: String) {
        // Because FLAG_ACTIVITY_NEW_TASK is not added, context should be an Activity for
        // startActivity to work.
        val intent = Intent(context, WebViewActivity::class.java)
        // If a WebViewActivity is already in the task, the activities above it are finished before
        // this intent is delivered.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra("url", url)
        intent.putExtra("titulo", titulo)
        context.startActivity(intent)
    }

    fun showPaginaWebView(context: Context, codigoPagina: String) {
        val intent = Intent(context, WebViewActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // Sends only the "pagina" extra, with no url or title.
        intent.putExtra("pagina", codigoPagina)
        context.startActivity(intent)
    }

    fun showHtmlWebView(context: Context, html: String) {
        val intent = Intent(context, WebViewActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // Passes the whole HTML string as an extra rather than a URL.
        intent.putExtra("html", html)
        context.startActivity(intent)
    }

    /**
     * Each screen carries the display name given in its constructor argument.
     */
    enum class Telas(val nome: String) {
        LocaisTreino("Locais de Treino"),
        Calculadoras("Calculadoras"),
        Cronometro("Cronômetro"),
        MeusTreino("Meus Treino"),
        Fotos("Fotos"),
        Feedback("Feedback"),
        Treinos("Treinos"),
        Avisos("Avisos")
    }

}
