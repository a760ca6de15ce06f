/*
 * Tests DeviceStatusViewModel under Robolectric, with its labels supplied by a
 * LocalTextRepository. On creation the model writes three startup lines (device, app version,
 * local IP) into logEntries, then appends entries added through LogStore. The global LogBuffer is
 * emptied before each test so earlier entries do not leak in. Further tests cover the connected
 * flag derived from the status text and isLoading merged from several DataSource flags.
 */
package app.status

import android.app.Application
import android.os.Build
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import app.buffer.LogBuffer
import app.logs.LogStore
import app.network.NetworkUtils
import app.source.DataSource
import app.text.LocalTextRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DeviceStatusViewModelTest {
    private val application: Application = RuntimeEnvironment.getApplication()

    /**
     * LogBuffer.entries() is global and is read by every model, so it is emptied first.
     */
    @Before
    fun emptyLog() = LogBuffer.entries().clear()

    /**
     * Drains the main looper so that posted log updates land, then renders each entry by applying
     * its format to its args.
     */
    private fun lines(model: DeviceStatusViewModel): List<String> {
        shadowOf(Looper.getMainLooper()).idle()
        return model.logEntries.value!!.map { String.format(it.format, *it.args) }
    }

    /**
     * Expected device line, built from the same Build fields, uppercased and in bold; as a getter
     * it reads them only when used.
     */
    private val deviceLine
        get() = "<b>%s | %s | %s | %s</b>".format(
            "${Build.MANUFACTURER} ${Build.MODEL}".uppercase(), Build.VERSION.RELEASE.uppercase(),
            Build.VERSION.SDK_INT, Build.SUPPORTED_ABIS[0].uppercase(),
        )

    @Test
    fun writesTheDeviceLinesThenFollowsTheLogStore() {
        val before = System.currentTimeMillis()
        val model = DeviceStatusViewModel(application, LocalTextRepository())
        val ip = NetworkUtils.localIpAddress(application)
        assertEquals(listOf(deviceLine, "<b>VPN 4.2.5 9</b>", "IP Local: $ip"), lines(model))
        // Every timestamp must fall between the moment before construction and now.
        assertTrue(model.logEntries.value!!.all { it.timestamp in before..System.currentTimeMillis() })

        LogStore().add("SSH: CONNECTED")
        // An entry added through a separate LogStore reaches this model's list.
        assertEquals("SSH: CONNECTED", lines(model).last())

        model.resetAndRefresh()
        // A reset drops the added entry and writes only the three startup lines again.
        assertEquals(3, lines(model).size)
    }

    @Test
    fun usesTheBuiltInPatternWhenALabelIsMalformed() {
        // "Device %d" cannot format the device strings, so the model falls back to its built-in
        // device pattern; the other two labels fit their arguments and are used as given, e.g.
        // "VPN version 4.2.5 (9)".
        val labels = mapOf(
            "LBL_MOBILE_INFO" to "Device %d",
            "LBL_APP_VERSION_INFO" to "%s version %s (%d)",
            "LBL_LOCAL_IP" to "Address %s",
        )
        val model = DeviceStatusViewModel(application, LocalTextRepository(labels))
        val ip = NetworkUtils.localIpAddress(application)
        assertEquals(listOf(deviceLine, "VPN version 4.2.5 (9)", "Address $ip"), lines(model))
    }

    @Test
    fun connectedFollowsTheStatus() {
        val model = DeviceStatusViewModel(application, LocalTextRepository())
        assertFalse(model.connected.value!!)
        model.setStatus("CONNECTING")
        // CONNECTING already counts as connected, and the raw status is kept in statusText.
        assertTrue(model.connected.value!!)
        assertEquals("CONNECTING", model.statusText.value)
        model.setStatus("DISCONNECTED")
        assertFalse(model.connected.value!!)
    }

    @Test
    fun loadingWhileAnySourceLoads() {
        val model = DeviceStatusViewModel(application, LocalTextRepository())
        val flags = List(2) { MutableLiveData(false) }
        model.setupSource(*flags.map { flag -> object : DataSource { override fun liveData() = flag } }.toTypedArray())
        // An active observer is registered before the flags change, because LiveData derived from
        // other LiveData only tracks its sources while it is observed.
        model.isLoading.observeForever {}
        // isLoading is true while at least one flag is true: [false, true] gives true, [true,
        // false] gives true, [false, false] gives false.
        flags[1].value = true
        assertTrue(model.isLoading.value!!)
        flags[0].value = true
        flags[1].value = false
        assertTrue(model.isLoading.value!!)
        flags[0].value = false
        assertFalse(model.isLoading.value!!)
    }
}
