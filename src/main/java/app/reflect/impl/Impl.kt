/*
 * Plain holders for resolved callables: FunctionMember answers the CallableMember queries straight
 * from its constructor arguments, and each value parameter keeps its position and, through
 * VariableImpl, its resolved type.
 */
package app.reflect.impl

import app.reflect.descriptors.CallableMember
import app.reflect.descriptors.ClassDeclaration
import app.reflect.descriptors.MemberKind
import app.reflect.names.SimpleName
import app.reflect.types.ResolvedType

open class VariableImpl(val type: ResolvedType)

class ValueParameterImpl(val index: Int, type: ResolvedType) : VariableImpl(type)

class FunctionMember(
    private val owner: ClassDeclaration,
    val name: SimpleName,
    private val valueParameters: List<ValueParameterImpl>,
    val returnType: ResolvedType,
    private val kind: MemberKind = MemberKind.DECLARATION
) : CallableMember {
    /**
     * Reports MemberKind.DECLARATION unless another kind was passed in.
     */
    override fun kind() = kind

    override fun containingDeclaration() = owner

    override fun valueParameters() = valueParameters
}
