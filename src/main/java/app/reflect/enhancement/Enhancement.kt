package app.reflect.enhancement

/** Whether a type is known not to be null; null [notNull] leaves it as the platform says. */
data class TypeQualifiers(val notNull: Boolean?)

object QualifierPresets {
    @JvmField
    val defaultQualifiers = TypeQualifiers(notNull = true)
}

/** Collects the enhanced signature of one function: its return type and the qualifiers of it and its arguments. */
class SignatureBuilder {
    var returnType: String? = null
        private set
    var returnQualifiers: List<TypeQualifiers> = emptyList()
        private set

    fun returns(type: String, vararg qualifiers: TypeQualifiers) {
        returnType = type
        returnQualifiers = qualifiers.toList()
    }
}
