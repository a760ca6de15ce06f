package app.source

import androidx.lifecycle.LiveData

/** Anything with a loading flag. */
interface DataSource {
    fun liveData(): LiveData<Boolean>
}
