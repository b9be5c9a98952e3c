/*
 * Shows the bundled terms of service HTML in a WebView under a toolbar, and the toolbar's
 * navigation button finishes the screen. onInitValues clears isInitSDK, which turns off
 * AppActivity's ad SDK calls for every check that runs after it.
 */
package com.fennolor.draw.finger.spinner

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import android.webkit.WebView

class TermActivity : AppActivity() {
    override fun onInitValues(savedInstanceState: Bundle?) {
        super.onInitValues(savedInstanceState)
        isInitSDK = false
    }

    override fun onInitView() {
        setContentView(R.layout.private_cypolicy_activity_layout)

        val webView = findViewById<WebView>(R.id.webView)
        webView.loadUrl("file:///android_asset/policy_html/termsofservice.html")
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setTitle(R.string.index_menu_left_terms)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
    }

    override fun onLoadData() {

    }
}
