/*
 * Shows a URL from the "URL" intent extra in a full-screen WebView under a toolbar with an up
 * button that closes the activity. onCreate binds the views by hand and throws if the toolbar or
 * WebView is missing, then loads the URL and subscribes a WebViewConfigAction to theme changes.
 * Back steps through WebView history before closing, and WebView state is saved and restored with
 * the activity's bundle.
 */
package com.quatanix.presenter

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.viewbinding.ViewBindings
import app.layout.ViewBindingHolder
import app.ui.LiveDataObserver
import app.ui.ViewModelInitializer
import app.ui.WebChromeClientImpl
import app.ui.WebViewClientImpl
import app.status.AppCardModel as AppViewModel
import app.web.WebViewConfigAction
import com.andromedavpn.pro.R

class WebViewActivity : AppCompatActivity() {
    /**
     * Built on first access with ViewModelInitializer index 5 and cast to AppViewModel.
     */
    val appViewModel by lazy { ViewModelInitializer(this, 5).invoke() as AppViewModel }
    var binding: ViewBindingHolder? = null


    public override fun finish() {
        super.finish()
        // Applies the slide animation on every finish, including the toolbar's up button and Back
        // on an empty history.
        overridePendingTransition(R.anim.slide_out_left, R.anim.slide_in_right)
    }

    public override fun onBackPressed() {
        if ((binding?.webView as WebView?)?.canGoBack() == true) {
            (binding?.webView as WebView?)?.goBack()
        } else {
            super.onBackPressed()
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated without a parent, so the root must be a LinearLayout for the cast below to
        // succeed.
        val root = layoutInflater.inflate(R.layout.activity_web_view, null, false)
        // Tracks the ID being looked up so the exception at the end names whichever view was
        // missing: the toolbar first, then the WebView.
        var missingId = R.id.toolbar
        val toolbar = ViewBindings.findChildViewById<Toolbar>(root, R.id.toolbar)
        if (toolbar != null) {
            missingId = R.id.webview
            val webview = ViewBindings.findChildViewById<WebView>(root, R.id.webview)
            if (webview != null) {
                val holder = ViewBindingHolder(root as LinearLayout, toolbar, webview, 3)
                this.binding = holder
                setContentView(holder.root as LinearLayout)

                setSupportActionBar(this.binding?.toolbar as Toolbar?)
                supportActionBar?.setDisplayHomeAsUpEnabled(true)
                supportActionBar?.setHomeButtonEnabled(true)
                (this.binding?.toolbar as Toolbar?)?.setNavigationOnClickListener(View.OnClickListener { view: View? -> this@WebViewActivity.finish() })

                // A null or empty URL loads nothing; the value is still passed to
                // WebViewConfigAction along with the saved state.
                val url = intent.getStringExtra("URL")

                if (url != null) {
                    if (!url.isEmpty()) {
                        (this.binding?.webView as WebView?)?.loadUrl(url)
                    }
                }

                // The observer runs when the theme config changes, and right away if it already
                // holds a value.
                appViewModel.themeConfig.observe(this, LiveDataObserver(2, WebViewConfigAction(1, this, savedInstanceState, url)))
                (this.binding?.webView as WebView?)?.settings?.javaScriptEnabled = true
                (this.binding?.webView as WebView?)?.settings?.domStorageEnabled = true
                (this.binding?.webView as WebView?)?.settings?.saveFormData = true
                (this.binding?.webView as WebView?)?.webViewClient = WebViewClientImpl(this)
                (this.binding?.webView as WebView?)?.webChromeClient = WebChromeClientImpl(this)
                // Returning here skips the throw below, which is reached only when a required view
                // is missing.
                return
            }
        }
        throw NullPointerException(
            "Missing required view with ID: " + root.resources.getResourceName(missingId)
        )
    }

    /**
     * The WebView is destroyed before super.onDestroy, while the activity is still being torn
     * down.
     */
    public override fun onDestroy() {
        (binding?.webView as WebView?)?.destroy()
        super.onDestroy()
    }

    /**
     * Restores the page history saved by onSaveInstanceState into the existing WebView after
     * recreation.
     */
    public override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        (binding?.webView as WebView?)?.restoreState(savedInstanceState)
    }

    public override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        (binding?.webView as WebView?)?.saveState(outState)
    }

    companion object {
        const val DEFAULT_FLAGS = 0
    }
}
