package app.reflect.binary

import app.reflect.membersig.MemberSignatures
import app.reflect.names.ClassId
import app.reflect.names.QualifiedName
import app.reflect.names.SimpleName
import app.reflect.runtime.ReflectAnnotationSource

/** A compiled class whose members can be read. */
interface BinaryClass

/** A member by name and JVM descriptor: "f(I)V" for methods, "x#I" for fields, "f(I)V@0" for a parameter. */
data class MemberSignature(val signature: String)

/** Receives an annotation's arguments, then [visitEnd]. */
interface ArgVisitor {
    fun visit(name: SimpleName, value: Any?)

    fun visitEnd()
}

/** An annotation with its arguments by name. */
data class LoadedAnnotation(val classId: ClassId, val arguments: Map<SimpleName, Any?>)

/** Loads annotations, skipping those in [skipped]: by default the ones that only describe the class file. */
class AnnotationLoader(private val skipped: Set<ClassId> = SPECIAL_ANNOTATIONS) {

    /** A visitor that adds the annotation to [result] once its arguments are read, or null for a skipped one. */
    fun loadAnnotation(classId: ClassId, source: ReflectAnnotationSource, result: MutableList<Any>): ArgVisitor? {
        if (classId in skipped) return null
        val arguments = LinkedHashMap<SimpleName, Any?>()
        return object : ArgVisitor {
            override fun visit(name: SimpleName, value: Any?) {
                arguments[name] = value
            }

            override fun visitEnd() {
                result.add(LoadedAnnotation(classId, arguments))
            }
        }
    }

    companion object {
        private fun id(packageName: String, name: String) = ClassId(QualifiedName(packageName), QualifiedName(name))

        val SPECIAL_ANNOTATIONS = setOf(
            id("kotlin", "Metadata"), id("java.lang.annotation", "Target"),
            id("java.lang.annotation", "Retention"), id("java.lang.annotation", "Documented")
        )
    }
}

/** A class's member annotations, property constants and annotation parameter defaults, by member signature. */
class AnnotationStorage(
    val memberAnnotations: Map<MemberSignature, List<Any>>,
    val propertyConstants: Map<MemberSignature, Any>,
    val annotationParametersDefaultValues: Map<MemberSignature, Any>
)

/** Collects member annotations into [memberAnnotations] (fields included) by signature. */
class MemberVisitor(
    val loader: AnnotationLoader,
    private val memberAnnotations: MutableMap<MemberSignature, MutableList<Any>>,
    val constants: MutableMap<MemberSignature, Any>
) {
    val fieldAnnotations: MutableMap<MemberSignature, MutableList<Any>> get() = memberAnnotations

    fun visitMethod(name: SimpleName, desc: String) = MethodVisitor(MemberSignatures.fromMethod(name.asString(), desc))

    inner class MethodVisitor(private val signature: MemberSignature) {
        private val annotations = ArrayList<Any>()
        private val parameterAnnotations = HashMap<Int, MutableList<Any>>()

        fun visitAnnotation(classId: ClassId, source: ReflectAnnotationSource) =
            loader.loadAnnotation(classId, source, annotations)

        fun visitParameterAnnotation(index: Int, classId: ClassId, source: ReflectAnnotationSource) =
            loader.loadAnnotation(classId, source, parameterAnnotations.getOrPut(index) { ArrayList() })

        fun visitEnd() {
            if (annotations.isNotEmpty()) memberAnnotations[signature] = annotations
            for ((index, loaded) in parameterAnnotations) {
                if (loaded.isNotEmpty()) memberAnnotations[MemberSignatures.fromParameter(signature, index)] = loaded
            }
        }
    }
}
