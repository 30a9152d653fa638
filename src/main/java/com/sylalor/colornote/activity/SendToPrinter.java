/*
 * Prints a note shared to this activity. It takes the pending share named by the SHARE_ID extra
 * and lays it out as a small HTML page in an off-screen WebView. Once that page has loaded, it
 * starts the platform print job and finishes.
 */
package com.sylalor.colornote.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.print.PrintManager;
import android.text.Html;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import app.sharing.ShareHelper;
import app.sharing.ShareHelper.PendingShare;

/**
 * Share target that prints the shared note through the platform print framework.
 */
public class SendToPrinter extends AppCompatActivity {
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing extra gives 0; if no pending share exists for the id, the activity closes
        // without printing.
        long id = intent.getLongExtra("SHARE_ID", 0);
        final PendingShare share = ShareHelper.takePending(id);
        if (share == null) {
            finish();
            return;
        }
        final String title = share.subject == null ? "" : share.subject;
        webView = new WebView(this);
        // Printing waits for onPageFinished, because the print adapter is made from the loaded
        // page.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                print(title);
            }
        });
        // escapeHtml turns each newline into &#10;, and this replace makes those into <br> so line
        // breaks survive; for example "a<b\nc" becomes "a&lt;b<br>c".
        String body = Html.escapeHtml(share.text == null ? "" : share.text).replace("&#10;", "<br>");
        webView.loadDataWithBaseURL(null, "<html><body><h3>" + Html.escapeHtml(title) + "</h3>" + body
                + "</body></html>", "text/html", "UTF-8", null);
    }

    void print(String title) {
        PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
        if (printManager != null) {
            printManager.print(title, webView.createPrintDocumentAdapter(title), null);
        }
        // The activity finishes after handing the job to the print framework, or at once when no
        // PrintManager is available.
        finish();
    }
}
