package app.messaging

import android.util.Log
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

/** Notes the result of the first run's messaging-token deletion. */
class TokenDeleteListener : OnCompleteListener<Void> {
    override fun onComplete(task: Task<Void>) {
        if (task.isSuccessful) Log.i(TAG, "messaging token deleted")
        else Log.w(TAG, "messaging token not deleted", task.exception)
    }

    private companion object {
        const val TAG = "TokenDeleteListener"
    }
}
