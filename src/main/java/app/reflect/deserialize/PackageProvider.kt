package app.reflect.deserialize

import app.reflect.names.QualifiedName

/** Gives a fragment for each of the [packages] it knows. */
class PackageProvider(val components: Any, private val packages: Set<QualifiedName>) {
    fun findPackage(fqName: QualifiedName) = if (fqName in packages) PackageFragment(fqName) else null
}

/** A package's declarations, usable once [initialize]d with the components that read them. */
class PackageFragment(val fqName: QualifiedName) {
    var components: Any? = null
        private set

    fun initialize(components: Any) {
        this.components = components
    }
}
