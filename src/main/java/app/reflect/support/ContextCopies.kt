package app.reflect.support

import app.reflect.context.ResolverContext
import app.reflect.enhancement.TypeQualifiers

object ContextCopies {
    private val notNullDefaults = setOf("ParametersAreNonnullByDefault", "NonNullByDefault", "NonNullApi")

    /** The context for a declaration with [annotations]: a not-null-by-default annotation makes not-null the default. */
    fun withAnnotations(context: ResolverContext, annotations: List<Annotation>): ResolverContext {
        if (annotations.none { it.annotationClass.java.simpleName in notNullDefaults }) return context
        return ResolverContext(context.components, context.typeParameterResolver, TypeQualifiers(notNull = true))
    }
}
