package br.com.cylazo.models

/** One item of the web service's menu list. */
class Menu(var id: String = "", var nome: String = "", var url: String = "")
