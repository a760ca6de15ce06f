package webview

import android.webkit.WebView
import app.status.AppCardModel
import app.status.ConfigListViewModel
import app.status.ConfigViewModel
import app.status.DeviceStatusViewModel
import app.status.ProfileModel

object BindingUpdater {

    /**
     * The main screen's web view shows the theme's support content (`APP_SUPPORT_BUTTON`: a page
     * address, or HTML), loaded again only when it changes; the models stay with the native views.
     */
    @JvmStatic
    fun bindWebView(
        webView: WebView, supportButton: String?, connection: DeviceStatusViewModel?, vpnInfo: ConfigViewModel?,
        card: AppCardModel?, labels: ConfigListViewModel?, support: ProfileModel?,
    ) {
        if (supportButton.isNullOrBlank() || webView.tag == supportButton) return
        webView.tag = supportButton
        if (supportButton.startsWith("http")) webView.loadUrl(supportButton)
        else webView.loadDataWithBaseURL(null, supportButton, "text/html", "utf-8", null)
    }
}
