/*
 * Hosts the app's five-tab home screen and its top-level actions. onCreate builds a
 * FragmentTabHost from three parallel arrays of fragment classes, icons and labels. It wires the
 * release and flow buttons and shows an order-change dialog when the activity is started with the
 * fromJPush extra. It then fetches the count of incomplete orders to toggle a badge, and sends the
 * user to login when the server rejects the token. The "user" SharedPreferences file is shared
 * state: token, user_type and certif are read from it and count is written to it, and Back must be
 * pressed twice within two seconds to exit.
 */
package com.norsator.phone.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.norsator.phone.App;
import com.norsator.phone.beans.OrderNumber;
import com.norsator.phone.constance.UrlConstance;
import com.norsator.phone.fragments.KnowFragment;
import com.norsator.phone.fragments.LookingFragment;
import com.norsator.phone.fragments.PublishFragment;
import com.norsator.phone.fragments.ServiceFragment;
import com.norsator.phone.fragments.UserFragment;
import com.norsator.phone.utils.DialogUtils;
import com.norsator.phone.utils.FitBar;
import com.norsator.phone.utils.wheel.MyToast;
import com.hyphenate.chat.EMClient;
import com.morphodata.norsator.R;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MainTabActivity extends FragmentActivity {

    private LayoutInflater layoutInflater;
    private FragmentTabHost mTabHost;
    private ImageView img_release,img_flow;
    /**
     * Order badge, visible only while the stored incomplete-order count is not "0".
     */
    private RelativeLayout rel_orders;

    //定义数组来存放Fragment界面
    @SuppressWarnings("rawtypes")
    private Class fragmentArray[] = {LookingFragment.class, KnowFragment.class, PublishFragment.class, ServiceFragment.class, UserFragment.class};

    //定义数组来存放按钮图片
    private int mImageViewArray[] = {R.drawable.tab_search_btn, R.drawable.tab_know_btn, R.drawable.tab_publish_btn, R.drawable.tab_service_btn, R.drawable.tab_me_btn};

    //Tab选项卡的文字
    private String mTextviewArray[] = {"找", "知道", "发布", "服务", "我"};

    private MyToast toast;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        //把MainTabActivity添加到栈中
        App.getInstance().addActivity(this);

        // Must run before setContentView, because requesting a window feature after content is set
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        FitBar.StatusBarLightMode(this);
        // initView must come first because the request callback in initOrderNumber touches
        // rel_orders, which initView looks up.
        initView();
        initOrderNumber();

    }

    /**
     * 初始化组件
     */
    private void initView() {
        //实例化布局对象
        layoutInflater = LayoutInflater.from(this);
        img_release = (ImageView) findViewById(R.id.img_release_main);
        img_flow = (ImageView) findViewById(R.id.img_flow);
        rel_orders = (RelativeLayout) findViewById(R.id.rel_orders);

        //实例化TabHost对象，得到TabHost
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup has to be called before any addTab, and R.id.realtabcontent is the container the
        // selected fragment is placed in.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

        //去掉分割线
        mTabHost.getTabWidget().setDividerDrawable(null);

        //得到fragment的个数
        int count = fragmentArray.length;

        // The loop length comes only from fragmentArray, so mImageViewArray and mTextviewArray
        // need at least as many entries at matching positions. For example, index 2 pairs
        // PublishFragment with tab_publish_btn and "发布". Each label also serves as its tab's tag.
        for (int i = 0; i < count; i++) {
            //为每一个Tab按钮设置图标、文字和内容
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTextviewArray[i]).setIndicator(getTabItemView(i));
            //将Tab按钮添加进Tab选项卡中
            mTabHost.addTab(tabSpec, fragmentArray[i], null);

        }


        img_release.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Routing depends on user_type and certif. Type "0" with certif "Y" opens
                // ReleaseGoods2Activity, and type "1" with "Y" opens CanTakeActivity. Either type
                // with "N" opens IdentifyDetailsActivity, and any other certif, including the ""
                // default, shows the wait-for-review toast. A missing user_type reads as "-1" and
                // matches neither branch, so the click does nothing.
                if (getSharedPreferences("user", MODE_PRIVATE).getString("user_type", "-1").equals("0")) {
                    if (getSharedPreferences("user", MODE_PRIVATE).getString("certif", "").equals("Y")) {
                        Intent intent = new Intent(MainTabActivity.this, ReleaseGoods2Activity.class);
                        startActivity(intent);
                    } else if (getSharedPreferences("user", MODE_PRIVATE).getString("certif", "").equals("N")) {
                        Intent intent = new Intent(MainTabActivity.this, IdentifyDetailsActivity.class);
                        startActivity(intent);
                    } else {
                        Toast.makeText(MainTabActivity.this, "请等待审核通过", Toast.LENGTH_SHORT).show();
                    }

                } else if (getSharedPreferences("user", MODE_PRIVATE).getString("user_type", "-1").equals("1")) {
                    if (getSharedPreferences("user", MODE_PRIVATE).getString("certif", "").equals("Y")) {
                        Intent intent = new Intent(MainTabActivity.this, CanTakeActivity.class);
                        startActivity(intent);
                    } else if (getSharedPreferences("user", MODE_PRIVATE).getString("certif", "").equals("N")) {
                        Intent intent = new Intent(MainTabActivity.this, IdentifyDetailsActivity.class);
                        startActivity(intent);
                    } else {
                        Toast.makeText(MainTabActivity.this, "请等待审核通过", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });


        img_flow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Unlike the FAIL_AUTH path in initOrderNumber, this login request also sets the
                // change extra.
                Intent intent = new Intent(MainTabActivity.this, LoginActivity.class);
                intent.putExtra("change", true);
                intent.putExtra("relogin", true);
                startActivity(intent);

            }
        });

        // A missing extra defaults to false, so the dialog appears only when a launcher explicitly
        // sets fromJPush to true.
        if (getIntent().getBooleanExtra("fromJPush", false)) {
            AlertDialog.Builder builer = new AlertDialog.Builder(this);
            builer.setTitle("您的订单状态改变了");

            // The listener is empty, but the dialog still closes because AlertDialog buttons
            // dismiss it by default.
            builer.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });

            builer.setNegativeButton("查看", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    Intent intent = new Intent(MainTabActivity.this, HistoryOrderActivity.class);
                    startActivity(intent);
                }
            });

            AlertDialog dialog = builer.create();
            dialog.show();
        }

    }


    /**
     * 初始化红点
     */
    private void initOrderNumber() {
        RequestParams params = new RequestParams(UrlConstance.INCOMPLETE);
        // 60000 ms, i.e. a 60-second connect timeout.
        params.setConnectTimeout(60000);
        // An absent token is sent as an empty string, and the server's reply code decides what
        // follows.
        params.addBodyParameter("token", getSharedPreferences("user", MODE_PRIVATE).getString("token", ""));
        params.addBodyParameter("v", "1.0");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                OrderNumber bean = JSON.parseObject(result, OrderNumber.class);
                // The code field picks one of three outcomes: SUCCESS updates the badge, FAIL_AUTH
                // forces a fresh login, and anything else shows a busy toast.
                if (bean.getCode().equals("SUCCESS")) {

                    SharedPreferences mSharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    editor.putString("count", bean.getData().getCount());
                    // commit writes synchronously, so the read just below already sees the new
                    // count.
                    editor.commit();



                    // Any stored value other than "0" shows the badge, e.g. "3" shows it and "0"
                    // hides it.
                    if (!getSharedPreferences("user", MODE_PRIVATE).getString("count", "").equals("0")) {
                        rel_orders.setVisibility(View.VISIBLE);
                    } else {
                        rel_orders.setVisibility(View.GONE);
                    }
                } else if (bean.getCode().equals("FAIL_AUTH")) {

                    // Logs out of the Hyphenate chat client before reopening login, so the chat
                    // session ends along with the rejected token.
                    EMClient.getInstance().logout(false);
                    Intent intent = new Intent(MainTabActivity.this, LoginActivity.class);
                    intent.putExtra("relogin", true);
                    startActivity(intent);

                } else {
                    Toast.makeText(MainTabActivity.this, "系统繁忙", Toast.LENGTH_SHORT).show();
                }

                // Runs after each of the three code branches, closing any progress dialog held by
                // DialogUtils.
                DialogUtils.dismissDialog();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Transport failures only show a toast and leave the badge's visibility unchanged.
                Toast.makeText(MainTabActivity.this, "网络出错", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });


    }

    /**
     * 给Tab按钮设置图标和文字
     */
    private View getTabItemView(int index) {
        // Uses the inflater set at the start of initView. Inflating with a null parent returns the
        // item's root view unattached, ready for setIndicator to take as the tab's custom
        // indicator.
        View view = layoutInflater.inflate(R.layout.tab_item_view, null);

        ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
        imageView.setImageResource(mImageViewArray[index]);

        TextView textView = (TextView) view.findViewById(R.id.textview);
        textView.setText(mTextviewArray[index]);

        return view;
    }

    /**
     * Time of the last Back press that showed the exit hint. It starts at 0, so the first press
     * always shows the hint.
     */
    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handle = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)  // response to Back key
        {
            // A press more than 2000 ms after the last hint shows the hint again and restarts the
            // window. For example, with a hint at 10000 ms, a press at 11500 ms gives 1500 and
            // exits, while a press at 12500 ms gives 2500 and only shows the hint.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                // finish ends this screen, then App.exit runs on the app-wide list that onCreate
                // added this activity to.
                App.getInstance().exit();
            }
        } else {
            // Other keys, and Back events that are not ACTION_DOWN, get the default handling. Back
            // key-down always returns true, so the system does not also close the activity.
            handle = super.onKeyDown(keyCode, event);
        }

        return handle;
    }

}
