/*
 * Hosts the app's main screen and wires several lazily created view models to it: onCreate sets an
 * edge-to-edge window, subscribes one observer per LiveData stream, registers a broadcast receiver
 * that is kept on the VPN view model, and attaches a fixed set of dialog fragments by tag.
 * onResume and onPause forward lifecycle calls to up to two WebViews, and onDestroy unregisters
 * the receiver. The receiver lives on the view model, so it is registered once in onCreate and
 * unregistered in onDestroy. The toast helpers read labels and theme flags from the view models,
 * so they do nothing until the label map has loaded.
 */
package com.quatanix.presenter

import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.viewModelScope
import app.databinding.ActivityMainBinding
import app.databinding.LayoutWebviewBinding
import app.dialogs.AccountDialog
import app.dialogs.AppUpdateDialog
import app.dialogs.ConfigDialog
import app.dialogs.ConfigDialogImport
import app.dialogs.ConnectionDialog as DialogCheckUser
import app.dialogs.DialogCleanApp
import app.dialogs.DialogError
import app.dialogs.DialogMessage
import app.dialogs.DialogUpdateConfigConfirmation
import app.dialogs.DialogVpnPermissionDenied
import app.dialogs.LoggerDialog
import app.event.Event
import app.messaging.TokenDeleteListener
import app.receiver.ActivityActionReceiver
import app.service.ServiceMessage
import app.text.HtmlUtils
import app.toast.ToastHelper
import app.ui.ActivityAction
import app.ui.ActivityResultHandler
import app.ui.LiveDataObserver
import app.ui.ViewModelInitializer
import app.util.LiveDataUtils
import app.status.AppCardModel as AppViewModel
import app.status.ConfigListViewModel as ConfigViewModel
import app.viewmodel.ConnectionRefreshJob
import app.status.ConfigViewModel as ConnectionViewModel
import app.viewmodel.ErrorMessage
import app.status.DeviceStatusViewModel as VpnViewModel
import com.andromedavpn.pro.R
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.launch

class MainActivity : AppCompatActivity() {
    /**
     * Each view model is built on first access by ViewModelInitializer with its own index and cast
     * to the expected type; a mismatched index would throw ClassCastException at first use.
     */
    val appViewModel by lazy { ViewModelInitializer(this@MainActivity, 0).invoke() as AppViewModel }
    val configViewModel by lazy { ViewModelInitializer(this@MainActivity, 1).invoke() as ConfigViewModel }
    val connectionViewModel by lazy { ViewModelInitializer(this@MainActivity, 2).invoke() as ConnectionViewModel }
    val vpnViewModel by lazy { ViewModelInitializer(this@MainActivity, 3).invoke() as VpnViewModel }
    val extraViewModel = lazy { ViewModelInitializer(this@MainActivity, 4).invoke() }

    /**
     * Both bindings stay null unless code elsewhere sets them; every WebView call below is
     * null-safe for that reason.
     */
    var binding: ActivityMainBinding? = null
    var fallbackWebViewHolder: LayoutWebviewBinding? = null

