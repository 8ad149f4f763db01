/*
 * Shows a list of notifications as rows with a title, message, read marker and date, and reports
 * the tapped notification to the supplied listener. The list passed in is only read here. The
 * RecyclerView creates rows in onCreateViewHolder and fills them in onBindViewHolder. Each bind
 * also sets the row's click handler.
 */
package br.com.cylazo.adapters

import android.graphics.Typeface
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.cylazo.R
import br.com.cylazo.models.Notificacao

class NotificacaoAdapter(
    private val itens: List<Notificacao>,
    private val listener: NotificacaoAdapter.OnItemClickListener
) : RecyclerView.Adapter<NotificacaoAdapter.DefaultViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DefaultViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_notificacao, parent, false)
        // The cast assumes the adapter is only attached to a RecyclerView.
        val rv = parent as RecyclerView
        // Rows take the layout manager's width whatever width the inflated layout declares; `!!`
        // throws if no layout manager has been set yet.
        val params = RecyclerView.LayoutParams(rv.layoutManager!!.width, ViewGroup.LayoutParams.WRAP_CONTENT)
        view.layoutParams = params
        return DefaultViewHolder(view)
    }

    override fun onBindViewHolder(holder: DefaultViewHolder, position: Int) {
        val item = itens[position]
        holder.title.text = item.titulo

        // Long titles are cut to their first 20 characters plus "...", so a 25-character title
        // shows as 20 characters followed by the ellipsis.
        if(item.titulo.length > 19) {
            holder.title.text = item.titulo.substring(0, 20) + "..."
        } else {
            holder.title.text = item.titulo
        }

        // A message that matches the web URL pattern is blanked rather than shown cut in half.
        if(item.mensagem.isValidUrl()) {
            holder.message.text = ""
        } else {
            if(item.mensagem.length > 19) {
                holder.message.text = item.mensagem.substring(0, 20) + "..."
            } else {
                holder.message.text = item.mensagem
            }

        }

        // Unread items are drawn in bold with an empty marker, and read ones in normal weight with
        // "Lido".
        if(item.lido) {
            holder.lido.text = "Lido"
            holder.title.setTypeface(null, Typeface.NORMAL)
            holder.message.setTypeface(null, Typeface.NORMAL)
        } else {
            holder.lido.text = ""
            holder.title.setTypeface(null, Typeface.BOLD)
            holder.message.setTypeface(null, Typeface.BOLD)
        }

        holder.data.text = item.data

        // The handler is set again on every bind so a reused row reports its current item, not the
        // one it showed before.
        holder.bindListener(listener, item)
    }

    /**
     * The whole string must match the pattern; text that only contains a link does not count.
     */
    fun String.isValidUrl():Boolean = Patterns.WEB_URL.matcher(this).matches()

    override fun getItemCount(): Int {
        return itens.size
    }

    interface OnItemClickListener {
        fun onItemClick(item: Notificacao)
    }

    inner class DefaultViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var title: TextView
        internal var message: TextView
        internal var lido: TextView
        internal var data: TextView

        init {
            this.title = itemView.findViewById(R.id.push_title)
            this.message = itemView.findViewById(R.id.push_message)
            this.lido = itemView.findViewById(R.id.push_lido)
            this.data = itemView.findViewById(R.id.push_data)
        }

        fun bindListener(listener: NotificacaoAdapter.OnItemClickListener, item: Notificacao) {
            itemView.setOnClickListener { listener.onItemClick(item) }
        }
    }

}
