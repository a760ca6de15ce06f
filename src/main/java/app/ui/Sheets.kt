package app.ui

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.event.Event
import app.status.AppCardModel
import app.status.ConfigListViewModel
import app.status.ConfigViewModel

/** The selected config's details: name, mode, description and server. */
class ConfigServerDetailsSheet : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val config = ConfigViewModel.from(requireActivity()).selectedConfig.value
        val server = config?.settings?.getAsJsonObject("server")
        val text = if (config == null) "" else listOfNotNull(config.mode, config.description,
            server?.let { it["host"].asString + ":" + it["port"].asInt }).joinToString("\n")
        return AlertDialog.Builder(requireContext()).setTitle(config?.name).setMessage(text).create()
    }
}

/** The side menu: battery optimisation, system settings, radio info and the web page. */
class ConfigSidebarSheet : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val app = AppCardModel.from(requireActivity())
        val labels = ConfigListViewModel.from(requireActivity()).labels.value
        fun label(key: String, default: String) = labels?.get(key, default)?.text ?: default
        val items = arrayOf(label("LBL_BATTERY", "Otimização de bateria"), label("LBL_SETTINGS", "Configurações"),
            label("LBL_RADIO_INFO", "Informações do rádio"), label("LBL_PAGE", "Página"))
        return AlertDialog.Builder(requireContext()).setItems(items) { _, which ->
            when (which) {
                0 -> app.logLive.value = Event(null)
                1 -> app.connectionLive.value = Event(null)
                2 -> app.progressLive.value = Event(null)
                else -> app.dialogLive.value = Event(app.themeConfig.value?.getString("APP_WEB_VIEW")?.value as String?)
            }
        }.create()
    }
}
