/*
 * Shows a fixed about page. Once init runs, the activity registers itself with the App instance,
 * makes the back bar close the screen, and loads the address in UrlConstance.ABOUT into the
 * injected web view.
 */
package com.norsator.phone.activities;

import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.norsator.phone.App;
import com.norsator.phone.base.BaseActivity;
import com.norsator.phone.constance.UrlConstance;
import com.morphodata.norsator.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_about)
public class AboutActivity extends BaseActivity {

    @ViewInject(R.id.webView)
    private WebView webView;
    @ViewInject(R.id.rel_back)
    RelativeLayout rel_back;
    @Override
    public void init() {
        App.getInstance().addActivity(this);
        rel_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        getWeb();
    }

    /**
     * Hands the address straight to the web view; no client or settings are set on the view here.
     */
    private void getWeb() {
        webView.loadUrl(UrlConstance.ABOUT);
    }

}
