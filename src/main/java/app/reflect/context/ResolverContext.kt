package app.reflect.context

import app.reflect.enhancement.TypeQualifiers
import app.reflect.lazy.TypeParameterResolver

/** What resolving declarations needs: the shared [components], the type parameters in scope and the default qualifiers. */
class ResolverContext(
    val components: Any?,
    val typeParameterResolver: TypeParameterResolver?,
    val defaultQualifiers: TypeQualifiers?
)
