/*
 * The athlete record that UsuarioSQLite writes and reads back field for field.
 */
package br.com.cylazo.models

class Usuario {
    var id = ""
    var nome = ""
    var email = ""
    var senha = ""
    var emp = ""
    var key = ""
    var logo = ""
    var token_push = ""
    var token_gympass = ""
    var hasGympass = false
}
