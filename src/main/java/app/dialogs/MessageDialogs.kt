package app.dialogs

import android.app.ActivityManager
import android.content.ClipboardManager
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import app.databinding.BaseDialogBinding
import app.dispatch.DispatchLambda
import app.events.ClickAction
import app.status.AppCardModel
import app.status.ConfigListViewModel
import app.status.ConfigViewModel
import app.status.DeviceStatusViewModel
import app.text.HtmlUtils
import app.ui.AppDialog
import app.ui.LiveDataObserver
import com.andromedavpn.pro.R
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The base of the dialogs MainActivity attaches by tag: the `dialog` layout in an [AppDialog]
 * built when the fragment's view is, with the activity's theme and labels.
 */
abstract class LabelDialog : Fragment() {

    lateinit var binding: BaseDialogBinding
    var dialog: AppDialog? = null

    val labelsViewModel: ConfigListViewModel by lazy(LazyThreadSafetyMode.NONE) { ConfigListViewModel.from(requireActivity()) }
    val configViewModel: AppCardModel by lazy(LazyThreadSafetyMode.NONE) { AppCardModel.from(requireActivity()) }

    val sharedPreferences: SharedPreferences
        get() = requireActivity().getSharedPreferences("app", Context.MODE_PRIVATE)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.dialog, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.setAppViewModel(configViewModel)
        binding.lifecycleOwner = viewLifecycleOwner
        dialog = AppDialog(requireContext(), binding)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        dialog?.dismiss()
    }

    fun label(key: String, default: String) = labelsViewModel.labels.value?.get(key, default)?.text ?: default

    /** Shows [title] and [message] (HTML) with optional [details]. */
    fun showMessage(title: String?, message: String?, details: String?) {
        val dialog = dialog ?: return
        dialog.setTitle(HtmlUtils.fromHtml(title))
        dialog.setMessage(HtmlUtils.fromHtml(message))
        dialog.setDetails(details)
        dialog.show()
    }
}

/** The home message of the app data (`APP_MESSAGE`), under the title its type gives. */
class DialogMessage : LabelDialog() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        configViewModel.themeConfig.observe(viewLifecycleOwner, LiveDataObserver(1, DispatchLambda(8, this)))
    }
}

/** An error reported by the connection, shown while the app data enables the error dialog. */
class DialogError : LabelDialog() {

    /** `APP_DIALOG_ERROR_ENABLED`, kept up to date from the theme. */
    val enabled = AtomicBoolean(false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        configViewModel.themeConfig.observe(viewLifecycleOwner, LiveDataObserver(1, DispatchLambda(6, enabled)))
        DeviceStatusViewModel.from(requireActivity()).dialogEvent.observe(viewLifecycleOwner) { event ->
            if (enabled.get() && !event.handled) event.consume()?.let { showMessage(it.title, it.message, null) }
        }
    }
}

/** Told when the user refuses the VPN permission. */
class DialogVpnPermissionDenied : LabelDialog() {
    fun show() = showMessage(label("LBL_VPN_PERMISSION_DENIED", "PERMISSÃO NEGADA"),
        label("LBL_VPN_PERMISSION_DENIED_TEXT", "O aplicativo precisa da permissão de VPN para conectar."), null)
}

/** Asks before deleting the app's data. */
class DialogCleanApp : LabelDialog() {
    fun show() {
        showMessage(label("LBL_CLEAN_APP", "LIMPAR APLICATIVO"), label("LBL_CLEAN_APP_TEXT", "Apagar os dados do aplicativo?"), null)
        dialog?.setOnConfirm {
            (requireContext().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).clearApplicationUserData()
            dialog?.dismiss()
        }
    }
}

/** The config update's notes; its confirm applies the update. */
class DialogUpdateConfigConfirmation : LabelDialog() {

    val updateDialog: AppDialog get() = dialog!!

    fun updateViewModel() = ConfigViewModel.from(requireActivity())

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updateViewModel().configUpdate.observe(viewLifecycleOwner, LiveDataObserver(1, DispatchLambda(9, this)))
    }

    companion object {
        @JvmStatic
        fun applyUpdate(fragment: DialogUpdateConfigConfirmation) = fragment.updateViewModel().applyConfigUpdate()
    }
}

/** Offers to import a config found in the clipboard when the screen comes back. */
class ConfigDialogImport : LabelDialog() {

    private fun clipboardText() = (requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
        .primaryClip?.takeIf { it.itemCount > 0 }?.getItemAt(0)?.coerceToText(requireContext())?.toString()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        labelsViewModel.labels.observe(viewLifecycleOwner, LiveDataObserver(1, DispatchLambda(5, this)))
    }

    override fun onResume() {
        super.onResume()
        if (ConfigViewModel.parseConfig(clipboardText()) == null) return
        showMessage(label("LBL_CONFIG_IMPORT_TITLE", "IMPORTAR CONFIGURAÇÃO"), label("LBL_CONFIG_IMPORT_MESSAGE",
            "FOI ENCONTRADO UMA CONFIGURAÇÃO NA AREA DE TRANSFERÊNCIA. DESEJA IMPORTAR?"), null)
        dialog?.let { it.setOnConfirm(ClickAction(this, 2, it)) }
    }

    fun importConfig() {
        ConfigViewModel.parseConfig(clipboardText())?.let { ConfigViewModel.from(requireActivity()).importConfig(it) }
    }
}
