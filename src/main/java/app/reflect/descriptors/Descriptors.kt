package app.reflect.descriptors

import app.reflect.builtins.BuiltIns
import app.reflect.names.QualifiedName
import app.reflect.names.SimpleName

enum class MemberKind { DECLARATION, FAKE_OVERRIDE, DELEGATION, SYNTHESIZED }

/** A function or property of a class. */
interface CallableMember {
    fun kind(): MemberKind

    fun containingDeclaration(): Any

    fun valueParameters(): List<Any>
}

/** A class in [packageName], nested in [outer] when that is set. */
class ClassDeclaration(val packageName: QualifiedName, val name: SimpleName, val outer: ClassDeclaration? = null)

/** A compiled module and the built-in types it sees. */
class ModuleDeclaration(private val builtIns: BuiltIns = BuiltIns()) {
    fun builtIns() = builtIns
}
