/*
 * Robolectric tests that inflate generated data-binding layouts in a real activity, then check
 * what the views show from the shared models and which events their clicks raise. setUp gives the
 * app model a theme and the label model two labels. Each test sets its layout's variables,
 * attaches the activity as lifecycle owner with owned(), and drains the main looper so LiveData
 * changes reach the views. The last test calls the generated binder mapper directly.
 */
package app.databinding

import android.app.Application
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import org.robolectric.RuntimeEnvironment
import app.config.ConfigItem
import app.config.ThemeConfig
import app.labels.LabelMap
import app.status.AppCardModel
import app.status.ConfigListViewModel
import app.status.ConfigViewModel
import app.status.DeviceStatusViewModel
import app.status.ProfileModel
import app.text.LocalTextRepository
import com.andromedavpn.pro.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper

@RunWith(RobolectricTestRunner::class)
class BindingsTest {

    private lateinit var activity: ComponentActivity
    private lateinit var host: FrameLayout
    private val app = AppCardModel()
    private val configs = ConfigViewModel()
    private val labels = ConfigListViewModel()
    private val profile = ProfileModel()
    private lateinit var device: DeviceStatusViewModel

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        host = FrameLayout(activity)
        activity.setContentView(host)
        device = DeviceStatusViewModel(RuntimeEnvironment.getApplication(), LocalTextRepository())
        // The page switch is the string "false" and the logger's is a boolean; the config-screen
        // test expects the page button hidden and the logger shown, and expects the 4.0 radius as
        // 4 dp on the selector background.
        app.themeConfig.value = ThemeConfig(mapOf("APP_TEXT_COLOR" to "#112233", "APP_DIALOG_BACKGROUND_COLOR" to "#445566",
            "APP_BUTTON_COLOR" to "#778899", "APP_BTN_LOGGER_ENABLED" to true, "APP_BTN_PAGE_ENABLED" to "false",
            "APP_SHOW_CONNECTION_MODE" to true, "APP_INPUT_RADIUS" to 4.0))
        labels.labels.value = LabelMap(mapOf("LBL_VPN_ESTABLISHED" to "<b>Conectado</b>", "LBL_APP_UPDATE_BUTTON" to "Baixar"))
    }

    /**
     * Attaching to host gives the layout real parent parameters and the activity's view tree, as a
     * screen's layout has.
     */
    private fun <T : ViewDataBinding> inflate(layout: Int): T =
        DataBindingUtil.inflate(activity.layoutInflater, layout, host, true)

    /** Variables first, then the owner, as the screens do. */
    private fun <T : ViewDataBinding> T.owned() = also { it.lifecycleOwner = activity; idle() }

    /**
     * Robolectric's paused main looper holds posted work, so every model change is followed by
     * idle() before views are read.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun text(view: TextView) = view.text.toString()

    @Test
    fun configScreenShowsSelectionCredentialsAndButtonsAndSendsItsEvents() {
        val b = inflate<BindingBase>(R.layout.fragment_config) as ConfigEditorBinding
        b.fontModel = app // as ConfigFragment sets it
        // Sets one more dirty bit by hand, under the binding's own lock, so the rebind also
        // evaluates what depends on fontModel, which was assigned without a setter.
        synchronized(b) { b.dirtyFlags = b.dirtyFlags or 4096L }
        b.requestRebind()
        b.setStatusModel(labels); b.setViewModel(configs); b.setConnectionModel(device); b.setProfileModel(profile)
        b.owned()
        assertEquals("Escolha uma configuração", text(b.configNameText))
        assertEquals("INICIAR", text(b.connectButton))
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.GONE),
            listOf(b.btnFourthGroup.visibility, b.passwordGroup.visibility, b.btnSecondGroup.visibility))
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(b.loggerButton.visibility, b.pageButton.visibility))
        assertEquals(Color.rgb(0x11, 0x22, 0x33), b.connectButton.currentTextColor)
        assertEquals(4f * activity.resources.displayMetrics.density, (b.configSelector.background as GradientDrawable).cornerRadius)

        // A V2RAY_WS config with a connected status hides the fourth and password groups, shows
        // the second group, turns the button to its stop text and locks the UUID input.
        configs.selectedConfig.value = ConfigItem(7, "Servidor V2", null, null, "V2RAY_WS")
        device.setStatus("CONNECTED")
        idle()
        assertEquals("Servidor V2", text(b.configNameText))
        assertEquals("V2RAY_WS", text(b.connectionModeText))
        assertEquals(listOf(View.GONE, View.GONE, View.VISIBLE),
            listOf(b.btnFourthGroup.visibility, b.passwordGroup.visibility, b.btnSecondGroup.visibility))
        assertEquals("PARAR", text(b.connectButton))
        assertEquals(false, b.uuidInput.isEnabled)
        configs.configMode.value = 1
        idle()
        assertEquals(View.GONE, b.configSelector.visibility)

        // Two-way binding: typing in the UUID field writes profile.uuid, and a password set on the
        // model reaches its field after idle().
        b.uuidInput.setText("uuid-1")
        profile.password.value = "segredo"
        idle()
        assertEquals("uuid-1", profile.uuid.value)
        assertEquals("segredo", text(b.passwordInput))

        b.connectButton.performClick()
        assertEquals(true, device.toggleEvent.value!!.content)
        for (button in listOf(b.updateButton, b.loggerButton, b.pageButton)) button.performClick()
        assertTrue(listOf(device.updateEvent, device.loggerEvent, device.pageEvent).all { it.value != null })
        b.configSelector.performClick()
        idle()
        assertTrue(configs.chooseConfigEvent.value != null)
    }

    @Test
    fun mainCardShowsTheConnectionStateInItsLabelAndColour() {
        val b = ActivityMainBinding.inflate(activity.layoutInflater)
        b.configBar = labels; b.config = app; b.connection = device; b.extra = profile; b.setVpnInfoModel(configs)
        b.owned()
        // The status starts as UNKNOWN in red. CONNECTED shows LBL_VPN_ESTABLISHED as styled text,
        // so the plain text has no tags, and turns green; CONNECTING turns yellow.
        assertEquals(listOf("UNKNOWN", Color.RED), listOf(text(b.supportText), b.supportText.currentTextColor))
        assertEquals(View.GONE, b.backgroundImage.visibility)
        device.setStatus("CONNECTED")
        idle()
        assertEquals(listOf("Conectado", Color.GREEN), listOf(text(b.supportText), b.supportText.currentTextColor))
        device.setStatus("CONNECTING")
        labels.labels.value = LabelMap(mapOf("LBL_STATE_CONNECTING" to "Conectando"))
        // The new theme map replaces the old one: the eight-digit card colour is read with alpha
        // last, as ColorParser reads it, and an IMAGE background type shows the background image.
        app.themeConfig.value = ThemeConfig(mapOf("APP_CARD_COLOR" to "#10203040", "APP_BACKGROUND_TYPE" to "IMAGE"))
        idle()
        assertEquals(listOf("Conectando", Color.YELLOW), listOf(text(b.supportText), b.supportText.currentTextColor))
        assertEquals(Color.argb(0x40, 0x10, 0x20, 0x30), b.cardView.cardBackgroundColor.defaultColor)
        assertEquals(View.VISIBLE, b.backgroundImage.visibility)
    }

    @Test
    fun configListWithoutItsCategoriesStaysEmptyAndSaysSo() {
        val b = inflate<ConfigsFragmentBinding>(R.layout.dialog_config).owned() // no config model: no categories
        b.setThemeSettings(device)
        idle()
        assertEquals(listOf(0, View.VISIBLE), listOf(b.categoryList.adapter!!.itemCount, b.mEmptyText.visibility))
    }

    @Test
    fun dialogsTakeTheirThemeAndLabels() {
        val alert = BaseDialogBinding.inflate(activity.layoutInflater).apply { setModel(app) }.owned()
        assertEquals(Color.rgb(0x44, 0x55, 0x66), alert.cardView.cardBackgroundColor.defaultColor)
        assertEquals(Color.rgb(0x11, 0x22, 0x33), alert.titleText.currentTextColor)

        // The update dialog uses its built-in texts for labels the map lacks. A new map that holds
        // only the title changes the title and puts the button back to its default text.
        val update = inflate<UpdateDialogBindingBase>(R.layout.dialog_app_update).apply { setDialogModel(labels) }.owned()
        assertEquals(listOf("ATUALIZAÇÃO DISPONÍVEL", "Baixar", "INSTALAR"),
            listOf(text(update.titleText), text(update.updateButton), text(update.installButton)))
        labels.labels.value = LabelMap(mapOf("LBL_APP_UPDATE_TITLE" to "Nova versão"))
        idle()
        assertEquals(listOf("Nova versão", "ATUALIZAR"), listOf(text(update.titleText), text(update.updateButton)))
    }

    @Test
    fun webLayoutLoadsTheThemesSupportPage() {
        val b = LayoutWebviewBinding.inflate(activity.layoutInflater)
        // The theme is set before the variables, so the first bind after owned() already loads the
        // page.
        app.themeConfig.value = ThemeConfig(mapOf("APP_SUPPORT_BUTTON" to "http://127.0.0.1/support"))
        b.config = app
        b.owned()
        assertEquals("http://127.0.0.1/support", shadowOf(b.webView).lastLoadedUrl)
    }

    @Test
    fun aLayoutWithoutItsTagIsRefusedByTheMapper() {
        val untagged = View(activity)
        // The mapper needs a layout tag on the root view. A tag that names another layout is
        // refused with IllegalArgumentException, and a layout id it doesn't map gives null.
        val error = runCatching { com.quatanix.DataBinderMapperImpl().getDataBinder(untagged, R.layout.item_logger) }
        assertEquals("view must have a tag", error.exceptionOrNull()!!.message)
        untagged.tag = "layout/item_config_0"
        assertTrue(runCatching { com.quatanix.DataBinderMapperImpl().getDataBinder(untagged, R.layout.item_logger) }
            .exceptionOrNull() is IllegalArgumentException)
        assertNull(com.quatanix.DataBinderMapperImpl().getDataBinder(untagged, R.layout.activity_web_view))
    }
}
