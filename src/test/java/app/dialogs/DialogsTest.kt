/*
 * Robolectric tests of the dialog fragments against a local DataServer. setUp serves a changed
 * copy of the repository's data and a users file with one account, then points the repository at
 * that server. Each test attaches a dialog to a FragmentActivity, fires the model event that opens
 * it and reads its bound views. await() covers work on other threads, such as the user check and
 * the account load.
 */
package app.dialogs

import android.app.ActivityManager
import android.content.ClipData
import android.content.ClipboardManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.data.AppDataRepository
import app.databinding.CategoryItemBinding
import app.databinding.ConfigItemBinding
import app.databinding.ConfigsBindingBase
import app.databinding.LogItemBinding
import app.databinding.UpdateDialogBinding
import app.event.Event
import app.events.ClickAction
import app.viewmodel.ErrorMessage
import app.modules.AppModules
import app.state.AppState
import app.status.AppCardModel
import app.status.ConfigListViewModel
import app.status.ConfigViewModel
import app.status.DeviceStatusViewModel
import app.status.ProfileModel
import com.andromedavpn.pro.R
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import dataserver.DataServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DialogsTest {

    @get:Rule
    val files = TemporaryFolder()

    private lateinit var server: DataServer
    private lateinit var repository: AppDataRepository
    private lateinit var activity: FragmentActivity

    @Before
    fun setUp() {
        // Koin must already be started; GlobalContext.get() fails otherwise.
        repository = GlobalContext.get().get()
        // The server's copy: a newer config version, a newer app and one more config.
        val served = repository.data.deepCopy()
        served.addProperty("version", 2)
        served.getAsJsonObject("update").addProperty("version_code", 10)
        served.getAsJsonObject("update").addProperty("text", "Version 4.3 is out")
        val extra = JsonParser.parseString("""{"id": 9, "name": "SSH New", "mode": "SSH_DIRECT", "order": 0}""")
        // Index 1 is the second category, which now serves three configs; later tests expect that
        // count and the new id 9 last.
        served.getAsJsonArray("categories")[1].asJsonObject.getAsJsonArray("configs").add(extra)
        val data = files.newFile().apply { writeText(served.toString()) }
        val users = files.newFile().apply { writeText("""{"alice": {"expiry": "2030-01-31", "limit": 2}}""") }
        // Each test gets its own server and files. tearDown closes the server, and some tests
        // close it early to reach the failure paths.
        server = DataServer(data, users)
        repository.setServerUrl(server.url)
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        server.close()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * commitNow adds the fragment synchronously, and idle() runs whatever its creation posted to
     * the main looper.
     */
    private fun <T : Fragment> attach(fragment: T, tag: String) = fragment.also {
        activity.supportFragmentManager.beginTransaction().add(it, tag).commitNow()
        idle()
    }

    /** Runs the main looper until [done], while the work on other threads finishes. */
    private fun await(done: () -> Boolean) {
        // Up to 250 rounds with a 20 ms sleep, about five seconds, before failing. idle() comes
        // first in each round, so results posted back to the main thread arrive before done() is
        // checked.
        repeat(250) { idle(); if (done()) return; Thread.sleep(20) }
        throw AssertionError("timed out")
    }

    private fun text(view: TextView) = view.text.toString()

    @Suppress("UNCHECKED_CAST")
    private fun <T> rows(list: RecyclerView) = (0 until list.childCount).map { list.getChildAt(it).getTag(R.id.dataBinding) as T }

    @Test
    fun chooserOpensOnItsEventListsTheSortedConfigsAndClosesOnTheChoice() {
        activity.getSharedPreferences("scroll_position", 0).edit().putInt("scroll_position_y", 0).apply()
        val chooser = attach(ConfigDialog(), "DtDialogConfig")
        val configs = ConfigViewModel.from(activity)
        assertFalse(chooser.dialog!!.isShowing)
        configs.chooseConfigEvent.value = Event(null) // the chooser button's event
        idle()
        assertTrue(chooser.dialog!!.isShowing)
        val binding = chooser.binding as ConfigsBindingBase
        assertEquals("CHOOSE A CONFIG", text(binding.chooseLabel))
        val categories = rows<CategoryItemBinding>(binding.categoryList)
        assertEquals(listOf("SSH", "SSL"), categories.map { text(it.title) })
        val ssh = rows<ConfigItemBinding>(categories[0].configList)
        assertEquals(listOf("SSH Direct", "SSH Proxy"), ssh.map { text(it.title) })

        // Clicking the second SSH row selects config id 2 with its proxy settings and closes the
        // dialog; reopening the dialog shows that row's icon.
        ssh[1].container.performClick()
        idle()
        val chosen = configs.selectedConfig.value!!
        assertEquals(2, chosen.id)
        assertEquals(8080, chosen.settings!!.getAsJsonObject("proxy")["port"].asInt)
        assertFalse(chooser.dialog!!.isShowing)
        binding.scrollView.scrollTo(0, 0)
        configs.chooseConfigEvent.value = Event(null)
        idle()
        assertEquals(View.VISIBLE, rows<ConfigItemBinding>(rows<CategoryItemBinding>(binding.categoryList)[0].configList)[1].icon.visibility)
    }

    @Test
    fun logViewerOpensOnTheLoggerButtonsEventAndClosesOnItsButton() {
        val logger = attach(LoggerDialog(), "DtDialogLogger")
        DeviceStatusViewModel.from(activity).loggerEvent.value = Event(null)
        idle()
        assertTrue(logger.dialog!!.isShowing)
        val lines = rows<LogItemBinding>(logger.binding.logList).map { text(it.tvText) }
        // Each log line must start with a bracketed hh:mm:ss time and a space; an empty log fails.
        assertTrue(lines.isNotEmpty() && lines.all { it.matches(Regex("\\[\\d\\d:\\d\\d:\\d\\d] .+")) })
        logger.binding.secondaryButton.performClick()
        assertFalse(logger.dialog!!.isShowing)
    }

    /** Opens a new check-user dialog for [user] and returns its message once the check ends. */
    private fun checkUser(user: String, tag: String): String {
        // The username is set before a new dialog is attached under its own tag, so each call
        // checks one user.
        ProfileModel.from(activity).username.value = user
        val check = attach(ConnectionDialog(), tag)
        ConfigListViewModel.from(activity).connectionStatus.value = Event(null)
        val host = check.dialog!!
        await { host.binding.progressBar.visibility == View.GONE && host.binding.messageText.text.isNotEmpty() }
        assertTrue(host.isShowing)
        assertEquals(View.GONE, host.binding.footer.visibility)
        return text(host.binding.messageText)
    }

    @Test
    fun checkUserShowsTheAccountOrTheReasonItFailed() {
        // A found account is shown one field per line. An unknown user gives the server's reason
        // after a fixed prefix. With the server closed, some error text follows the prefix,
        // checked only for not ending in "null".
        assertEquals("User: alice\nExpires: 2030-01-31\nConnections: 2", checkUser("alice", "a"))
        assertEquals("alice", DeviceStatusViewModel.from(activity).accountLoaded.value!!.content.username)
        assertEquals("Could not check the user - user not found", checkUser("bob", "b"))
        server.close()
        val down = checkUser("alice", "c")
        assertTrue(down, down.startsWith("Could not check the user - ") && !down.endsWith("null"))
    }

    @Test
    fun accountLoadTakesTheSavedAccountsDataFromTheServer() {
        attach(AccountDialog(), "account")
        val settings = ConfigViewModel.from(activity)
        // accountReady turns false at once and turns true when the load ends, whether it succeeds
        // or fails.
        AppState.savedAccount = "alice"
        settings.accountState.value = Event(null)
        assertEquals(false, settings.accountReady.value)
        await { settings.accountReady.value == true }
        assertEquals(1, settings.configUpdate.value!!.content) // version 2 waits for the update's confirmation
        settings.applyConfigUpdate()
        // After applyConfigUpdate the second category lists ids 2, 1 and 9, with the served extra
        // config last.
        assertEquals(listOf(2, 1, 9), settings.categories.value!![1].configs.map { it.id })
        assertEquals(false, DeviceStatusViewModel.from(activity).isLoading.value)

        // With the server down the load still ends, sets a non-empty accountError and keeps the
        // categories already applied.
        server.close()
        settings.accountState.value = Event(null)
        await { settings.accountReady.value == true }
        assertTrue(settings.accountError.value!!.isNotEmpty())
        assertEquals(3, settings.categories.value!![1].configs.size)
    }

    @Test
    fun appUpdateShowsTheUpdateTextAndSwitchesPanesOnItsButtons() {
        val update = attach(AppUpdateDialog(), "DtDialogAppUpdate")
        val dialog = update.dialog!!
        assertFalse(dialog.isShowing) // the app's data names no newer app
        // Refreshing from the server and reloading the app cards makes the newer app known, and
        // that shows the dialog.
        repository.refresh("alice")
        AppCardModel.from(activity).loadAppCards("alice")
        idle()
        assertTrue(dialog.isShowing)
        val b = update.binding as UpdateDialogBinding
        assertEquals(listOf("APP UPDATE", "Version 4.3 is out", "UPDATE"),
            listOf(text(b.titleText), text(b.subtitleText), text(b.updateButton)))
        // The update button swaps the alert pane for the progress pane, tapping the progress pane
        // swaps back, and install closes the dialog.
        b.updateButton.performClick()
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(b.contentAlert.visibility, b.contentProgress.visibility))
        b.contentProgress.performClick()
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(b.contentAlert.visibility, b.contentProgress.visibility))
        b.installButton.performClick()
        assertFalse(dialog.isShowing)
    }

    private fun assertShows(fragment: LabelDialog, title: String, message: String) {
        assertTrue(fragment.dialog!!.isShowing)
        assertEquals(listOf(title, message), listOf(text(fragment.binding.titleText), text(fragment.binding.messageText)))
    }

    @Test
    fun taggedDialogsShowTheirLabelTextsAndDoTheirJobs() {
        val error = attach(DialogError(), "DtDialogError")
        val device = DeviceStatusViewModel.from(activity)
        // setValue on the main thread reaches active observers at once, so the check needs no
        // idle().
        device.dialogEvent.value = Event(ErrorMessage("Auth", "Wrong password"))
        assertShows(error, "Auth", "Wrong password")

        assertShows(attach(DialogVpnPermissionDenied(), "DtDialogVpnPermissionDenied").apply { show() },
            "VPN permission denied", "The app needs the VPN permission to connect.")
        // HTML in the message is rendered as styled text, so the plain text has no tags.
        assertShows(attach(DialogMessage(), "DtDialogMessage").apply { showMessage("WELCOME", "Hi <b>you</b>", null) },
            "WELCOME", "Hi you")
        val clean = attach(DialogCleanApp(), "DtDialogCleanApp").apply { show() }
        assertShows(clean, "CLEAN APP", "Delete the app's saved data?")
        clean.binding.confirmButton.performClick()
        assertTrue(shadowOf(activity.getSystemService(ActivityManager::class.java)).isApplicationUserDataCleared)

        val configs = ConfigViewModel.from(activity)
        repository.refresh("alice")
        val update = attach(DialogUpdateConfigConfirmation(), "DtDialogUpdateConfigConfirmation")
        assertEquals(2, update.updateViewModel().remoteConfigVersion)
        // The confirm action is set by hand before showing. Confirming applies the served configs,
        // three in the second category, and closes the dialog.
        update.updateDialog.setOnConfirm(ClickAction(update, 3, update.updateDialog))
        update.updateDialog.show()
        update.binding.confirmButton.performClick()
        assertEquals(3, configs.categories.value!![1].configs.size)
        assertFalse(update.updateDialog.isShowing)

        // The clipboard holds a config as JSON. On confirm it is selected and placed in a category
        // titled IMPORTED at the end of the list.
        activity.getSystemService(ClipboardManager::class.java).setPrimaryClip(ClipData.newPlainText("config",
            """{"id": 20, "name": "Mine", "mode": "SSL_DIRECT", "sni": "a.org"}"""))
        val import = attach(ConfigDialogImport(), "DtDialogConfigImport")
        assertShows(import, "IMPORT CONFIG", "A config was found in the clipboard. Import it?")
        import.binding.confirmButton.performClick()
        assertEquals(listOf(20, "IMPORTED"), listOf(configs.selectedConfig.value!!.id, configs.categories.value!!.last().title))
        assertFalse(import.dialog!!.isShowing)
    }
}
