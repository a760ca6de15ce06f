package sorting

/** Sorts a bound list with [order]; [kind] tells the list: 0 categories, 1 configs. */
class SortComparator(private val order: Comparator<*>, private val kind: Int) : Comparator<Any?> {

    @Suppress("UNCHECKED_CAST")
    override fun compare(a: Any?, b: Any?) = (order as Comparator<Any?>).compare(a, b)
}
