/*
 * Two dialog fragments that read the activity's shared view models when their dialog is built. The
 * details sheet formats the selected config as lines of mode, description and host:port. The
 * sidebar lists label texts and turns each pick into an AppCardModel event, a hotspot service
 * start or stop, or the clean-app dialog.
 */
package app.ui

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.dialogs.DialogCleanApp
import app.event.Event
import app.status.AppCardModel
import app.status.ConfigListViewModel
import app.status.ConfigViewModel
import com.mirarex.service.HotSpotService

/** The selected config's details: name, mode, description and server. */
class ConfigServerDetailsSheet : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val config = ConfigViewModel.from(requireActivity()).selectedConfig.value
        val server = config?.settings?.getAsJsonObject("server")
        // A null mode, description or server is left out rather than printed, and no selected
        // config gives an empty message.
        val text = if (config == null) "" else listOfNotNull(config.mode, config.description,
            server?.let { it["host"].asString + ":" + it["port"].asInt }).joinToString("\n")
        return AlertDialog.Builder(requireContext()).setTitle(config?.name).setMessage(text).create()
    }
}

/**
 * The side menu: battery optimisation, system settings, radio info, the web page, the hotspot
 * proxy (started on its fallback port, or stopped while it runs) and the clean-app dialog.
 */
class ConfigSidebarSheet : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = requireActivity()
        val app = AppCardModel.from(activity)
        val labels = ConfigListViewModel.from(activity).labels.value
        // Falls back to the built-in text when the labels aren't loaded or give no text for the
        // key.
        fun label(key: String, default: String) = labels?.get(key, default)?.text ?: default
        val items = arrayOf(label("LBL_BATTERY", "Otimização de bateria"), label("LBL_SETTINGS", "Configurações"),
            label("LBL_RADIO_INFO", "Informações do rádio"), label("LBL_PAGE", "Página"),
            label("LBL_HOTSPOT", "Hotspot"), label("LBL_CLEAN_APP", "Limpar aplicativo"))
        return AlertDialog.Builder(requireContext()).setItems(items) { _, which ->
            when (which) {
                0 -> app.logLive.value = Event(null)
                1 -> app.connectionLive.value = Event(null)
                2 -> app.progressLive.value = Event(null)
                // Carries the theme's APP_WEB_VIEW value, or null when no theme is loaded.
                3 -> app.dialogLive.value = Event(app.themeConfig.value?.getString("APP_WEB_VIEW")?.value as String?)
                // The action is chosen by HotSpotService.isRunning as it stands at click time.
                4 -> activity.startService(Intent(activity, HotSpotService::class.java)
                    .setAction(if (HotSpotService.isRunning) "HOTSPOT_STOP_SERVICE" else "HOTSPOT_START_SERVICE"))
                else -> (activity.supportFragmentManager.findFragmentByTag("DtDialogCleanApp") as DialogCleanApp).show()
            }
        }.create()
    }
}
