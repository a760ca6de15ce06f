/*
 * Drives MainActivity end to end under Robolectric, against a local DataServer and an SSH server
 * that accepts the password secret. setUp serves a modified copy of the repository data, points
 * the repository at that server and builds the activity. Tests then wait for the first fetch
 * before using the config screen. Connecting follows the app's own path: the button records a VPN
 * service start, which the test runs by hand since Robolectric only records started services.
 * Results are read from DeviceStatusViewModel, dialogs, toasts and notifications, and each test
 * stops the VPN service, the data server and the SSH server in that order.
 */
package com.quatanix.presenter

import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.TextView
import android.webkit.WebView
import app.data.AppDataRepository
import app.databinding.ConfigEditorBinding
import app.dialogs.DialogVpnPermissionDenied
import app.dialogs.LoggerDialog
import app.status.ConfigViewModel
import app.status.DeviceStatusViewModel
import app.ui.ConfigServerDetailsSheet
import app.dialogs.DialogCleanApp
import app.dialogs.DialogError
import app.dialogs.DialogUpdateConfigConfirmation
import app.dialogs.ConnectionDialog
import app.ui.ConfigFragment
import app.ui.ConfigSidebarSheet
import com.andromedavpn.pro.R
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.messaging.FirebaseMessaging
import com.mirarex.service.HotSpotService
import com.velrifen.service.DtVpnService
import com.velrifen.service.VpnServiceManager
import dataserver.DataServer
import org.apache.sshd.server.SshServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVpnService
import testing.startSshServer

