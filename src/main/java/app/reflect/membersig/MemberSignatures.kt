/*
 * Builds member signatures as strings: a field's name#descriptor, a method's name plus descriptor,
 * and a parameter's method-signature@index.
 */
package app.reflect.membersig

import app.reflect.binary.MemberSignature

object MemberSignatures {
    fun fromField(name: String, desc: String) = MemberSignature("$name#$desc")

    fun fromMethod(name: String, desc: String) = MemberSignature(name + desc)

    fun fromParameter(method: MemberSignature, index: Int) = MemberSignature("${method.signature}@$index")
}
