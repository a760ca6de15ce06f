package app.settings

/** The connection preferences the device status model is given. */
class ConnectionSettings
