package ports

import com.google.gson.JsonArray

/** The config's `udp_ports` array as a set of port numbers. */
fun JsonArray.asPortSet(): Set<Int> = mapTo(LinkedHashSet()) { it.asInt }
