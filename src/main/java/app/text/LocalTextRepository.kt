package app.text

/** The label texts (`LBL_*` keys) the app carries. */
class LocalTextRepository(val labels: Map<String, String> = emptyMap())
