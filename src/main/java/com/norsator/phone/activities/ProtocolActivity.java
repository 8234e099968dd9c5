/*
 * Shows the user agreement: the web view loads the page at UrlConstance.AGREEMENT when the screen
 * is set up, and the back row closes the screen.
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

@ContentView(R.layout.activity_protocol)
public class ProtocolActivity extends BaseActivity {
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

    private void getWeb(){
        // The page is loaded on every init, so it is requested again each time the screen opens.
        webView.loadUrl(UrlConstance.AGREEMENT);
    }

}
