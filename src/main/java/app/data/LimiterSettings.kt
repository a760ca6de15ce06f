package app.data

/** What the connection limiter asks: the data server's answer for a user. */
class LimiterSettings(private val repository: AppDataRepository) {
    /** Whether [username] has more connections open than the data server allows. */
    fun overLimit(username: String): Boolean {
        val answer = repository.checkUser(username)
        return (answer["connections"]?.asInt ?: 0) > answer["limit"].asInt
    }
}
