package app.layout

/** The web page screen's views, as WebViewActivity looks them up from activity_web_view. */
class ViewBindingHolder(
    val root: Any?,
    val toolbar: Any?,
    val webView: Any?,
    val kind: Int,
)
