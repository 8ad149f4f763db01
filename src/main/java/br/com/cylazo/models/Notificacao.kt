/*
 * One notification as NotificacaoSQLite reads it back; id is its table row id.
 */
package br.com.cylazo.models

class Notificacao(
    var id: Int = 0,
    var titulo: String = "",
    var mensagem: String = "",
    var data: String = "",
    var lido: Boolean = false
)
