package app.reflect.lazyjava

import app.reflect.context.ResolverContext
import app.reflect.java.ReflectClass
import app.reflect.java.ReflectMethod
import app.reflect.java.ReflectTypeParameter
import app.reflect.types.ResolvedType

/** The methods of a class that [memberFilter] keeps. */
class ClassScopeIndex(val memberFilter: (ReflectMethod) -> Boolean)

/** A Java class whose members are resolved when first asked for. */
class LazyJavaClass(
    val context: ResolverContext,
    val sourceClass: ReflectClass,
    val declaredSupertype: ResolvedType?,
    val outerScope: LazyClassMemberScope?
)

class LazyClassMemberScope(
    val context: ResolverContext,
    val owner: LazyJavaClass,
    val sourceClass: ReflectClass,
    val hasDeclaredSupertype: Boolean,
    val outerScope: LazyClassMemberScope?
)

/** A type parameter of [owner] at [index] among all the type parameters in scope. */
class LazyTypeParameter(
    val context: ResolverContext,
    val source: ReflectTypeParameter,
    val index: Int,
    val owner: ReflectClass
)
