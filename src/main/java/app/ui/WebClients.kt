package app.ui

import android.content.Intent
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.quatanix.presenter.WebViewActivity

/** Keeps web pages in the view; other schemes (tel:, mailto:, market:) go to the app that handles them. */
class WebViewClientImpl(private val activity: WebViewActivity) : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        val url = request.url
        if (url.scheme == "http" || url.scheme == "https") return false
        runCatching { activity.startActivity(Intent(Intent.ACTION_VIEW, url)) }
        return true
    }
}

/** Shows the page's title in the toolbar. */
class WebChromeClientImpl(private val activity: WebViewActivity) : WebChromeClient() {
    override fun onReceivedTitle(view: WebView, title: String?) {
        activity.supportActionBar?.title = title
    }
}
