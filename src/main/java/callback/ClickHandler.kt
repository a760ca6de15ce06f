package callback

/** Receives the clicks of a binding's views, each by the id its [ClickListener] was given. */
fun interface ClickHandler {
    fun handleClick(id: Int)
}
