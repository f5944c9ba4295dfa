/*
 * Hosts the farmer registration web form in a WebView and watches which pages it opens. The form
 * address is built from the registration id that FesDataHelper stores for the app. A page that
 * starts loading the fixed success address opens a success dialog. Its OK button opens
 * MainMapActivity. A download started by the page is handed to the system DownloadManager, which
 * saves it in the public Downloads folder, and the view then loads the success address. So a
 * completed download also ends with the same dialog.
 */
package fes.org.in.det_Meghalaya.CostEstimation;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.registration.FesDataHelper;

import fes.org.in.agri_mis.R;
import fes.org.in.det_Meghalaya.Map.MainMapActivity;

public class FarmerRegistrationActivity extends AppCompatActivity {


    /**
     * Set in onCreate. The download listener reuses it to load the success page once a download is
     * queued.
     */
    public WebView webView;


    /**
     * Builds the dialog from R.layout.dialog_box, with the OK image and msg as its text.
     * onPageStarted calls it, so it can appear again each time the success address starts loading.
     */
    public void showSuccessDialog(String msg) {
        final Dialog dialog = new Dialog(FarmerRegistrationActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back and outside taps do not close the dialog, so its button is the only way out.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_box);
        ImageView im_dialog = dialog.findViewById(R.id.a);
        im_dialog.setImageResource(R.drawable.ic_ok);


        TextView txt_dialog = dialog.findViewById(R.id.text_dialog);
        txt_dialog.setText(msg);
        Button btn_ok = dialog.findViewById(R.id.btn_dialog);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map screen is started first, then the dialog is dismissed; this activity
                // itself is not finished here.
                Intent i = new Intent(FarmerRegistrationActivity.this, MainMapActivity.class);
                startActivity(i);
                dialog.dismiss();


            }
        });


        dialog.show();
    }


    @Override
    public void onBackPressed() {
        // The default back handling runs first, then the map screen is opened on top, so going
        // back always lands on MainMapActivity.
        super.onBackPressed();
        startActivity(new Intent(FarmerRegistrationActivity.this, MainMapActivity.class));

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.registration);

        webView = findViewById(R.id.webview);
        // The stored value must be a decimal integer string, or Integer.parseInt throws
        // NumberFormatException and onCreate fails.
        int registrationId = Integer.parseInt(FesDataHelper.getRegistrationInt(getApplicationContext(), "id"));
        webView.loadUrl("https://survey.example/farmer/new-farmer/" + registrationId);
        webView.clearCache(true);
        webView.clearHistory();
        // JavaScript is switched on after loadUrl has been called. The form page can also open
        // windows by script.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d("WebView", "your current url when webpage loading.. finish" + url);
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                System.out.println(url);
                // This is an exact string match, so the same address with a query string or a
                // trailing slash does not trigger the dialog.
                if (url.equals("https://survey.example/success")) {
                    showSuccessDialog("Farmer registered successfully");
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                System.out.println("when you click on any interlink on webview that time you got url :-" + url);
                // The base WebViewClient returns false, so links keep loading inside this WebView
                // rather than in another app.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {

                // The request is built from the page's own URL and mime type, and it carries the
                // session cookies and user agent. A download that needs the form's login can then
                // succeed outside the WebView.
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                request.setMimeType(mimeType);//------------------------COMPLETE COOKIE SUPPORT FOR DOWNLOAD FOR AUTHENTICATED WEBSITE -----------------------------
                request.addRequestHeader("cookie", CookieManager.getInstance().getCookie(url));
                request.addRequestHeader("User-Agent", userAgent);
                request.setDescription("Downloading file...");
                // guessFileName gets the same three inputs here and below, so the notification
                // title matches the saved file name.
                request.setTitle(URLUtil.guessFileName(url, contentDisposition, mimeType));
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED); //Notify client once download is completed!
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, contentDisposition, mimeType));
                DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                dm.enqueue(request);
                Toast.makeText(getApplicationContext(), "Downloading File", Toast.LENGTH_LONG).show();
                // Loading the success address fires onPageStarted, which shows the success dialog
                // once the file is queued.
                webView.loadUrl("https://survey.example/success");
            }
        });

    }
}
