package app.reflect.collections

/** A mutable set that keeps the order its elements were added in. */
class SmartSet<T> : MutableSet<T> by LinkedHashSet()
