/*
 * Shows log entries as item_logger rows. setEntries replaces the contents and the app model, then
 * redraws every row. Each bind gives a row its entry and that model before attaching the lifecycle
 * owner.
 */
package ui

import android.annotation.SuppressLint
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.databinding.LogItemBinding
import app.logs.LogEntry
import app.status.AppCardModel
import com.andromedavpn.pro.R

/** The log viewer's lines (item_logger). */
class LogAdapter : RecyclerView.Adapter<BindingHolder<LogItemBinding>>() {

    private val entries = ArrayList<LogEntry>()
    private var appViewModel: AppCardModel? = null

    @SuppressLint("NotifyDataSetChanged")
    fun setEntries(logs: List<LogEntry>?, appViewModel: AppCardModel?) {
        // The entries are copied into the adapter's own list, so later edits to the caller's list
        // don't show until the next call; a null list empties the view.
        entries.clear()
        entries.addAll(logs.orEmpty())
        this.appViewModel = appViewModel
        notifyDataSetChanged()
    }

    override fun getItemCount() = entries.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        BindingHolder.inflate<LogItemBinding>(parent, R.layout.item_logger)

    override fun onBindViewHolder(holder: BindingHolder<LogItemBinding>, position: Int) {
        holder.binding.setLogEntry(entries[position])
        holder.binding.setAppViewModel(appViewModel)
        holder.bound()
    }
}
