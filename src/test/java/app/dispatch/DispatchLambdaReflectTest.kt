/*
 * Unit tests of DispatchLambda, each built from a number and one target and then called with a
 * single argument. Each test fixes what one number does against small nested fixtures:
 * annotations, enum methods, Object overrides and type parameters. The cases cover a FileStore's
 * end, method filters, nearest-package settings, annotations by member signature, type-parameter
 * index and array types.
 */
package app.dispatch

import app.reflect.binary.AnnotationLoader
import app.reflect.binary.AnnotationStorage
import app.reflect.binary.LoadedAnnotation
import app.reflect.binary.MemberSignature
import app.reflect.builtins.PrimitiveKind
import app.reflect.builtins.UnsignedKind
import app.reflect.context.ResolverContext
import app.reflect.descriptors.ModuleDeclaration
import app.reflect.enhancement.TypeQualifiers
import app.reflect.java.ReflectClass
import app.reflect.java.ReflectMethod
import app.reflect.java.ReflectTypeParameter
import app.reflect.lazy.TypeParameterResolver
import app.reflect.lazyjava.ClassScopeIndex
import app.reflect.lazyjava.LazyTypeParameter
import app.reflect.load.FqNameSettings
import app.reflect.names.ClassId
import app.reflect.names.QualifiedName
import app.reflect.names.SimpleName
import app.reflect.runtime.ReflectBinaryClass
import app.reflect.types.ResolvedType
import java.io.IOException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class DispatchLambdaReflectTest {
    @get:Rule
    val folder = TemporaryFolder()

    annotation class Tag(val value: String)

    annotation class NonNullApi

    /**
     * Annotations sit on the constructor, a constructor parameter, the field, the method and its
     * first parameter, so each signature form can be looked up; the second run parameter has none.
     */
    class Tagged @Tag("new") constructor(@Tag("size") size: Int) {
        @field:Tag("field")
        @JvmField
        var count = size

        @Tag("run")
        fun run(@Tag("times") times: Int, name: String): Long = times.toLong()
    }

    enum class Mode { ON; fun label() = name.lowercase() }

    class Parser { fun valueOf(text: String) = text }

    interface Named { fun equals(other: String): Boolean; fun hashCode(seed: Int): Int }

    class Box { override fun toString() = "box"; override fun equals(other: Any?) = false; override fun hashCode() = 0 }

    @NonNullApi
    class Holder<K, V>

    @Test
    fun storeEndingWithoutErrorReleasesItsFile() {
        val file = folder.newFile("settings.pb")
        val store = FileStore(file)
        /**
         * Only one live FileStore may use a file, so a second one throws until the first ends.
         */
        assertThrows(IllegalStateException::class.java) { FileStore(file) }
        /**
         * Ending with null clears the state and removes the path from activeFiles, so a new store
         * on the same file succeeds.
         */
        DispatchLambda(0, store)(null)
        assertNull(store.state.value)
        assertFalse(file.absolutePath in FileStore.activeFiles)
        FileStore(file)
    }

    @Test
    fun storeEndingWithErrorPublishesItAndReleasesItsFile() {
        val file = folder.newFile("settings.pb")
        val store = FileStore(file)
        val error = IOException("disk full")
        DispatchLambda(0, store)(error)
        assertSame(error, (store.state.value as FailedState).error)
        FileStore(file)
    }

    @Test
    fun methodFiltersDropGeneratedAndObjectMethods() {
        fun kept16(klass: Class<*>) =
            klass.declaredMethods.filter { DispatchLambda(16, ReflectClass(klass))(it) as Boolean }.map { it.name }.sorted()
        // Number 16 keeps only getEntries and label for the enum, so values and valueOf are
        // dropped, while Parser's plain valueOf is kept.
        assertEquals(listOf("getEntries", "label"), kept16(Mode::class.java))
        assertEquals(listOf("valueOf"), kept16(Parser::class.java))

        // The index excludes annotationType, so Annotation's methods all drop out, while Named's
        // overloads and Box's overrides are kept.
        val index = ClassScopeIndex { it.name().asString() != "annotationType" }
        fun kept21(klass: Class<*>) = klass.declaredMethods.map(::ReflectMethod)
            .filter { DispatchLambda(21, index)(it) as Boolean }.map { it.name().asString() }.sorted()
        assertEquals(emptyList<String>(), kept21(Annotation::class.java))
        assertEquals(listOf("equals", "hashCode"), kept21(Named::class.java))
        assertEquals(listOf("equals", "hashCode", "toString"), kept21(Box::class.java))
    }

    @Test
    fun closestPackageSettingWins() {
        // A name takes its own entry or else its direct parent's: a.b.c gets a.b's value, but
        // a.b.c.d, two levels below, gets null, as does the root.
        val closest = DispatchLambda(18, FqNameSettings(mapOf(QualifiedName("a") to "A", QualifiedName("a.b") to "AB")))
        assertEquals("AB", closest(QualifiedName("a.b")))
        assertEquals("AB", closest(QualifiedName("a.b.c")))
        assertEquals("A", closest(QualifiedName("a")))
        assertNull(closest(QualifiedName("a.b.c.d")))
        assertNull(closest(QualifiedName.ROOT))
    }

    @Test
    fun annotationsAreStoredByMemberSignature() {
        val storage = DispatchLambda(25, AnnotationLoader())(ReflectBinaryClass(Tagged::class.java)) as AnnotationStorage
        // Keys are JVM descriptors: name plus descriptor for methods and <init>, @n for the n-th
        // parameter and name#type for fields. The class id keeps the nested name as one dotted
        // relative name.
        fun tags(signature: String) = storage.memberAnnotations[MemberSignature(signature)]
            ?.map { (it as LoadedAnnotation).arguments[SimpleName.identifier("value")] }
        assertEquals(listOf("run"), tags("run(ILjava/lang/String;)J"))
        assertEquals(listOf("times"), tags("run(ILjava/lang/String;)J@0"))
        assertNull(tags("run(ILjava/lang/String;)J@1"))
        assertEquals(listOf("new"), tags("<init>(I)V"))
        assertEquals(listOf("size"), tags("<init>(I)V@0"))
        assertEquals(listOf("field"), tags("count#I"))
        val loaded = storage.memberAnnotations.getValue(MemberSignature("count#I")).single() as LoadedAnnotation
        assertEquals(ClassId(QualifiedName("app.dispatch"), QualifiedName("DispatchLambdaReflectTest.Tag")), loaded.classId)
    }

    @Test
    fun typeParameterIsPlacedAfterEnclosingOnes() {
        val resolver = TypeParameterResolver(ResolverContext("components", null, null), ReflectClass(Holder::class.java), 1)
        val resolve = DispatchLambda(20, resolver)
        // Holder's second parameter gets index 2, its position 1 plus the resolver's offset of 1.
        // A parameter of another class gives null.
        val value = resolve(ReflectTypeParameter(Holder::class.java.typeParameters[1])) as LazyTypeParameter
        assertEquals(2, value.index)
        assertSame(resolver, value.context.typeParameterResolver)
        assertEquals("components", value.context.components)
        assertEquals(TypeQualifiers(notNull = true), value.context.defaultQualifiers)
        assertNull(resolve(ReflectTypeParameter(List::class.java.typeParameters[0])))
    }

    @Test
    fun arrayTypesComeFromTheModule() {
        val module = ModuleDeclaration()
        // Primitive and unsigned kinds give their array types, and a type passed in is returned as
        // the same instance.
        assertEquals(ResolvedType(QualifiedName("kotlin.IntArray")), DispatchLambda(15, PrimitiveKind.INT)(module))
        assertEquals(ResolvedType(QualifiedName("kotlin.UByteArray")), DispatchLambda(27, UnsignedKind.UBYTE)(module))
        val given = ResolvedType(QualifiedName("kotlin.Array"))
        assertSame(given, DispatchLambda(28, given)(module))
    }
}
