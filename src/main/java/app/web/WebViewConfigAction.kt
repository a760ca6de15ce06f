package app.web

import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.widget.Toolbar
import app.config.ThemeConfig
import com.quatanix.presenter.WebViewActivity
import ui.ColorParser

/**
 * Applies the theme to the web page screen (toolbar colours) and, when the screen was opened with
 * no URL and no saved pages, loads the theme's page (`APP_WEB_VIEW`).
 */
class WebViewConfigAction(
    private val kind: Int,
    private val activity: WebViewActivity,
    private val savedState: Bundle?,
    private val url: String?,
) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        val theme = value as ThemeConfig? ?: return
        (activity.binding?.toolbar as Toolbar?)?.apply {
            setBackgroundColor(ColorParser.parseColor(theme.getColor("APP_CARD_COLOR").value as String?))
            setTitleTextColor(ColorParser.parseColor(theme.getColor("APP_TEXT_COLOR").value as String?))
        }
        val webView = activity.binding?.webView as WebView? ?: return
        val page = theme.getString("APP_WEB_VIEW").value as String?
        if (url.isNullOrEmpty() && savedState == null && webView.url == null && !page.isNullOrEmpty()) webView.loadUrl(page)
    }
}
