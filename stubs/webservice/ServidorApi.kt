// Replacement for the group's web service, which can't be had here. It answers the calls that
// the app makes (login, Gympass token, training places, menus, password recovery) from the
// data file dados.json beside it, checking group id and key, e-mail, password and Gympass token.
// The app's host names stay: point the JVM's http.proxyHost/http.proxyPort at 127.0.0.1 and the
// port this listens on. Start it alone (port 8080 unless given) with:
// mvn -q compile org.codehaus.mojo:exec-maven-plugin:3.5.0:java -Dexec.mainClass=webservice.ServidorApiKt -Dexec.classpathScope=compile -Dexec.args=8080
package webservice

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.net.InetSocketAddress
import java.net.URLDecoder

object ServidorApi {
    private val dados = JSONObject(ServidorApi::class.java.getResource("/webservice/dados.json")!!.readText())
    private var server: HttpServer? = null

    /** The push token last sent with each athlete's login, by e-mail. */
    val tokensPush = HashMap<String, String>()

    /** Each request answered, as logged. */
    val registro: MutableList<String> = java.util.Collections.synchronizedList(arrayListOf())

    /** Starts on 127.0.0.1 (port 0: any free one) and returns the port. */
    @Synchronized
    fun iniciar(porta: Int): Int {
        server?.let { return it.address.port }
        val novo = HttpServer.create(InetSocketAddress("127.0.0.1", porta), 0)
        novo.createContext("/") { atender(it) }
        novo.start()
        server = novo
        return novo.address.port
    }

    private fun atender(troca: HttpExchange) {
        val uri = troca.requestURI
        val params = (uri.rawQuery ?: "").split("&").filter { it.contains("=") }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val resposta = responder(uri.path.substringAfterLast("/"), params)
        val linha = "${troca.requestMethod} ${troca.requestHeaders.getFirst("Host")}${uri.path}?${uri.rawQuery} -> " +
                (resposta?.optString("status") ?: "404")
        registro.add(linha)
        println("webservice: $linha")
        val corpo = (resposta ?: erro("Não encontrado")).toString().toByteArray()
        troca.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        troca.sendResponseHeaders(if (resposta == null) 404 else 200, corpo.size.toLong())
        troca.responseBody.use { it.write(corpo) }
    }

    private fun responder(pagina: String, p: Map<String, String>): JSONObject? {
        val grupoOk = p["emp"] == dados.getString("emp") && p["key"] == dados.getString("key")
        return when (pagina) {
            "app_login.php" -> {
                val atleta = atletas().firstOrNull { it.getString("email") == p["email"] && it.getString("senha") == p["senha"] }
                if (!grupoOk || atleta == null) return erro("Email/Senha inválidos")
                synchronized(tokensPush) { tokensPush[atleta.getString("email")] = p["id_mobile"] ?: "" }
                ok().put("id", atleta.getInt("id")).put("nome", atleta.getString("nome"))
                    .put("emp", dados.getString("emp")).put("key", dados.getString("key"))
                    .put("logo_emp", dados.getString("logo_emp")).put("gympass", atleta.getInt("gympass"))
            }
            "app_salva_token_gympass.php" -> {
                val atleta = atletas().firstOrNull { it.getInt("id").toString() == p["usuario"] }
                if (!grupoOk || atleta == null || atleta.optString("token_gympass") != p["token"]) erro("Token Gympass inválido")
                else ok()
            }
            "app_lista_local_treino2.php" -> {
                if (!grupoOk) return erro("Grupo inválido")
                val locais = JSONArray()
                val lista = dados.getJSONArray("locais")
                for (i in 0 until lista.length()) locais.put(JSONObject().put("local", lista.getJSONObject(i)))
                ok().put("locais", locais)
            }
            "app_lista_menu.php" -> if (grupoOk) ok().put("menus", dados.getJSONArray("menus")) else erro("Grupo inválido")
            "ws_senha.asp" ->
                if (atletas().any { it.getString("email") == p["usuario"] }) ok().put("mensagem", "Sua senha foi enviada para ${p["usuario"]}")
                else erro("E-mail não cadastrado")
            else -> null
        }
    }

    private fun atletas(): List<JSONObject> {
        val lista = dados.getJSONArray("atletas")
        return (0 until lista.length()).map { lista.getJSONObject(it) }
    }

    private fun ok() = JSONObject().put("status", "ok")

    private fun erro(mensagem: String) = JSONObject().put("status", "erro").put("mensagem", mensagem)
}

fun main(args: Array<String>) {
    val porta = ServidorApi.iniciar(args.firstOrNull()?.toInt() ?: 8080)
    println("webservice: listening on 127.0.0.1:$porta")
}
