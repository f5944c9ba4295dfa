/*
 * Shows the user registration web page in a WebView and reacts when the page navigates to the
 * success address. Reaching that address opens a dialog that can't be cancelled, and its OK button
 * moves on to User_Registration_new.
 */
package fes.org.in.det_Meghalaya.CostEstimation;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import fes.org.in.agri_mis.R;
import fes.org.in.det_Meghalaya.Map.User_Registration_new;

public class RegistrationActivity extends AppCompatActivity {
    public WebView webView;




    /**
     * The dialog is built from the shared dialog_box layout with the OK image and msg. Only its
     * button closes it.
     */
    public void showSuccessDialog(String msg) {
        final Dialog dialog = new Dialog(RegistrationActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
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
                // The next registration screen is started before the dialog is dismissed; this
                // activity stays on the back stack.
                Intent i = new Intent(RegistrationActivity.this, User_Registration_new.class);
                startActivity(i);
                dialog.dismiss();


            }
        });


        dialog.show();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.registration);



        webView = findViewById(R.id.webview);

        // The page address is fixed, unlike the farmer form, which appends a stored id.
        webView.loadUrl("https://survey.example/user/register");
        webView.clearCache(true);
        webView.clearHistory();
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
                // This is an exact match on the success address. The dialog opens each time that
                // page starts loading.
                if (url.equals("https://survey.example/success")) {
                    showSuccessDialog("Registered successfully");
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Links are only logged. Returning the default lets the WebView load them itself.
                System.out.println("when you click on any interlink on webview that time you got url :-" + url);
                return super.shouldOverrideUrlLoading(view, url);
            }
        });


    }
}
