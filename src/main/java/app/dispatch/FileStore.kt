package app.dispatch

import java.io.File

/** A store kept in one file; only one store at a time may use a file, until it is released. */
class FileStore(private val file: File) {
    @JvmField
    val state = StoreState()

    init {
        synchronized(activeFilesLock) {
            check(activeFiles.add(file.absolutePath)) { "The file ${file.absolutePath} is already in use" }
        }
    }

    fun file(): File = file

    companion object {
        @JvmField
        val activeFiles = mutableSetOf<String>()

        @JvmField
        val activeFilesLock = Any()
    }
}

/** The latest state a store published. */
class StoreState {
    @Volatile
    var value: Any? = null
        private set

    fun publish(value: Any?) {
        this.value = value
    }
}

/** The final state of a store that ended with [error]. */
class FailedState(@JvmField val error: Throwable)
