package app.reflect.types

import app.reflect.names.QualifiedName

/** A type, named by its class. */
data class ResolvedType(val fqName: QualifiedName)
