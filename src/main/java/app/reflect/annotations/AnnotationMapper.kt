package app.reflect.annotations

import app.reflect.context.ResolverContext
import app.reflect.model.JavaAnnotationLike
import app.reflect.names.ClassId
import app.reflect.names.QualifiedName

object AnnotationMapper {
    private fun id(packageName: String, name: String) = ClassId(QualifiedName(packageName), QualifiedName(name))

    /** Java annotations that Kotlin reads as its own. */
    private val javaToKotlin = mapOf(
        id("java.lang", "Deprecated") to id("kotlin", "Deprecated"),
        id("java.lang.annotation", "Target") to id("kotlin.annotation", "Target"),
        id("java.lang.annotation", "Retention") to id("kotlin.annotation", "Retention"),
        id("java.lang.annotation", "Documented") to id("kotlin.annotation", "MustBeDocumented")
    )

    /** The class [annotation] stands for in Kotlin: its Kotlin counterpart where it has one, else its own. */
    fun mapAnnotation(context: ResolverContext, annotation: JavaAnnotationLike, fromSource: Boolean): ClassId =
        annotation.classId().let { javaToKotlin[it] ?: it }
}
