package app.reflect.args

import app.reflect.binary.ArgVisitor
import app.reflect.names.SimpleName

object AnnotationArguments {
    /** Hands each argument of [annotation] to [visitor] by its name, then ends the visit. */
    fun process(visitor: ArgVisitor, annotation: Annotation, annotationClass: Class<*>) {
        for (method in annotationClass.declaredMethods) {
            method.isAccessible = true
            visitor.visit(SimpleName.identifier(method.name), method.invoke(annotation))
        }
        visitor.visitEnd()
    }
}
