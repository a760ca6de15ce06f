package app.payload

import java.util.concurrent.ConcurrentHashMap

/**
 * Payload rotation: a `[rotate=a,b,c]` token in a config's payload takes its alternatives (split by
 * `, ; | @ #`) in turn, one more on each connection. [counters] keeps the position of each token
 * slot across connections.
 */
object PayloadRotation {
    val TOKEN = Regex("\\[rotate=(.*?)]")

    val counters: MutableMap<Int, Int> = ConcurrentHashMap()
}
