package events

/** The text the notification shows for each connection state; an unknown state shows itself. */
class StateMap {
    fun get(state: String): CharSequence = TEXTS[state] ?: state

    private companion object {
        val TEXTS = mapOf(
            "DISCONNECTED" to "Desconectado",
            "CONNECTING" to "Conectando",
            "CONNECTED" to "Conectado",
            "AUTH_FAILED" to "Falha na autenticação",
            "CONNECTION_FAILED" to "Falha na conexão",
        )
    }
}
