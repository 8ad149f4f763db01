/*
 * Fetches training locations from the server and merges them into display rows, one per place,
 * each listing every weekday and time slot held there. getLocais parses each entry into locais,
 * and formatData then builds locaisTreinoRows by grouping entries with the same title and
 * coordinates. Callers read locaisTreinoRows after onCompleted, which fires on success, on an
 * empty answer and on error alike. The raw array serves as a cache only while it holds entries, so
 * an empty or failed answer leads to a new request on the next call. One shared instance is
 * reached through the companion object.
 */
package br.com.cylazo.services

import android.content.Context
import br.com.cylazo.models.LocalTreino
import org.json.JSONArray
import org.json.JSONObject

class LocaisTreinoService{

    var locaisJSON : JSONArray = JSONArray()
    var locais : ArrayList<LocalTreino> = arrayListOf()
    var locaisTreinoRows : ArrayList<LocalTreino> = arrayListOf()

    fun getLocais(context: Context, callback : LocaisTreinoCallBack, empNovo : String, keyNovo : String){
        // Returning here skips the request, so rows built by an earlier call stay as they are.
        if(locaisJSON.length() > 0){
            return callback.onCompleted()
        }
        val url = ConstantesService.instance.getUrlLocaisTreino(empNovo, keyNovo)
        ApiService.instance.requestJson(context, url, object : ApiService.jsonCallBack() {
            override fun success(response: JSONObject) {
                locaisJSON = response.getJSONArray("locais")
                if(locaisJSON.length() > 0){
                    // Both lists are rebuilt, so an answer arriving twice does not repeat the rows.
                    locais.clear()
                    for(i in 0 until locaisJSON.length()){
                        // Each array element wraps its fields in a "local" object, and getString
                        // throws if any of the six keys is absent.
                        val item = locaisJSON.getJSONObject(i).getJSONObject("local")
                        var row = LocalTreino()
                        row.titulo = item.getString("ds_local_treino")
                        row.diaSemana = item.getString("nr_diasemana")
                        row.hrInicio = item.getString("hr_inicio")
                        row.hrFim = item.getString("hr_fim")
                        row.lat = item.getString("ds_latitude")
                        row.lng = item.getString("ds_longitude")
                        locais.add(row)
                    }
                    formatData()
                }
                callback.onCompleted()
            }

            override fun error(error: String) {
                Notify.showLong(context, error)
                callback.onCompleted()
            }
        })
    }

    private fun formatData(){
        locaisTreinoRows.clear()
        val locaisArray : ArrayList<String> = arrayListOf()
        for(loc in locais){
            // The grouping key is the plain concatenation of title, latitude and longitude, such
            // as "Parque"+"-23.5"+"-46.6" giving "Parque-23.5-46.6". The list keeps keys in order
            // of first appearance, which fixes the row order.
            val nomeLoc = loc.titulo+loc.lat+loc.lng
            if(!locaisArray.contains(nomeLoc)){
                locaisArray.add(nomeLoc)
            }
        }

        // Every key rescans the whole list, so the cost grows with keys times entries. The title
        // and coordinates of the last match are copied into the row.
        for(nomeLoc in locaisArray){
            var laItem = LocalTreino()
            var descricao = ""
            var hasPrimeiro = false
            for(lc in locais){
                if(lc.titulo+lc.lat+lc.lng == nomeLoc){
                    laItem.titulo = lc.titulo
                    laItem.lat = lc.lat
                    laItem.lng = lc.lng
                    val nomeDiaSemana = getNomeDiaSemana(lc.diaSemana)
                    val horario = "${nomeDiaSemana} ${lc.hrInicio}  às ${lc.hrFim}"
                    // Two slots for one place, codes "2" 07:00–08:00 and "4" 18:00–19:00, give
                    // "Segunda-Feira 07:00  às 08:00\nQuarta-Feira 18:00  às 19:00": only the
                    // first slot has no leading newline.
                    descricao += if(hasPrimeiro){
                        "\n${horario}"
                    } else{
                        horario
                    }
                    if(!hasPrimeiro){
                        hasPrimeiro = true
                    }
                }
            }
            laItem.descricao = descricao
            locaisTreinoRows.add(laItem)
        }
    }

    /**
     * Codes run from "1" for Sunday to "7" for Saturday. A null arrives as the text "null", and it
     * and any other value give an empty day name.
     */
    private fun getNomeDiaSemana(diaSemana: String?): String {
        return when (diaSemana.toString()) {
            "1" -> "Domingo"
            "2" -> "Segunda-Feira"
            "3" -> "Terça-Feira"
            "4" -> "Quarta-Feira"
            "5" -> "Quinta-Feira"
            "6" -> "Sexta-Feira"
            "7" -> "Sábado"
            else -> ""
        }
    }


    object Holder {
        val instance = LocaisTreinoService()
    }

    companion object {
        /**
         * The lazy property hands out the single instance held by Holder, so every caller shares
         * the same lists and cache.
         */
        val instance : LocaisTreinoService by lazy {
            Holder.instance
        }
        var FILTER_BROADCAST = "LOCAIS_TREINO"
    }

    /**
     * The callback carries no data, so results are read from the service's lists.
     */
    interface LocaisTreinoCallBack{
        fun onCompleted();
    }

}
