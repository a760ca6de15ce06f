package app.context

import android.app.Application
import android.content.Context
import org.koin.core.module.Module
import org.koin.dsl.binds

/** Declares the application to Koin as its Context and Application. */
class AndroidContextDefinition(private val application: Application, private val id: Int) : (Module) -> Unit {
    override fun invoke(module: Module) {
        module.single<Context> { application } binds arrayOf(Application::class)
    }
}
