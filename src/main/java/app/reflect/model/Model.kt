package app.reflect.model

import app.reflect.names.ClassId

/** An annotation read from a Java declaration. */
interface JavaAnnotationLike {
    fun classId(): ClassId
}

/** A Java class. */
interface JavaClassLike

/** A Java type that names a class or a type parameter. */
interface JavaClassifierTypeLike
