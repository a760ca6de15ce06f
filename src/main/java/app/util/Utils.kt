package app.util

import app.reflect.impl.FunctionMember
import kotlinx.coroutines.CoroutineScope
import org.koin.core.module.Module
import org.koin.dsl.ModuleDeclaration
import app.reflect.names.QualifiedName
import app.reflect.resolve.ResolveUtils
import app.reflect.types.ResolvedType

object Utils {
    /** A Koin module from its declaration. */
    fun module(declaration: ModuleDeclaration): Module = org.koin.dsl.module(moduleDeclaration = declaration)

    /** How long [code] takes, in milliseconds. */
    fun measureDuration(code: () -> Unit): Double = org.koin.core.time.measureDuration(code)

    /** Runs a suspending [block] on this thread and gives its result. */
    fun runBlocking(block: suspend (CoroutineScope) -> Any?): Any? = kotlinx.coroutines.runBlocking { block(this) }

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
