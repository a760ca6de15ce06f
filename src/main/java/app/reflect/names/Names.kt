package app.reflect.names

/** A dotted name such as "kotlin.collections.List"; the empty name is the root. */
data class QualifiedName(private val fqName: String) {
    fun asString() = fqName

    fun isRoot() = fqName.isEmpty()

    fun parent(): QualifiedName {
        check(!isRoot()) { "The root has no parent" }
        return QualifiedName(fqName.substringBeforeLast('.', ""))
    }

    fun child(name: SimpleName) = QualifiedName(if (isRoot()) name.asString() else "$fqName.${name.asString()}")

    override fun toString() = fqName

    companion object {
        @JvmField
        val ROOT = QualifiedName("")
    }
}

/** One segment of a name; special names such as "<init>" name what source code can't. */
data class SimpleName private constructor(private val name: String) {
    fun asString() = name

    override fun toString() = name

    companion object {
        @JvmStatic
        fun identifier(name: String) = SimpleName(name)

        @JvmStatic
        fun special(name: String): SimpleName {
            require(name.startsWith("<")) { "Special names start with <: $name" }
            return SimpleName(name)
        }
    }
}

object SpecialNames {
    @JvmField
    val constructorName = SimpleName.special("<init>")
}

/** A class by its package and its name inside the package (outer classes included). */
data class ClassId(val packageName: QualifiedName, val relativeName: QualifiedName) {
    fun asSingleFqName(): QualifiedName =
        if (packageName.isRoot()) relativeName else QualifiedName("${packageName.asString()}.${relativeName.asString()}")
}
