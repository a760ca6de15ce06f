package app.modules

import app.data.AppDataRepository
import app.data.LimiterSettings
import app.status.AppCardModel
import app.status.ConfigListViewModel
import app.status.ConfigViewModel
import app.status.DeviceStatusViewModel
import app.status.ProfileModel
import app.text.LocalTextRepository
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/** The Koin modules the application loads at start. */
object AppModules {

    /** The app data (the asset, then the data server's copy). */
    val dataModule = module {
        single { AppDataRepository(androidContext()) }
    }

    val repositoryModule = module {
        single { LocalTextRepository(get<AppDataRepository>().labels()) }
    }

    /** The view models, one instance per activity: theme, config selection, labels, device state, profile. */
    val viewModelModule = module {
        viewModel { AppCardModel(get()) }
        viewModel { ConfigViewModel(get()) }
        viewModel { ConfigListViewModel(get()) }
        viewModel { DeviceStatusViewModel(androidApplication(), get()) }
        viewModel { ProfileModel() }
    }

    /** The connection limiter's question to the data server. */
    val serviceModule = module {
        single { LimiterSettings(get()) }
    }

    val configModule = module { }

    val uiModule = module { }

    /** All six, in load order. */
    val all = listOf(dataModule, repositoryModule, viewModelModule, serviceModule, configModule, uiModule)
}
