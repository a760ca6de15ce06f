package app.event

/** A one-time signal sent through a LiveData, carrying its [content]. */
class Event<T>(val content: T)
