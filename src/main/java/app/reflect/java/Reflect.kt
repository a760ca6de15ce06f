/*
 * Adapts java.lang.reflect objects to the model's Java class and classifier type forms.
 * ReflectMethod maps each generic parameter type to a ReflectValueParameter, wrapping classes,
 * parameterized types and type variables in ReflectClassifierType. ReflectClassUtils derives JVM
 * descriptors and ClassIds, and ReflectClass uses the ClassId for its fqName.
 */
package app.reflect.java

import app.reflect.model.JavaClassLike
import app.reflect.model.JavaClassifierTypeLike
import app.reflect.names.ClassId
import app.reflect.names.QualifiedName
import app.reflect.names.SimpleName
import java.lang.reflect.Member
import java.lang.reflect.Method
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.TypeVariable

/** A Java class read through reflection. */
class ReflectClass(val klass: Class<*>) : JavaClassLike {
    fun isEnum() = klass.isEnum

    fun fqName() = ReflectClassUtils.classIdOf(klass).asSingleFqName()

    fun annotations(): List<Annotation> = klass.declaredAnnotations.toList()
}

object ReflectClassUtils {
    /**
     * Maps each primitive class, void included, to its one-letter descriptor code, and
     * descriptorOf checks this map first.
     */
    private val primitives = mapOf(
        Void.TYPE to "V", java.lang.Boolean.TYPE to "Z", Character.TYPE to "C", java.lang.Byte.TYPE to "B",
        java.lang.Short.TYPE to "S", Integer.TYPE to "I", java.lang.Float.TYPE to "F", java.lang.Long.TYPE to "J",
        java.lang.Double.TYPE to "D"
    )

    /** The JVM descriptor of [klass]: "I", "[J", "Ljava/lang/String;". */
    fun descriptorOf(klass: Class<*>): String = primitives[klass]
        ?: if (klass.isArray) "[" + descriptorOf(klass.componentType!!) else "L" + klass.name.replace('.', '/') + ";"

    fun classIdOf(klass: Class<*>): ClassId {
        // This is everything before the last dot, so a class in the default package has no dot and
        // gets the empty root package.
        val packageName = klass.name.substringBeforeLast('.', "")
        // Nested classes use '$' in their JVM names, so a.b.Outer$Inner gets the relative name
        // Outer.Inner in package a.b.
        val relativeName = klass.name.removePrefix("$packageName.").replace('$', '.')
        return ClassId(QualifiedName(packageName), QualifiedName(relativeName))
    }
}

/** A type that names a class ([ReflectClass]) or a type parameter ([ReflectTypeParameter]). */
class ReflectClassifierType(val classifier: Any) : JavaClassifierTypeLike

data class ReflectTypeParameter(val typeVariable: TypeVariable<*>)

/** A parameter; its [type] is a [ReflectClassifierType], or the Java type for primitives and arrays. */
class ReflectValueParameter(val type: Any)

class ReflectMethod(private val method: Method) {
    fun member(): Member = method

    fun name() = SimpleName.identifier(method.name)

    fun valueParameters(): List<ReflectValueParameter> =
        method.genericParameterTypes.mapTo(ArrayList()) { ReflectValueParameter(typeOf(it)) }

    private fun typeOf(type: Type): Any = when {
        // Primitive and array classes skip this branch and fall through to else, so they stay raw
        // Java types.
        type is Class<*> && !type.isPrimitive && !type.isArray -> ReflectClassifierType(ReflectClass(type))
        // Type arguments are dropped, and only the raw class is kept.
        type is ParameterizedType -> ReflectClassifierType(ReflectClass(type.rawType as Class<*>))
        type is TypeVariable<*> -> ReflectClassifierType(ReflectTypeParameter(type))
        else -> type
    }
}
