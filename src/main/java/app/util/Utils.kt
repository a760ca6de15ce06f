package app.util

import app.reflect.impl.FunctionMember
import app.reflect.names.QualifiedName
import app.reflect.resolve.ResolveUtils
import app.reflect.types.ResolvedType

object Utils {
    private val primitiveDescriptors = mapOf(
        "kotlin.Unit" to "V", "kotlin.Boolean" to "Z", "kotlin.Char" to "C", "kotlin.Byte" to "B",
        "kotlin.Short" to "S", "kotlin.Int" to "I", "kotlin.Float" to "F", "kotlin.Long" to "J",
        "kotlin.Double" to "D", "kotlin.Any" to "Ljava/lang/Object;", "kotlin.String" to "Ljava/lang/String;"
    )

    private fun descriptorOf(type: ResolvedType): String {
        val name = type.fqName.asString()
        return primitiveDescriptors[name] ?: "L" + name.replace('.', '/') + ";"
    }

    /** The JVM signature of [function]: "java/util/List.removeAt(I)Ljava/lang/Object;". */
    fun signatureOf(function: FunctionMember): String {
        val owner = ResolveUtils.fqNameOf(function.containingDeclaration()).asString().replace('.', '/')
        val parameters = function.valueParameters().joinToString("") { descriptorOf(it.type) }
        return "$owner.${function.name.asString()}($parameters)${descriptorOf(function.returnType)}"
    }

    /** What follows [prefix] in [fqName]: the root for equal names, [fqName] itself when it is not below [prefix]. */
    fun tail(fqName: QualifiedName, prefix: QualifiedName): QualifiedName {
        val name = fqName.asString()
        val start = prefix.asString()
        return when {
            fqName == prefix -> QualifiedName.ROOT
            prefix.isRoot() || !name.startsWith("$start.") -> fqName
            else -> QualifiedName(name.substring(start.length + 1))
        }
    }
}
