package app.event

/** A one-time signal sent through a LiveData, carrying its [content]. */
class Event<T>(val content: T) {

    /** Whether an observer has taken the content. */
    var handled = false
        private set

    val consumed get() = handled

    /** The content, the first time only; null once handled. */
    fun consume(): T? {
        if (handled) return null
        handled = true
        return content
    }

    fun take() = consume()
}
