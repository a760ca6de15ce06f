/*
 * Holds LiveData state for a device status screen and mirrors log records into a formatted list of
 * LogEntry objects. On construction it marks the status disconnected, registers a LogObserver on
 * its own LogStore, writes device header lines when LogBuffer is empty, and then builds the list.
 * onCleared unregisters the observer. Label patterns come from a lazily built LabelMap, and the
 * first two header lines fall back to built-in patterns when a lookup or format throws. isLoading
 * is derived from DataSource flags, and several properties are aliases for the same LiveData
 * objects.
 */
package app.status

import android.app.Application
import android.os.Build
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import app.settings.ConnectionSettings
import app.source.DataSource
import com.andromedavpn.pro.R
import app.text.LocalTextRepository
import app.buffer.LogBuffer
import app.network.NetworkUtils
import java.util.Locale
import app.logs.LogEntry
import app.logs.LogStore
import app.format.LogFormatter
import app.labels.LabelMap
import app.event.Event
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * ====================== DeviceStatusViewModel ======================
 * ViewModel responsável por gerenciar o estado da tela de DeviceStatus
 * e se registrar como observer do LogStore para receber logs.
 */
class DeviceStatusViewModel(
    private val application: Application,
    private val localTextRepository: LocalTextRepository,
) : AndroidViewModel(application) {

    val connectionTime     = MutableLiveData<Long>()
    val bytesIn            = MutableLiveData<Long>()
    val bytesOut           = MutableLiveData<Long>()
    val errorMessage       = MutableLiveData<String?>()
    val serverName         = MutableLiveData<String>()
    val logEntries         = MutableLiveData<List<LogEntry>>()
    val lastError          = MutableLiveData<String?>()
    val statusLabel        = MutableLiveData<String>()
    val statusText         = MutableLiveData<String>()
    val ipAddress          = MutableLiveData<String>()
    val connected          = MutableLiveData<Boolean>()
    val progress           = MutableLiveData<Boolean>()
    val lastUpdate         = MutableLiveData<String?>()
    val serverList         = MutableLiveData<List<String>>()
    val selectedServer     = MutableLiveData<String?>()
    val notification       = MutableLiveData<String?>()
    /**
     * A MediatorLiveData so setupSource can derive it from several sources: it is true when any
     * source's current value is true.
     */
    val isLoading          = MediatorLiveData<Boolean>()
    val hasPermission      = MutableLiveData<Boolean>()
    val dnsInfo            = MutableLiveData<String?>()

    // Button events of the config screen: connect/stop (carrying whether it was connected),
    // search for updates, the log viewer and the web page.
    @JvmField val toggleEvent = MutableLiveData<Event<Any?>>()
    @JvmField val updateEvent = MutableLiveData<Event<Any?>>()
    @JvmField val loggerEvent = MutableLiveData<Event<Any?>>()
    @JvmField val pageEvent   = MutableLiveData<Event<Any?>>()

    /**
     * Reading it before it is assigned throws UninitializedPropertyAccessException, and no code in
     * this class assigns it.
     */
    lateinit var connectionSettings: ConnectionSettings

    /**
     * Built on the first value access, which showDeviceInfo makes during init. It receives this
     * model, so it holds a reference back to it.
     */
    private val textManager = lazy { LabelMap(application, localTextRepository, this) }
    private val logFormatter = LogFormatter()
    private val logStore: LogStore = LogStore()
    /**
     * Registered in init and removed in onCleared, so the store does not keep this model after it
     * is cleared.
     */
    private val observer = LogObserver(this)

    /**
     * The status is set first, so connected is false from the start. The observer is registered
     * before showDeviceInfo adds its lines.
     */
    init {
        setStatus("DISCONNECTED")

        logStore.addObserver(observer)

        // The header lines are written only when LogBuffer has no entries, so a model created over
        // a filled buffer does not repeat them.
        if (LogBuffer.entries().size <= 0) {
            showDeviceInfo()
        }
        refreshLogs()
    }

    override fun onCleared() {
        super.onCleared()
        logStore.removeObserver(observer)
    }

    fun resetAndRefresh() {
        // Clears under the logStore lock, then rewrites the header and rebuilds the list, in that
        // order, so the new list includes the header.
        synchronized(logStore) {
            LogBuffer.entries().clear()
        }
        showDeviceInfo()
        refreshLogs()
    }

    fun showDeviceInfo() {
        // Locale.ROOT keeps upper-casing independent of the device language; for example,
        // manufacturer "Google" with model "Pixel 7" gives "GOOGLE PIXEL 7".
        val device = "${Build.MANUFACTURER} ${Build.MODEL}".uppercase(Locale.ROOT)
        val android = Build.VERSION.RELEASE.uppercase(Locale.ROOT)
        val sdk = Build.VERSION.SDK_INT.toString()
        val arch = Build.SUPPORTED_ABIS[0].uppercase(Locale.ROOT)
        try {
            // If the label pattern does not match four string arguments, String.format throws and
            // the catch writes the same values with the built-in pattern.
            val message = String.format(
                textManager.value.get("LBL_MOBILE_INFO", "<b>%s | %s | %s | %s</b>").text,
                device, android, sdk, arch
            )
            logStore.add(message)
        } catch (e: Exception) {
            logStore.add(String.format("<b>%s | %s | %s | %s</b>", device, android, sdk, arch))
        }

        try {
            // Locale.ENGLISH keeps number formatting fixed regardless of the device locale. The
            // fallback works as in the first block.
            val msg = String.format(
                Locale.ENGLISH,
                textManager.value.get("LBL_APP_VERSION_INFO", "<b>%s %s %s</b>").text,
                getApplication<Application>().getString(R.string.app_name),
                "4.2.5",
                9
            )
            logStore.add(msg)
        } catch (e: Exception) {
            logStore.add(String.format("<b>%s %s %s</b>",
                getApplication<Application>().getString(R.string.app_name),
                "4.2.5",
                9))
        }

        // This line has no try, so an exception from this lookup or format reaches the caller,
        // including init.
        val ip = textManager.value.get("LBL_LOCAL_IP", "IP Local: %s").text
        logStore.add(String.format(ip, NetworkUtils.localIpAddress(getApplication<Application>())))
    }

    fun refreshLogs() {
        val formatted = mutableListOf<LogEntry>()
        // Takes a snapshot with toList while holding the lock. Each messageKey is looked up as a
        // label, with the key itself as the fallback text. The args array is copied, so later
        // changes to the record's array do not alter the entry.
        synchronized(LogStore.records) {
            for (rec in LogStore.records.toList()) {
                formatted.add(
                    LogEntry(
                        logFormatter, rec.level,
                        textManager.value.get(rec.messageKey, rec.messageKey).text,
                        rec.args.copyOf(), rec.timestamp
                    )
                )
            }
        }
        // postValue can be called from any thread. If several posts happen before dispatch, only
        // the last list is delivered.
        logEntries.postValue(formatted)
    }

    fun setupSource(vararg sources: DataSource) {
        try {
            // Reset before wiring. Each source change recomputes the flag over all sources; for
            // example, with values false and true the result is true. A duplicate addSource with a
            // different observer throws, and the exception is printed while the remaining sources
            // stay unadded.
            isLoading.value = false
            for (src in sources) {
                isLoading.addSource(src.liveData()) {
                    isLoading.value = sources.any { source -> source.liveData().value == true }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setStatus(status: String) {
        statusText.value = status
        // Any status other than exactly "DISCONNECTED" counts as connected, so "CONNECTING" gives
        // true.
        connected.value = status != "DISCONNECTED"
    }

    /** An error for the error dialog; the activity posts its messages on the same stream. */
    val dialogEvent = MutableLiveData<Event<app.viewmodel.ErrorMessage>>()
    val messageLive = dialogEvent

    /** The check-user request loaded this account. */
    val accountLoaded = MutableLiveData<Event<app.account.UserAccount>>()

    /** The loading flag follows the config model's account load. */
    fun observeSources(settings: ConfigViewModel) {
        // Removing the source first lets repeated calls avoid a duplicate addSource before
        // setupSource adds it again.
        isLoading.removeSource(settings.liveData())
        setupSource(settings)
    }

    /** The main screen's names for the button events: update, connect/stop, web page. */
    val statusLive get() = updateEvent
    val ipLive get() = toggleEvent
    val errorLive get() = pageEvent

    /** The service reported an authentication failure. */
    val bytesLive = MutableLiveData<Event<Any?>>()

    /** The toast texts while the theme turns the toasts off. */
    val errorToastLive = MutableLiveData<Event<String>>()
    val successLive = MutableLiveData<Event<String>>()

    /** The activity's receiver of the service's state broadcasts, kept while the model lives. */
    var activityReceiver: android.content.BroadcastReceiver? = null

    val status get() = statusText

    fun getContext(): android.content.Context = getApplication()

    /** The loading flag follows the config model's account load. */
    fun observeSources(app: AppCardModel, labels: ConfigListViewModel, config: ConfigViewModel) =
        observeSources(config)

    companion object {
        // Resolves the model through Koin for the activity, so calls with the same activity return
        // the same instance.
        @JvmStatic
        fun from(activity: androidx.fragment.app.FragmentActivity): DeviceStatusViewModel =
            activity.getViewModel()
    }
}
