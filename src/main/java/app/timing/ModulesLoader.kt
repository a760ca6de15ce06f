package app.timing

import org.koin.core.KoinApplication
import org.koin.core.module.Module

/** Loads the app's Koin modules into [application], as the timed start-up step. */
class ModulesLoader(
    private val application: KoinApplication,
    private val id: Int,
    private val modules: List<Module>,
) : () -> Unit {
    override fun invoke() = application.koin.loadModules(modules, true)
}
