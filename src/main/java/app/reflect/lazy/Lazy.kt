package app.reflect.lazy

import app.reflect.context.ResolverContext
import app.reflect.java.ReflectClass
import app.reflect.java.ReflectTypeParameter

/** The annotations of a declaration, resolved in [context]; [fromSource] when read from source rather than class files. */
class LazyAnnotations(val context: ResolverContext, val fromSource: Boolean)

/** The type parameters that [owner] declares, by position; those of enclosing declarations come first, [indexOffset] of them. */
class TypeParameterResolver(val context: ResolverContext, val owner: ReflectClass, val indexOffset: Int) {
    val typeParameters: Map<ReflectTypeParameter, Int> =
        owner.klass.typeParameters.withIndex().associate { (index, variable) -> ReflectTypeParameter(variable) to index }
}
