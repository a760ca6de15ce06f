package app.status

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.config.ConfigItem
import app.data.AppDataRepository
import app.event.Event
import app.session.Session
import app.source.DataSource
import app.ui.RemoteViewsCard
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import model.ConfigCategory
import org.koin.androidx.viewmodel.ext.android.getViewModel

/** The config categories and the selected config (role S of the bindings). */
class ConfigViewModel(private val repository: AppDataRepository? = null) : ViewModel(), DataSource {

    val categories = MutableLiveData<List<ConfigCategory>>(emptyList())

    val selectedConfig = MutableLiveData<ConfigItem?>()

    /** 1: the app has a single config, so the chooser is hidden. */
    @JvmField
    val configMode = MutableLiveData<Int>()

    /** The config chooser was asked for. */
    @JvmField
    val chooseConfigEvent = MutableLiveData<Event<Any?>>()

    /** The chooser's name for the same request: it opens on it. */
    @JvmField
    val configList = chooseConfigEvent

    /** A config was chosen: the chooser closes. */
    @JvmField
    val configStatus = MutableLiveData<Event<Int>>()

    /** The saved account is to be loaded again. */
    @JvmField
    val accountState = MutableLiveData<Event<Any?>>()

    /** False while the account's data loads. */
    @JvmField
    val accountReady = MutableLiveData<Boolean>(true)

    /** The reason the last account load failed, or null. */
    @JvmField
    val accountError = MutableLiveData<String?>()

    private val loading = MutableLiveData(false)

    /** The configs dialog's action icon was clicked. */
    @JvmField
    val iconRes = MutableLiveData<Event<Any?>>()

    /** The version of the configs published now (0: none). */
    var installedConfigVersion = 0
        private set

    /** The data server has configs of another version: it carries the installed one. */
    @JvmField
    val configUpdate = MutableLiveData<Event<Int>>()

    init {
        applyConfigUpdate()
    }

    fun getSelectedItem() = selectedConfig

    override fun liveData(): LiveData<Boolean> = loading

    /** Selects the config with this id from the categories and closes the chooser; an unknown id changes nothing. */
    fun selectConfig(id: Int) {
        val config = categories.value.orEmpty().flatMap { it.configs }.firstOrNull { it.id == id } ?: return
        selectedConfig.value = config
        configStatus.value = Event(id)
    }

    /** Loads [account]'s app data from the data server, runs [fetched], and publishes its configs. */
    suspend fun loadAccount(account: String, fetched: () -> Unit = {}) {
        val data = repository ?: return
        loading.value = true
        try {
            withContext(Dispatchers.IO) { data.refresh(account) }
            fetched()
            if (data.configVersion == installedConfigVersion) categories.value = data.categories()
            else configUpdate.value = Event(installedConfigVersion)
            accountError.value = null
        } catch (e: Exception) {
            accountError.value = e.message ?: e.toString()
        } finally {
            loading.value = false
            accountReady.value = true
        }
    }

    /** The app data's config version, with its notes and details. */
    val remoteConfigVersion get() = repository?.configVersion ?: 0
    val remoteConfigVersionNotes get() = repository?.configNotes.orEmpty()
    val remoteConfigDetails get() = repository?.configDetails.orEmpty()

    /** Publishes the configs of the app data as it stands now. */
    fun applyConfigUpdate() {
        repository?.let {
            categories.value = it.categories()
            installedConfigVersion = it.configVersion
        }
    }

    /** Adds an imported config to its category (made when missing) and selects it. */
    fun importConfig(config: ConfigItem) {
        val name = config.settings?.get("category")?.asString ?: "IMPORTED"
        val list = categories.value.orEmpty().toMutableList()
        val category = list.firstOrNull { it.title == name } ?: ConfigCategory(name, "#607D8B", mutableListOf(), list.size)
            .also { list.add(it) }
        category.configs.removeAll { it.id == config.id }
        category.configs.add(config)
        categories.value = list
        selectConfig(config.id)
    }

    /** Label keys (or texts) of success and error toasts. */
    val serverLive = MutableLiveData<Event<String>>()
    val connectedLive = MutableLiveData<Event<String>>()

    /** A connection was asked for; its JSON, to start; the stop of the service. */
    val loadingLive = MutableLiveData<Event<Any?>>()
    val permissionLive = MutableLiveData<Event<String>>()
    val notificationLive = MutableLiveData<Event<Any?>>()

    /** The credentials of the same screen (set with this model, for the connection JSON). */
    var profile: ProfileModel? = null

    val session get() = Session

    private val card = MutableLiveData<RemoteViewsCard?>()

    fun selectedConfig(): LiveData<ConfigItem?> = selectedConfig

    fun cardState(): LiveData<RemoteViewsCard?> = card

    /**
     * Loads [userId]'s app data from the data server, with [fetched] run once it is in: a success
     * toast, or the reason as an error toast.
     */
    fun refreshConfig(userId: String, fetched: () -> Unit = {}) {
        selectedConfig.value?.let { card.value = RemoteViewsCard(it.name) }
        viewModelScope.launch {
            loadAccount(userId, fetched)
            val error = accountError.value
            if (error == null) serverLive.value = Event("LBL_CONFIGS_UPDATED") else connectedLive.value = Event(error)
        }
    }

    companion object {
        @JvmStatic
        fun from(activity: FragmentActivity): ConfigViewModel = activity.getViewModel()

        /** A config entry in the data's form, or null when [text] is none. */
        @JvmStatic
        fun parseConfig(text: String?): ConfigItem? = try {
            ConfigItem.fromJson(com.google.gson.JsonParser.parseString(text.orEmpty()).asJsonObject)
        } catch (e: Exception) {
            null
        }
    }
}
