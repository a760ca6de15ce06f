package app.status

/** Refreshes the view model's shown log lines when the log store changes. */
class LogObserver(private val viewModel: DeviceStatusViewModel) {
    fun onLogChanged() = viewModel.refreshLogs()
}