@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class MainActivityTest {

    /**
     * Holds the served data and users files, which are deleted after each test.
     */
    @get:Rule
    val files = TemporaryFolder()

    private val context = RuntimeEnvironment.getApplication()
    private lateinit var ssh: SshServer
    private lateinit var server: DataServer
    private lateinit var repository: AppDataRepository
    private lateinit var activity: MainActivity
    /**
     * Kept so a test can rewrite the served copy mid-test and make the next fetch find newer data.
     */
    private lateinit var data: java.io.File

    @Before
    fun setUp() {
        // The check ignores the user name, so any user with password secret passes SSH
        // authentication.
        ssh = startSshServer { _, password, _ -> password == "secret" }
        repository = GlobalContext.get().get()
        // The server's copy: SSH Direct points at the SSH server, the page at this machine.
        val served = repository.data.deepCopy()
        served.getAsJsonObject("settings").addProperty("APP_WEB_VIEW", "http://127.0.0.1:9/page")
        // The details test later expects this host and port for the config chosen by
        // selectConfig(1).
        served.getAsJsonArray("categories")[1].asJsonObject.getAsJsonArray("configs")[1].asJsonObject
            .getAsJsonObject("server").apply { addProperty("host", "127.0.0.1"); addProperty("port", ssh.port) }
        served.getAsJsonObject("settings").addProperty("APP_LAYOUT_WEBVIEW_ENABLED", true)
        served.getAsJsonObject("settings").remove(AppDataRepository.SERVER_URL)
        // Once the served copy is applied, this becomes the connect button's text, which tests use
        // as proof that the fetch happened.
        served.getAsJsonObject("labels").addProperty("LBL_BTN_START", "LIGAR")
        data = files.newFile().apply { writeText(served.toString()) }
        // alice has 3 connections against a limit of 2, and bob has 1 of 2; the limiter test
        // relies on alice being over her limit.
        val users = files.newFile().apply { writeText("""{"alice": {"expiry": "2030-01-31", "limit": 2, "connections": 3}, "bob": {"expiry": "2031-01-31", "limit": 2, "connections": 1}}""") }
        server = DataServer(data, users)
        // Set before the activity is built, so its first fetch reaches this server.
        repository.setServerUrl(server.url)
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
    }

    @After
    fun tearDown() {
        // serviceRef holds no service when a test never connected, hence the safe calls.
        VpnServiceManager.serviceRef?.get()?.stop()
        server.close()
        ssh.stop(true)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Up to 300 rounds of 50 ms, about 15 seconds, draining the main looper each round so that
     * results posted from other threads get delivered.
     */
    private fun await(done: () -> Boolean) {
        repeat(300) { idle(); if (done()) return; Thread.sleep(50) }
        throw AssertionError("timed out")
    }

    /**
     * Toasts with a custom view keep their text in a TextView; plain toasts are read through
     * ShadowToast.
     */
    private fun toast() = ShadowToast.getLatestToast()?.let { (it.view as? TextView)?.text ?: ShadowToast.getTextOfLatestToast() }?.toString()

    /**
     * The config screen is found by its tag, and its binding is cast to the editor layout.
     */
    private val screen get() = (activity.supportFragmentManager.findFragmentByTag("config") as ConfigFragment).binding as ConfigEditorBinding

    private val state get() = DeviceStatusViewModel.from(activity)

    /** The data server's copy is loaded (the first resume searched for updates). */
    private fun awaitData() = await { toast() == "Configurações atualizadas" }

    /** Types the credentials, chooses SSH Direct and connects; consent is given. */
    private fun connect(username: String, password: String): DtVpnService {
        awaitData()
        screen.usernameInput.setText(username)
        screen.passwordInput.setText(password)
        // Index 1 is the config whose server setUp pointed at the SSH server.
        ConfigViewModel.from(activity).selectConfig(1)
        screen.connectButton.performClick()
        idle()
        // Robolectric records the service start without running it, so the test builds
        // DtVpnService from that intent and starts it itself.
        val intent = shadowOf(context).nextStartedService
        return Robolectric.buildService(DtVpnService::class.java, intent).create().startCommand(0, 1).get()
    }

    @Test
    fun startsOnTheThemedScreenAndItsButtonsOpenTheirScreens() {
        // The first permission the activity requests on start is the notification permission.
        assertEquals("android.permission.POST_NOTIFICATIONS", shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
        assertNotNull(activity.binding)
        awaitData() // the start's own search publishes the served label
        assertEquals("LIGAR", screen.connectButton.text.toString())
        // The served theme asks for the web layout; without WebView the native screen keeps its configs.
        assertSame(activity.findViewById<View>(R.id.container), screen.root.parent)

        screen.loggerButton.performClick()
        idle()
        assertTrue((activity.supportFragmentManager.findFragmentByTag("DtDialogLogger") as LoggerDialog).dialog!!.isShowing)

        // The update button publishes the server's theme: its web layout replaces the native one.
        // With a config chosen and consent given, the search starts no connection.
        shadowOf(activity.packageManager).setSystemFeature(PackageManager.FEATURE_WEBVIEW, true)
        // A null prepare result means VpnService.prepare reports consent as already given.
        ShadowVpnService.setPrepareResult(null)
        ConfigViewModel.from(activity).selectConfig(1)
        screen.updateButton.performClick()
        // Idles for one simulated second so delayed posted work also runs.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        // The update search starts no service, even with consent given and a config chosen.
        assertNull(shadowOf(context).nextStartedService)
        assertTrue(shadowOf(context).shownToasts.any { (it.view as? TextView)?.text.toString() == "Searching for updates..." })
        // Once WebView is available, the served web layout sets up this holder.
        assertNotNull(activity.fallbackWebViewHolder)

        // The page button opens the web page screen on the theme's page; Back walks its history.
        state.pageEvent.value = app.event.Event(null)
        // The page event makes the activity start WebViewActivity, which Robolectric only records.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, intent.component!!.className)
        val web = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        val view = web.binding!!.webView as WebView
        assertEquals("http://127.0.0.1:9/page", shadowOf(view).lastLoadedUrl)
        // Two history entries make canGoBack true, so Back must go back once in the WebView
        // instead of closing the screen.
        shadowOf(view).pushEntryToHistory("http://127.0.0.1:9/next")
        shadowOf(view).pushEntryToHistory("http://127.0.0.1:9/page")
        web.onBackPressed()
        assertEquals(1, shadowOf(view).goBackInvocations)

        // The data server has newer configs: the update button's search asks to apply them.
        data.writeText(repository.data.deepCopy().apply { addProperty("version", 2) }.toString())
        // The served file now carries version 2, so the update search finds it newer than the
        // installed version 1 and asks before applying.
        screen.updateButton.performClick()
        val update = activity.supportFragmentManager.findFragmentByTag("DtDialogUpdateConfigConfirmation") as DialogUpdateConfigConfirmation
        await { update.dialog!!.isShowing }
        assertTrue(update.binding.messageText.text.startsWith("Configs updated from 1 to 2."))
    }

    @Test
    fun connectsAfterConsentShowsConnectedAndStopsWithTheSameButton() {
        // A connection asked for before a config is chosen is answered with the label.
        awaitData()
        // With consent given but no config chosen, the connect button only reports CHOOSE A
        // CONFIG.
        ShadowVpnService.setPrepareResult(null)
        screen.connectButton.performClick()
        idle()
        assertEquals("CHOOSE A CONFIG", toast())

        // prepare now returns an intent, so connecting first asks for consent.
        ShadowVpnService.setPrepareResult(Intent("consent"))
        screen.usernameInput.setText("bob")
        screen.passwordInput.setText("secret")
        ConfigViewModel.from(activity).selectConfig(1)
        screen.detailsButton!!.performClick() // the chosen config's details
        idle()
        val details = (activity.supportFragmentManager.findFragmentByTag("details") as ConfigServerDetailsSheet).dialog!!
        // The details message ends with the host and port that setUp served for this config.
        assertTrue(details.findViewById<TextView>(android.R.id.message).text.endsWith("127.0.0.1:${ssh.port}"))
        details.dismiss()
        screen.connectButton.performClick()
        idle()
        val consent = shadowOf(activity).nextStartedActivityForResult
        // Cancelling consent raises the permission-denied dialog and starts no connection.
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_CANCELED, null)
        idle()
        val denied = activity.supportFragmentManager.findFragmentByTag("DtDialogVpnPermissionDenied") as DialogVpnPermissionDenied
        assertTrue(denied.dialog!!.isShowing)

        screen.connectButton.performClick()
        idle()
        // On the second try consent is accepted, and the recorded service intent is then started
        // by hand.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        idle()
        Robolectric.buildService(DtVpnService::class.java, shadowOf(context).nextStartedService).create().startCommand(0, 1)
        // The status turns CONNECTED once bob passes SSH authentication, and the same button now
        // reads STOP.
        await { state.statusText.value == "CONNECTED" }
        assertEquals("STOP", screen.connectButton.text.toString())
        // The connection checks the user, then asks for the checked account's data.
        val check = (activity.supportFragmentManager.findFragmentByTag("DtDialogCheckUser") as ConnectionDialog).dialog!!
        await { check.binding.messageText.text.startsWith("User: bob") }
        assertEquals("bob", ConfigViewModel.from(activity).accountState.value!!.content)
        val notifications = context.getSystemService(NotificationManager::class.java)
        // The notification with id 1663 reads Conectado once connected.
        assertEquals("Conectado", shadowOf(notifications).getNotification(1663).extras.getCharSequence("android.text").toString())

        // Pressing the same button again disconnects, and its text returns to the served label.
        screen.connectButton.performClick()
        idle()
        assertEquals("DISCONNECTED", state.statusText.value)
        assertEquals("LIGAR", screen.connectButton.text.toString())
    }

    @Test
    fun aWrongPasswordRaisesTheAuthenticationDialogAndTheLimiterStopsAUserOverItsLimit() {
        ShadowVpnService.setPrepareResult(null)
        // The wrong password fails SSH authentication, whatever the user name.
        connect("user", "wrong")
        await { state.dialogEvent.value != null }
        assertEquals("Falha na autenticação", state.dialogEvent.value!!.content.title)
        assertTrue((activity.supportFragmentManager.findFragmentByTag("DtDialogError") as DialogError).dialog!!.isShowing)
        // Stops the failed service before the next connect.
        VpnServiceManager.serviceRef?.get()?.stop()

        // alice authenticates but is over her limit (3 of 2), so the connection ends and an
        // activity with MESSAGE_LIMITER_ERROR is started.
        connect("alice", "secret")
        // Peeking leaves the intent queued, so the step below can still take it.
        await { shadowOf(context).peekNextStartedActivity()?.action == "MESSAGE_LIMITER_ERROR" }
        await { state.statusText.value == "DISCONNECTED" }
        // A MainActivity built from that intent shows the limiter message, titled LIMITER.
        val limited = Robolectric.buildActivity(MainActivity::class.java, shadowOf(context).nextStartedActivity).setup().get()
        assertEquals("LIMITER", DeviceStatusViewModel.from(limited).messageLive.value!!.content.title)
    }

    @Test
    fun theSideMenuOpensBatterySettingsRadioInfoTheHotspotAndTheCleanAppDialog() {
        (activity.supportFragmentManager.findFragmentByTag("config") as ConfigFragment).binding!!.sidebarButton!!.performClick()
        idle()
        val sheet = activity.supportFragmentManager.findFragmentByTag("swiper") as ConfigSidebarSheet
        val list = (sheet.dialog as androidx.appcompat.app.AlertDialog).listView
        // Items 0 to 2 each start a settings screen; the intent is looked for on the activity
        // first and then on the application, since an item may start it from either.
        val actions = (0..2).map {
            list.performItemClick(list, it, it.toLong())
            idle()
            val started = shadowOf(activity).nextStartedActivity ?: shadowOf(context).nextStartedActivity
            started.action + " " + started.component?.className
        }
        assertEquals(listOf(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS + " null",
            Settings.ACTION_DATA_ROAMING_SETTINGS + " null", Intent.ACTION_MAIN + " com.android.phone.settings.RadioInfo"), actions)

        // The hotspot entry starts the proxy service, and stops it while it runs.
        list.performItemClick(list, 4, 4)
        // The hotspot start was only recorded, so the service is built from that intent and
        // started here.
        val hotspot = Robolectric.buildService(HotSpotService::class.java, shadowOf(context).nextStartedService).create().startCommand(0, 1)
        try {
            assertTrue(HotSpotService.isRunning)
            // A second click while the service runs sends the stop action instead.
            list.performItemClick(list, 4, 4)
            val stop = shadowOf(context).nextStartedService
            assertEquals("HOTSPOT_STOP_SERVICE", stop.action)
            hotspot.withIntent(stop).startCommand(0, 2)
            assertTrue(shadowOf(hotspot.get()).isStoppedBySelf)
        } finally {
            // Interrupted in finally so the proxy thread ends even when an assertion fails.
            hotspot.get().proxyThread?.interrupt()
        }

        list.performItemClick(list, 5, 5)
        idle()
        assertTrue((activity.supportFragmentManager.findFragmentByTag("DtDialogCleanApp") as DialogCleanApp).dialog!!.isShowing)
    }

    @Test
    fun withItsToastsTurnedOffTheThemeHandsTheirTextsOnInstead() {
        // The first fetch must finish before the file changes, so that the next fetch is the one
        // that applies the toast settings.
        awaitData()
        data.writeText(repository.data.deepCopy().apply {
            getAsJsonObject("settings").addProperty("APP_ERROR_TOAST_ENABLED", false)
            getAsJsonObject("settings").addProperty("APP_SUCCESS_TOAST_ENABLED", false)
        }.toString())
        // Clears earlier toasts so only later ones count.
        ShadowToast.reset()
        screen.updateButton.performClick()
        // With success toasts off, the text arrives through successLive instead.
        await { state.successLive.value?.content == "Configurações atualizadas" }
        ShadowVpnService.setPrepareResult(null)
        screen.connectButton.performClick()
        idle()
        // The error text arrives through errorToastLive instead of a toast.
        assertEquals("CHOOSE A CONFIG", state.errorToastLive.value!!.content)
        assertEquals("Searching for updates...", toast()) // shown before the fetch turned the toasts off
    }

    /**
     * The analytics package is instrumented so that the RecordingAnalytics shadow takes over
     * logEvent.
     */
    @Test
    @Config(instrumentedPackages = ["com.google.firebase.analytics"], shadows = [RecordingAnalytics::class])
    fun theFirstStartSetsUpMessagingOnceAndAConnectLogsItsClick() {
        val messaging = FirebaseMessaging.getInstance()
        // The first start turned both messaging options on.
        assertTrue(messaging.deliveryMetricsExportToBigQueryEnabled() && messaging.isNotificationDelegationEnabled)
        await { ShadowLog.getLogsForTag("TokenDeleteListener").size == 1 }

        messaging.setDeliveryMetricsExportToBigQuery(false)
        messaging.setNotificationDelegationEnabled(false)
        // A second start leaves the options off and logs no second token delete, so this setup
        // runs only on the first start.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        assertFalse(messaging.deliveryMetricsExportToBigQueryEnabled() || messaging.isNotificationDelegationEnabled)
        assertEquals(1, ShadowLog.getLogsForTag("TokenDeleteListener").size)

        ShadowVpnService.setPrepareResult(null)
        connect("bob", "secret")
        // A connect logs CONFIG_CLICK through the shadowed analytics.
        await { "CONFIG_CLICK" in RecordingAnalytics.events }
    }
}

/** Records the analytics events the app logs. */
@Implements(FirebaseAnalytics::class)
class RecordingAnalytics {
    /**
     * Replaces FirebaseAnalytics.logEvent and records only the event name; the parameters are
     * ignored.
     */
    @Implementation
    fun logEvent(name: String, params: android.os.Bundle?) {
        events.add(name)
    }

    companion object {
        /**
         * Static and synchronized, because app code adds events while the test's await loop reads
         * them.
         */
        val events = java.util.Collections.synchronizedList(mutableListOf<String>())
    }
}
