/*
 * Builds a class's qualified name from its outer classes, or its package, plus its own name.
 */
package app.reflect.resolve

import app.reflect.descriptors.ClassDeclaration
import app.reflect.names.QualifiedName

object ResolveUtils {
    fun fqNameOf(declaration: ClassDeclaration): QualifiedName =
        (declaration.outer?.let { fqNameOf(it) } ?: declaration.packageName).child(declaration.name)
}
