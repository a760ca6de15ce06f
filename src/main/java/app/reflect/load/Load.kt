package app.reflect.load

import app.reflect.names.QualifiedName

/** Settings by package name. */
class FqNameSettings(val values: Map<QualifiedName, Any?>)

object SpecialSignatures {
    /** Kotlin built-in functions whose JVM method has another name, by JVM signature. */
    val signatures: Map<String, String> = mapOf(
        "java/util/List.removeAt(I)Ljava/lang/Object;" to "remove",
        "java/lang/CharSequence.get(I)C" to "charAt",
        "java/lang/Number.toByte()B" to "byteValue",
        "java/lang/Number.toShort()S" to "shortValue",
        "java/lang/Number.toInt()I" to "intValue",
        "java/lang/Number.toLong()J" to "longValue",
        "java/lang/Number.toFloat()F" to "floatValue",
        "java/lang/Number.toDouble()D" to "doubleValue"
    )
}
