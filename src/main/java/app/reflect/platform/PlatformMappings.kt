/*
 * Maps each mutable Kotlin collection name to its read-only counterpart.
 */
package app.reflect.platform

import app.reflect.names.QualifiedName

object PlatformMappings {
    /** Kotlin's mutable collection classes, each with its read-only counterpart. */
    val classesByFqName: Map<QualifiedName, QualifiedName> = listOf(
        "Iterator", "Iterable", "Collection", "List", "Set", "ListIterator", "Map", "Map.Entry"
    ).associate {
        // Prefixes every dotted segment, so Map.Entry becomes MutableMap.MutableEntry.
        val mutable = it.split('.').joinToString(".") { part -> "Mutable$part" }
        QualifiedName("kotlin.collections.$mutable") to QualifiedName("kotlin.collections.$it")
    }
}