    // ✅ Launcher para atividades externas
    val activityLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        ActivityResultHandler(this@MainActivity, 0)
    )

    // Registro do Launcher de Permissão (Android 13+)
    val permissionLauncher: ActivityResultLauncher<String> = registerForActivityResult(
        ActivityResultContracts.RequestPermission(),
        ActivityResultHandler(this@MainActivity, 1)
    )

    /**
     * Set in onCreate with mode 0 (MODE_PRIVATE); stays null before that, so readers null-check
     * it.
     */
    var prefs: SharedPreferences? = null

    /**
     * Only the fallback WebView is checked for history, so Back first steps back through its pages
     * and closes the activity only when it has none.
     */
    public override fun onBackPressed() {
        val canGoBack = fallbackWebViewHolder?.webView?.canGoBack() == true

        if (canGoBack) {
            fallbackWebViewHolder?.webView?.goBack()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Calls super.onCreate itself, so it must run exactly once, as the first step of onCreate, and
     * no other path may call super.onCreate again.
     */
    fun configureWindow(bundle: Bundle?) {
        super.onCreate(bundle)

        window.apply {
            statusBarColor = Color.TRANSPARENT
            navigationBarColor = Color.TRANSPARENT

            // Lógica para Edge-to-Edge (ocultar UI do sistema sob o app)
            decorView.systemUiVisibility = (
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    )

            // Clears both translucent flags while keeping every other bit of the current flags, so
            // the transparent bar colours set above take effect.
            val params = attributes
            params.flags = params.flags and (
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION or
                            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS).inv()
            attributes = params
        }
    }

    public override fun onCreate(bundle: Bundle?) {
        configureWindow(bundle)
        // Must be assigned before the first-run block below and before onResume reads "lastTime".
        prefs = getSharedPreferences("prefs", MODE_PRIVATE)

        // --- OBSERVERS DE ESTADO ---
        appViewModel.themeConfig.observe(this@MainActivity, LiveDataObserver(1, ActivityAction(this@MainActivity, 17)))

        // Every stream uses the same LiveDataObserver mode with a distinct ActivityAction index,
        // so what happens on a change is decided by that index inside ActivityAction, not here.
        appViewModel.errorLive.observe(this@MainActivity, LiveDataObserver(1, ActivityAction(this@MainActivity, 8)))
        appViewModel.statusLive.observe(this@MainActivity, LiveDataObserver(1, ActivityAction(this@MainActivity, 9)))
        appViewModel.logLive.observe(this@MainActivity, LiveDataObserver(1, ActivityAction(this@MainActivity, 10)))
        appViewModel.connectionLive.observe(this@MainActivity, LiveDataObserver(1, ActivityAction(this@MainActivity, 11)))
        appViewModel.progressLive.observe(this@MainActivity, LiveDataObserver(1, ActivityAction(this@MainActivity, 12)))
        appViewModel.dialogLive.observe(this@MainActivity, LiveDataObserver(1, ActivityAction(this@MainActivity, 13)))

        configViewModel.listLive.observe(this@MainActivity, LiveDataObserver(1, ActivityAction(this@MainActivity, 14)))

        configViewModel.selectedLive.observe(this@MainActivity, LiveDataObserver(1, ActivityAction(this@MainActivity, 15)))

        connectionViewModel.serverLive.observe(this@MainActivity, LiveDataObserver(1, ActivityAction(this@MainActivity, 16)))
        connectionViewModel.connectedLive.observe(this@MainActivity, LiveDataObserver(1, ActivityAction(this@MainActivity, 0)))
        connectionViewModel.loadingLive.observe(this@MainActivity, LiveDataObserver(1, ActivityAction(this@MainActivity, 1)))
        connectionViewModel.permissionLive.observe(this@MainActivity, LiveDataObserver(1, ActivityAction(this@MainActivity, 2)))
        connectionViewModel.notificationLive.observe(this@MainActivity, LiveDataObserver(1, ActivityAction(this@MainActivity, 3)))

        vpnViewModel.statusLive.observe(this@MainActivity, LiveDataObserver(1, ActivityAction(this@MainActivity, 4)))
        vpnViewModel.bytesLive.observe(this@MainActivity, LiveDataObserver(1, ActivityAction(this@MainActivity, 5)))
        vpnViewModel.ipLive.observe(this@MainActivity, LiveDataObserver(1, ActivityAction(this@MainActivity, 6)))
        vpnViewModel.errorLive.observe(this@MainActivity, LiveDataObserver(1, ActivityAction(this@MainActivity, 7)))

        val vpnModel = vpnViewModel
        // A non-null receiver means an earlier activity instance already registered it, which
        // avoids a second registration for the same action; onDestroy clears it so the next
        // onCreate registers again.
        if (vpnModel.activityReceiver == null) {
            val receiver = ActivityActionReceiver(vpnModel)
            vpnModel.activityReceiver = receiver
            val filter = IntentFilter("DT_ACTION_ACTIVITY")
            // RECEIVER_NOT_EXPORTED keeps the "DT_ACTION_ACTIVITY" receiver from getting
            // broadcasts sent by other apps, and it is registered on the view model's context
            // rather than the activity's.
            ContextCompat.registerReceiver(
                vpnModel.getContext(),
                receiver,
                filter,
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
        }

        // Sent on every onCreate, so the service is notified again each time the activity is
        // recreated.
        ServiceMessage.MSG_REGISTER_CLIENT.send(vpnModel.getContext())

        // Inicialização dos Diálogos
        val dialogMap: Map<Fragment, String> = mapOf(
            Pair(DialogCheckUser(), "DtDialogCheckUser"),
            Pair(DialogMessage(), "DtDialogMessage"),
            Pair(DialogError(), "DtDialogError"),
            Pair(DialogVpnPermissionDenied(), "DtDialogVpnPermissionDenied"),
            Pair(DialogCleanApp(), "DtDialogCleanApp"),
            Pair(ConfigDialog(), "DtDialogConfig"),
            Pair(DialogUpdateConfigConfirmation(), "DtDialogUpdateConfigConfirmation"),
            Pair(AppUpdateDialog(), "DtDialogAppUpdate"),
            Pair(ConfigDialogImport(), "DtDialogConfigImport"),
            Pair(AccountDialog(), "DtDialogAccount"),
            Pair(LoggerDialog(), "DtDialogLogger")
        )

        // A fragment with the same tag can already be present, for example one restored after
        // recreation; removing it in the same transaction leaves exactly one instance per tag.
        // Each tag is committed in its own transaction.
        for ((fragment, tag) in dialogMap) {
            val ft = supportFragmentManager.beginTransaction()
            val existing: Fragment? = supportFragmentManager.findFragmentByTag(tag)
            if (existing != null) {
                ft.remove(existing)
            }

            ft.add(fragment, tag)
            ft.commit()
        }

        // Permissão de Notificação (Android 13+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(
                this@MainActivity, "android.permission.POST_NOTIFICATIONS"
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // Requested only on API 33+ and only when the check is not PERMISSION_GRANTED (0); the
            // result arrives in ActivityResultHandler index 1.
            permissionLauncher.launch("android.permission.POST_NOTIFICATIONS")
        }

        val sharedPrefs = prefs
        // The flag defaults to true, so this block runs on a fresh install and then never again
        // once the false value below is saved.
        if (sharedPrefs != null && sharedPrefs.getBoolean("FIRST_RUN_4.2.5", true)) {
            FirebaseMessaging.getInstance().setDeliveryMetricsExportToBigQuery(true)

            FirebaseMessaging.getInstance().setNotificationDelegationEnabled(true)

            // The deletion result is handled by TokenDeleteListener; the flag below is written
            // without waiting for it, so a failed deletion is not retried.
            FirebaseMessaging.getInstance().deleteToken()
                .addOnCompleteListener(TokenDeleteListener())

            // apply() writes in the background; a crash before it finishes would let the block run
            // again on the next launch.
            var editor: SharedPreferences.Editor? = null
            val preferences = prefs
            if (preferences != null) {
                editor = preferences.edit()
            }
            if (editor != null) {
                editor.putBoolean("FIRST_RUN_4.2.5", false)
                editor.apply()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // super.onDestroy runs first, then both WebViews are destroyed; either may be null and is
        // skipped.
        binding?.webView?.destroy()
        fallbackWebViewHolder?.webView?.destroy()

        // Unregisters with the same context it was registered with and clears the field so the
        // check in onCreate registers again next time.
        val vpnModel = vpnViewModel
        val receiver = vpnModel.activityReceiver
        if (receiver != null) {
            vpnModel.getContext().unregisterReceiver(receiver)
            vpnModel.activityReceiver = null
        }
    }

    /**
     * Pausing the WebViews halts their timers and JavaScript while the activity is hidden;
     * onResume undoes this.
     */
    override fun onPause() {
        super.onPause()
        binding?.webView?.onPause()
        fallbackWebViewHolder?.webView?.onPause()
    }

    override fun onResume() {
        super.onResume()

        binding?.webView?.onResume()
        fallbackWebViewHolder?.webView?.onResume()

        // The action is cleared right away so the limiter message is posted only once per intent
        // and not on every later resume.
        if (intent.action == "MESSAGE_LIMITER_ERROR") {
            intent.action = null
            val map = configViewModel.labelMap.value
            if (map != null) {
                val vpnModel = vpnViewModel
                val title = map.get(
                    "LBL_LIMITER_TITLE",
                    "LIMITER")
                val text = map.get(
                    "LBL_LIMITER_TEXT",
                    "Desculpe, mas atualmente o número máximo de conexões permitidas foi atingido. Por favor, tente novamente mais tarde ou entre em contato com o suporte para obter mais informações. Obrigado.")
                // The labels come from the label map with built-in fallbacks, and the message is
                // posted as an Event to messageLive for another observer to show.
                val message = ErrorMessage(title.value, text.value)
                vpnModel.messageLive.postValue(Event(message))
            }
        }

        val currentTime = System.currentTimeMillis()
        val sharedPrefs = prefs
        // Shows elapsed seconds since "lastTime"; e.g. 400000 ms elapsed gives 400 s, which is
        // over 300, so statusLive is refreshed. A missing or null value counts as 0, so the
        // refresh always runs then.
        if ((currentTime - (sharedPrefs?.getLong("lastTime", 0L) ?: 0L)) / 1000 > 5 * 60) {
            LiveDataUtils.refresh(null, vpnViewModel.statusLive)
        }
    }

    /**
     * Does nothing for null or already handled events or before labels load; the event's content
     * is a label key whose looked-up text becomes the message.
     */
    fun showErrorMessage(event: Event<*>?) {
        if (event != null && !event.handled) {
            val key = event.take() as String?
            if (configViewModel.labelMap.value == null) return

            val map = configViewModel.labelMap.value
            if (map != null) {
                // A missing key is looked up as an empty key with an empty default
                val message = map.get(key ?: "", key ?: "").value

                // The theme flag disables the toast only when it is exactly false; a missing
                // config or a null value still shows the toast.
                if (message != null) {
                    val config = appViewModel.themeConfig.value
                    val toastDisabled = if (config != null) {
                        config.get("APP_ERROR_TOAST_ENABLED").value == false
                    } else {
                        false
                    }
                    // When disabled, the text goes to errorToastLive so another observer can show
                    // it instead of a system toast.
                    if (toastDisabled) {
                        val vpnModel = vpnViewModel
                        vpnModel.errorToastLive.postValue(
                            Event(
                                message
                            )
                        )
                        return
                    }

                    // The label text may contain HTML, so it is converted to a styled Spanned
                    // before display.
                    val toast = ToastHelper.showToast(
                        this,
                        HtmlUtils.fromHtml(message)
                    )
                    toast.show()
                }
            }
        }
    }

    /**
     * Works like showErrorMessage, but a null key ends the call and a missing label falls back to
     * the config_updated string.
     */
    fun showSuccessMessage(event: Event<*>?) {
        if (event != null && !event.handled) {
            val key = event.take() as String?
            if (configViewModel.labelMap.value == null) return

            val map = configViewModel.labelMap.value
            if (map != null) {
                val safeKey = key ?: return

                val defaultText = getString(R.string.config_updated)
                val message = map.get(safeKey, defaultText).value

                if (message != null) {
                    val config = appViewModel.themeConfig.value
                    val toastDisabled = if (config != null) {
                        // Uses its own APP_SUCCESS_TOAST_ENABLED flag, so success and error toasts
                        // can be disabled separately.
                        config.get("APP_SUCCESS_TOAST_ENABLED").value == false
                    } else {
                        false
                    }
                    if (toastDisabled) {
                        val vpnModel = vpnViewModel
                        vpnModel.successLive.postValue(
                            Event(
                                message
                            )
                        )
                        return
                    }

                    // Shown with a check icon and success colours; if disabled above, the text
                    // goes to successLive instead.
                    val spanned = HtmlUtils.fromHtml(message)
                    val toast = ToastHelper.showIconToast(
                        this,
                        spanned,
                        AppCompatResources.getDrawable(this, R.drawable.ic_check_white_24dp),
                        ContextCompat.getColor(this, R.color.successColor),
                        ContextCompat.getColor(this, R.color.defaultTextColor)
                    )
                    toast.show()
                }
            }
        }
    }

    /**
     * Refreshes logs synchronously, then starts ConnectionRefreshJob in the connection view
     * model's scope, so the job survives activity recreation but is cancelled when that view model
     * is cleared.
     */
    fun refreshConnectionState() {
        vpnViewModel.refreshLogs()

        connectionViewModel.viewModelScope.launch(block = ConnectionRefreshJob(connectionViewModel, null))
    }

    companion object {
        const val DEFAULT_FLAGS = 0
    }
}
