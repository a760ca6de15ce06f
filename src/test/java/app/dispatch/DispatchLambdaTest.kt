/*
 * Tests DispatchLambda under Robolectric: each test builds it from a case number and one captured
 * target, invokes it with a value, and checks what happened to the target. Targets include dialog
 * fragments attached to a bare FragmentActivity, Ref holders, an AtomicBoolean and a Koin
 * application. Fragments are attached synchronously and the main looper is drained before their
 * views are read. Rotation state lives in PayloadRotation.counters, which persists across calls,
 * so it is cleared after each test.
 */
package app.dispatch

import android.content.Context
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.config.ThemeConfig
import app.data.AppDataRepository
import app.dialogs.AccountDialog
import app.dialogs.ConfigDialogImport
import app.dialogs.ConnectionDialog
import app.dialogs.DialogMessage
import app.dialogs.DialogUpdateConfigConfirmation
import app.event.Event
import app.labels.LabelMap
import app.payload.PayloadRotation
import app.status.AppCardModel
import app.status.ConfigListViewModel
import app.status.ConfigViewModel
import app.tunnel.ServiceHolder
import app.vpn.VpnHolder
import com.velrifen.service.DtVpnService
import dataserver.DataServer
import java.net.Socket
import kotlin.jvm.internal.Ref
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.logger.Level
import org.koin.dsl.koinApplication
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DispatchLambdaTest {
    @get:Rule
    val files = TemporaryFolder()
    private lateinit var activity: FragmentActivity

    @Before
    fun setUp() {
        // The activity is created, started and resumed, so fragments added to it build their views
        // and dialogs at once.
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    }

    @After
    fun tearDown() = PayloadRotation.counters.clear()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Adds the fragment under its class name as tag and commits with commitNow, so its view and
     * dialog exist on return; idling then runs posted work such as LiveData deliveries.
     */
    private fun <T : Fragment> attach(fragment: T) = fragment.also {
        activity.supportFragmentManager.beginTransaction().add(it, it.javaClass.name).commitNow()
        idle()
    }

    @Test
    fun startUpLoadsTheGraphAndEveryScreenSharesOneModelEach() {
        val update = attach(DialogUpdateConfigConfirmation())
        // Each model fetched through its from(activity) factory must be the very instance the
        // dialog holds, so all three are scoped to the activity.
        assertSame(ConfigViewModel.from(activity), update.updateViewModel())
        assertSame(ConfigListViewModel.from(activity), update.labelsViewModel)
        assertSame(AppCardModel.from(activity), update.configViewModel)
        // With INFO logging the modules are loaded through the timed branch.
        val app = RuntimeEnvironment.getApplication()
        // DispatchLambda(1, app) runs with the KoinApplication as its argument and acts as its
        // setup; the checks below expect the application bound as Context, a repository with
        // categories, and a started global Koin context.
        val koin = koinApplication { printLogger(Level.INFO); DispatchLambda(1, app).invoke(this) }.koin
        assertSame(app, koin.get<Context>())
        assertTrue(koin.get<AppDataRepository>().categories().isNotEmpty())
        assertTrue(GlobalContext.getOrNull() != null)
    }

    @Test
    fun homeMessageFollowsItsTypeRules() {
        val home = attach(DialogMessage()) // the data's WELCOME message shows on the first start
        val dialog = home.dialog!!
        assertTrue(dialog.isShowing)
        // Dismisses first so isShowing reflects only this call, then feeds a theme with the given
        // message and type; when the dialog shows, its text must be the given one.
        fun shows(type: String, text: String): Boolean {
            dialog.dismiss()
            DispatchLambda(8, home).invoke(ThemeConfig(mapOf("APP_MESSAGE" to text, "APP_MESSAGE_TYPE" to type)))
            return dialog.isShowing.also { if (it) assertEquals(text, home.binding.messageText.text.toString()) }
        }
        // Trace: WELCOME gives false because it already showed on the first start; ALERT shows
        // every time, even when repeated; INFO "i" shows once and its repeat is suppressed, while
        // a new INFO text "j" shows again; NONE never shows.
        assertEquals(listOf(false, true, true, true, false, true, false),
            listOf(shows("WELCOME", "w"), shows("ALERT", "a"), shows("ALERT", "a"), shows("INFO", "i"),
                shows("INFO", "i"), shows("INFO", "j"), shows("NONE", "n")))
        // With the labels cleared, even an ALERT stays hidden.
        home.labelsViewModel.labels.value = null
        assertFalse(shows("ALERT", "a"))
    }

    @Test
    fun configUpdateAsksUnlessItUpdatesByItself() {
        val repository = GlobalContext.get().get<AppDataRepository>()
        // The served copy raises the version to 3 and drops the second category, so applying it
        // visibly changes the category count.
        val served = repository.data.deepCopy().apply { addProperty("version", 3) }
        served.getAsJsonArray("categories").remove(1)
        val server = DataServer(files.newFile().apply { writeText(served.toString()) }, files.newFile().apply { writeText("{}") })
        val update = attach(DialogUpdateConfigConfirmation())
        val configs = update.updateViewModel()
        repository.setServerUrl(server.url)
        // The fetch completes here, so the server can be closed before the event is dispatched.
        repository.refresh("")
        server.close()
        // With auto update off, the event shows the confirmation dialog and applies nothing yet,
        // so the two local categories remain.
        DispatchLambda(9, update).invoke(Event(1))
        assertTrue(update.updateDialog.isShowing)
        assertTrue(update.binding.messageText.text.startsWith("Configs updated from 1 to 3."))
        assertEquals(2, configs.categories.value!!.size)
        update.binding.confirmButton.performClick()
        // Confirming applies the served data: 2 categories become 1 and the installed version
        // becomes 3.
        assertEquals(listOf(1, 3), listOf(configs.categories.value!!.size, configs.installedConfigVersion))

        update.configViewModel.themeConfig.value = ThemeConfig(mapOf("APP_CONFIG_AUTO_UPDATE" to true))
        // Emptying the categories first proves that the next dispatch applies the served data
        // again.
        configs.categories.value = emptyList()
        update.updateDialog.dismiss()
        DispatchLambda(9, update).invoke(Event(3)) // applied at once, with no dialog
        assertEquals(1, configs.categories.value!!.size)
        assertFalse(update.updateDialog.isShowing)
    }

    @Test
    fun dialogTextsComeFromTheLabelsOrAreCleared() {
        val check = attach(ConnectionDialog())
        // Only the check dialog's title and the import button label are given; every other key is
        // absent.
        val labels = LabelMap(mapOf("LBL_CHECK_USER_TITLE" to "<b>Who</b>", "LBL_CONFIG_IMPORT_BTN_IMPORT" to "Take"))
        DispatchLambda(4, check).invoke(labels)
        // The label's HTML markup is rendered, so the visible text is just Who.
        assertEquals("Who", check.dialog!!.binding.titleText.text.toString())
        // Null labels clear the title to an empty string instead of keeping the previous text.
        DispatchLambda(4, check).invoke(null)
        assertEquals("", check.dialog!!.binding.titleText.text.toString())

        val import = attach(ConfigDialogImport())
        DispatchLambda(5, import).invoke(labels)
        val binding = import.binding
        // The import title has no label here and keeps its built-in text, while the button takes
        // the label.
        assertEquals(listOf("IMPORTAR CONFIGURAÇÃO", "Take"), listOf(binding.titleText.text.toString(), binding.confirmButton.text.toString()))
        DispatchLambda(5, import).invoke(null)
        // With null labels all three texts are cleared, the built-in title included.
        assertEquals(listOf("", "", ""), listOf(binding.titleText, binding.messageText, binding.confirmButton).map { it.text.toString() })
    }

    @Test
    fun flagsRefreshAndPayloadRotation() {
        val ref = Ref.BooleanRef()
        // Case 3 copies APP_CHECKUSER_DIALOG_ENABLED into the BooleanRef.
        DispatchLambda(3, ref).invoke(ThemeConfig(mapOf("APP_CHECKUSER_DIALOG_ENABLED" to true)))
        assertTrue(ref.element)
        // A string "true" is not a Boolean, so the flag becomes false.
        DispatchLambda(3, ref).invoke(ThemeConfig(mapOf("APP_CHECKUSER_DIALOG_ENABLED" to "true")))
        assertFalse(ref.element)
        val error = java.util.concurrent.atomic.AtomicBoolean(true)
        // For a theme with no keys, case 6 resets the flag to false.
        DispatchLambda(6, error).invoke(ThemeConfig(emptyMap()))
        assertFalse(error.get())

        val account = attach(AccountDialog())
        // False disables the refresh button; true enables it again and leaves the icon unrotated.
        DispatchLambda(2, account).invoke(false)
        assertFalse(account.binding.refreshButton.isEnabled)
        DispatchLambda(2, account).invoke(true)
        assertTrue(account.binding.refreshButton.isEnabled)
        assertEquals(0f, account.binding.refreshIcon.rotation)

        // Case 10 serves as the replacement function for Regex.replace over PayloadRotation.TOKEN,
        // so each bracketed rotate token becomes one of its options; every call gets a fresh
        // IntRef.
        fun connect() = PayloadRotation.TOKEN.replace("GET /[rotate=a,b] [rotate=x|y@z]", DispatchLambda(10, Ref.IntRef()) as (MatchResult) -> CharSequence)
        // Over three calls the comma list yields b, a, b and the list split by | and @ yields y,
        // z, x, so the positions persist outside the IntRef.
        assertEquals(listOf("GET /b y", "GET /a z", "GET /b x"), listOf(connect(), connect(), connect()))
    }

    @Test
    fun protectsSocketsThroughTheRunningService() {
        // Starting DtVpnService through Robolectric gives both holders a running service to reach.
        val service = Robolectric.buildService(DtVpnService::class.java).create().startCommand(0, 1)
        // Cases 11 and 12 each get a fresh holder and an unconnected socket, and both are expected
        // to return true.
        Socket().use { assertEquals(listOf(true, true), listOf(DispatchLambda(11, ServiceHolder()).invoke(it), DispatchLambda(12, VpnHolder()).invoke(it))) }
        // Destroying the service keeps it from outliving the test.
        service.destroy()
    }
}
