package app.reflect.signatures

object SignatureScope {
    /** The internal JVM name of the class [name] in java.util. */
    fun javaUtil(name: String) = "java/util/$name"
}
