package app.reflect.runtime

import app.reflect.binary.BinaryClass
import app.reflect.java.ReflectClassUtils
import app.reflect.model.JavaAnnotationLike

/** An annotation found on a loaded class. */
class ReflectAnnotationSource(val annotation: Annotation) : JavaAnnotationLike {
    override fun classId() = ReflectClassUtils.classIdOf(annotation.annotationClass.java)
}

/** A compiled class read from its loaded [klass]. */
class ReflectBinaryClass(val klass: Class<*>) : BinaryClass
