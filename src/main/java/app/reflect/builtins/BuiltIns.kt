/*
 * Names Kotlin's array types in the kotlin package: primitive kinds build their array name from
 * the type name, unsigned kinds carry theirs ready-made, and BuiltIns turns either name into a
 * type there.
 */
package app.reflect.builtins

import app.reflect.names.QualifiedName
import app.reflect.names.SimpleName
import app.reflect.types.ResolvedType

private val kotlinPackage = QualifiedName("kotlin")

enum class PrimitiveKind(private val typeName: String) {
    BOOLEAN("Boolean"), CHAR("Char"), BYTE("Byte"), SHORT("Short"), INT("Int"), FLOAT("Float"), LONG("Long"), DOUBLE("Double");

    // INT gives "IntArray"; the name is built anew on each call.
    fun arrayName(): SimpleName = SimpleName.identifier(typeName + "Array")
}

enum class UnsignedKind(val arrayName: SimpleName) {
    UBYTE(SimpleName.identifier("UByteArray")),
    USHORT(SimpleName.identifier("UShortArray")),
    UINT(SimpleName.identifier("UIntArray")),
    ULONG(SimpleName.identifier("ULongArray"))
}

/** The types that Kotlin itself declares in the kotlin package. */
class BuiltIns {
    /**
     * "IntArray" resolves to kotlin.IntArray, since kotlinPackage is never the root.
     */
    fun primitiveArrayType(arrayName: SimpleName) = ResolvedType(kotlinPackage.child(arrayName))

    fun unsignedArrayType(kind: UnsignedKind) = ResolvedType(kotlinPackage.child(kind.arrayName))
}
