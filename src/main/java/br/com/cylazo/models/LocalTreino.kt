/*
 * Plain holder of one training place; every field is a String, empty by default.
 */
package br.com.cylazo.models

class LocalTreino {
    var titulo = ""
    var descricao = ""
    var lat = ""
    var lng = ""
    var diaSemana = ""
    var hrInicio = ""
    var hrFim = ""
}
