package app.viewmodel

import app.status.ConfigViewModel
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/** The installed config version of [viewModel] (0: none), for the config update's notes. */
class ConfigVersionTask(
    private val viewModel: ConfigViewModel,
    private val completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Int {
    override suspend fun invoke(scope: CoroutineScope) = viewModel.installedConfigVersion
}
