/*
 * Gets the app data repository from Koin and writes its current data to a temp file, together with
 * an empty users object, so that /check answers 404 for any name. It points the repository at a
 * DataServer serving those files, then launches MainActivity and lets background work settle. The
 * visible texts are printed depth-first, and in NATIVE graphics mode the decor view is rendered at
 * 1080×1920.
 */
package start

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.data.AppDataRepository
import com.quatanix.presenter.MainActivity
import dataserver.DataServer
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (README): launches the app in Robolectric with the stand-in data server on
 * 127.0.0.1, prints the texts its main screen shows and, where NATIVE graphics loads, saves a
 * screenshot to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val repository = GlobalContext.get().get<AppDataRepository>()
        // The served data is exactly what the repository already holds, so the screen shows the
        // same content as it would offline.
        val data = File.createTempFile("app_data", ".json").apply { writeText(repository.data.toString()); deleteOnExit() }
        val users = File.createTempFile("users", ".json").apply { writeText("{}"); deleteOnExit() }
        // use stops the HTTP server after the screen has been read, even when a step throws.
        DataServer(data, users).use { server ->
            repository.setServerUrl(server.url)
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            // Twenty rounds of draining the main looper and sleeping 50 ms, about one second. This
            // lets network replies come back on other threads and then be handled on the main
            // thread.
            repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }
            val root = activity.window.decorView
            println("== main screen")
            texts(root).forEach { println(it) }
            if (GraphicsMode.Mode.NATIVE.name == System.getProperty("robolectric.graphicsMode")) {
                // Measuring and laying out with exact sizes gives the view tree its frame. Without
                // these steps, draw would paint a view of zero size.
                root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
                root.layout(0, 0, 1080, 1920)
                val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
                root.draw(Canvas(bitmap))
                File("target/main-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("== screenshot: target/main-screen.png")
            }
        }
    }

    /**
     * isShown is false for a view under any hidden ancestor, so hidden subtrees contribute
     * nothing. Blank texts are dropped, and children are visited in index order.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
