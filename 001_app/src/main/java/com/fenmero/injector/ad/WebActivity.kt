package com.fenmero.injector.ad

import ad.preload.AdTracer
import ad.trace.AdTraceContext
import android.app.Activity
import android.os.Bundle
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import app.ad.model.AdTracePayload

/**
 * The in-app landing page of an ad link: shows extra_url in a WebView and traces
 * ad_landing_result once, success when the page finished loading or failure/page_load_failed when
 * the main page could not load. extra_ad_trace (an AdTracePayload, may be absent) gives the trace.
 */
class WebActivity : Activity() {
    private var trace: AdTraceContext? = null
    private var landed = false

    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        trace = intent.getParcelableExtra<AdTracePayload>("extra_ad_trace")?.toAdPayload()
        val webView = WebView(this)
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) = landing("success", null)

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                if (request.isForMainFrame) landing("failure", "page_load_failed")
            }
        }
        setContentView(webView)
        webView.loadUrl(intent.getStringExtra("extra_url") ?: return finish())
    }

    private fun landing(result: String, reason: String?) {
        if (landed) return
        landed = true
        AdTracer.reportEvent(trace, "ad_landing_result", result, reason)
    }
}
