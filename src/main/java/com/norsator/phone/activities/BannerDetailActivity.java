/*
 * Shows a page chosen by the caller. The launching Intent supplies the header text in the "title"
 * extra and the address in the "site" extra. init puts the text in the header, registers with the
 * App instance, makes the back bar close the screen, then loads the address.
 */
package com.norsator.phone.activities;

import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsator.phone.App;
import com.norsator.phone.base.BaseActivity;
import com.morphodata.norsator.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_banner_detail)
public class BannerDetailActivity extends BaseActivity {

    @ViewInject(R.id.webView)
    private WebView webView;
    @ViewInject(R.id.rel_back)
    RelativeLayout rel_back;
    @ViewInject(R.id.tv_title)
    TextView tv_title;
    @Override
    public void init() {
        tv_title.setText(getIntent().getStringExtra("title"));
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
     * Reads the address from the Intent again rather than keeping it in a field, so every caller
     * must put the "site" extra.
     */
    private void getWeb() {
        webView.loadUrl(getIntent().getStringExtra("site"));
    }

}
