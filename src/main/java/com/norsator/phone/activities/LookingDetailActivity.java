/*
 * Shows one published listing, a cargo or a driver's route depending on the stored user_type, and
 * lets the viewer follow it, contact the publisher, share it and place an order from it. init
 * starts a location request; initView then binds views and sets carOwner, and initData requests
 * the matching detail, whose callback fills the page. The location listener fills the start_*
 * address and asks for the distance, while locationToAddress fills end_* from the route
 * destination. Pressing call sets toOrder, so the next onResume offers an order popup that posts
 * through submit.
 */
package com.norsator.phone.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.telephony.PhoneNumberUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.norsator.phone.App;
import com.norsator.phone.adapter.HorizontalScrollViewAdapter;
import com.norsator.phone.adapter.ListViewAdapter;
import com.norsator.phone.base.BaseActivity;
import com.norsator.phone.beans.BasicBean;
import com.norsator.phone.beans.CarLic;
import com.norsator.phone.beans.Distance;
import com.norsator.phone.beans.Follow;
import com.norsator.phone.beans.GoodsDetail;
import com.norsator.phone.beans.Location;
import com.norsator.phone.beans.RoutesDetail;
import com.norsator.phone.constance.KeyConstance;
import com.norsator.phone.constance.UrlConstance;
import com.norsator.phone.utils.DialogUtils;
import com.norsator.phone.utils.MyHorizontalScrollView;
import com.norsator.phone.utils.RoundImageView;
import com.norsator.phone.utils.SaveToFile;
import com.hyphenate.chat.EMClient;
import com.morphodata.norsator.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_looking_detail)
public class LookingDetailActivity extends BaseActivity {

    @ViewInject(R.id.tv_location)
    private TextView tv_location;
    @ViewInject(R.id.tv_location_detail)
    private TextView tv_location_detail;
    @ViewInject(R.id.tv_startPlace)
    private TextView tv_startPlace;
    @ViewInject(R.id.tv_destination)
    private TextView tv_destination;
    @ViewInject(R.id.rel_fail)
    private RelativeLayout rel_fail;
    @ViewInject(R.id.img_fail)
    private ImageView img_fail;
    @ViewInject(R.id.tv_fail)
    private TextView tv_fail;
    @ViewInject(R.id.lin_station4)
    private LinearLayout lin_station4;
    @ViewInject(R.id.img_station4)
    private ImageView img_station4;
    @ViewInject(R.id.lin_station3)
    private LinearLayout lin_station3;
    @ViewInject(R.id.img_station3)
    private ImageView img_station3;
    @ViewInject(R.id.tv_station3)
    private TextView tv_station3;
    @ViewInject(R.id.line3)
    private View line3;
    @ViewInject(R.id.lin_station2)
    private LinearLayout lin_station2;
    @ViewInject(R.id.img_station2)
    private ImageView img_station2;
    @ViewInject(R.id.tv_station2)
    private TextView tv_station2;
    @ViewInject(R.id.line2)
    private View line2;
    @ViewInject(R.id.lin_station1)
    private LinearLayout lin_station1;
    @ViewInject(R.id.img_station1)
    private ImageView img_station1;


    @ViewInject(R.id.tv_content)
    private TextView tv_content;
    @ViewInject(R.id.portrait)
    private RoundImageView portrait;
    @ViewInject(R.id.tv_name)
    private TextView tv_name;
    @ViewInject(R.id.tv_phonenumber)
    private TextView tv_phonenumber;
    @ViewInject(R.id.ratingbar)
    private RatingBar ratingbar;
    private ImageView img_request2;
    private ImageView img_request3;
    private TextView tv_label1;
    private TextView tv_label2;
    private TextView tv_label3;
    private TextView tv_label4;
    @ViewInject(R.id.tv_remark)
    private TextView tv_remark;

    /**
     * The three contact rows are wired in initBottle. Each tap first checks that the stored certif
     * value is "Y".
     */
    private RelativeLayout rel_call;
    private RelativeLayout rel_sms;
    private RelativeLayout rel_secret_message;

    /**
     * These are text views inside the goods order popup, so they exist only after inputGoodsOrder
     * has run. onActivityResult writes into them when MapActivity returns a picked place.
     */
    private TextView tv_destination_order;
    private TextView tv_startPlace_order;

    boolean carOwner = false;
    //判断是否已经认证
    private String certifType = "";
    //关注
    private Button btn_follow;
    //地图单程信息展示
    private HorizontalScrollViewAdapter adapter;
    //图片名字
    private List<String> truckPics = new ArrayList<>();
    //分享地址和图片
    private File shareImage;
    //关注标志位
    private int ifFollow = 0;
    //发布信息的id ：司机为路线id，货主为货物id
    private int id = 0;
    //请求返回的内容 ：司机或货主
    private RoutesDetail routesDetail;
    /**
     * Each detail field holds the last parsed response and is assigned before its code is checked.
     * Only the one matching carOwner is ever requested, so the other stays null, and detailLoaded
     * relies on that.
     */
    private GoodsDetail goodDetail;
    //电话联系
    private String mobile = "";
    //现在定位 起点  终点 等
    private String locationAddr = "";
    /**
     * Looked up in both branches of initView. It is hidden in cargo mode; in route mode it
     * receives adapter and the picture count in initRoutesData's success callback.
     */
    private MyHorizontalScrollView horizontalScrollView;
    /**
     * Created in init. It is stopped by myListener after the first non-null location, or by
     * onDestroy.
     */
    private LocationClient locationClient;
    /**
     * Null until the first non-null location arrives. getDistance reads its coordinates and is
     * called only from myListener, right after this is set.
     */
    private BDLocation mLocation = null;
    /**
     * Set when the call button in showPopup is tapped, before the permission check, and read by
     * onResume to offer the order prompt. The prompt's buttons clear it.
     */
    private boolean toOrder = false;
    //窗口
    private PopupWindow pop_goods, pop_driver;
    //对话框显示标志位
    private int dialogs = 0;

    //派单
    //派单参数
    private TextView tv_1, tv_1_detail;
    private TextView tv_2, tv_2_detail;
    private TextView tv_3, tv_3_detail;
    private TextView tv_4, tv_4_detail;
    private TextView tv_5, tv_5_detail;
    //运力车型
    private List<CarLic.DataBean> cars = new ArrayList<>();
    /**
     * Built by getMyCar from the user's trucks. licNumsByType maps a truck type to its licence
     * numbers, and truckIdsByLicNum maps a licence number to the truck id that submit sends as
     * truckId.
     */
    private Map<String, List<String>> licNumsByType = new HashMap<>();
    private Map<String, String> truckIdsByLicNum = new HashMap<>();
    /**
     * Both adapters are created in inputDriverOrder over transportTypes and licNum. getMyCar and
     * the type spinner listener change these lists in place and then notify the adapter, so the
     * list objects must never be replaced.
     */
    private ListViewAdapter type_adapter;
    private List<String> transportTypes = new ArrayList<>();
    private List<String> licNum = new ArrayList<>();
    private ListViewAdapter license_adapter;
    //货主派单
    private EditText et_goods;
    private EditText et_fee;
    private EditText et_name;
    private EditText et_contact_way;
    /**
     * These are request codes for MapActivity. onActivityResult uses them to tell a picked start
     * (0) from a picked destination (1).
     */
    private int START_PLACE = 0;
    private int DESTINATION = 1;
    /**
     * Coordinates of the places picked in MapActivity, written by onActivityResult.
     */
    private String lat_start = "";
    private String lng_start = "";
    private String lat_destination = "";
    private String lng_destination = "";
    /**
     * The start_* fields are first filled from the location result in myListener and are replaced
     * when a start place is picked in MapActivity. inputGoodsOrder shows them and submit sends
     * them joined by commas.
     */
    private String start_province = "";
    private String start_city = "";
    private String start_district = "";
    private String start_street = "";
    private String start_street_number = "";
    private String start_detail = "";
    /**
     * The end_* fields come from locationToAddress on the route destination, or from a destination
     * picked in MapActivity. They feed the order popup's destination text and the submitted
     * destination parameter.
     */
    private String end_province = "";
    private String end_city = "";
    private String end_district = "";
    private String end_street = "";
    private String end_street_number = "";
    private String end_detail = "";

    /**
     * Configures the client before init calls start: high-accuracy mode, bd09ll coordinates, a
     * 1000 ms scan span and address data. myListener reads that address data through getAddrStr,
     * getProvince and the other getters. The scan span asks for repeated results, so getting a
     * single result depends on myListener stopping the client.
     */
    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        int span = 1000;
        option.setScanSpan(span);
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        option.setLocationNotify(true);
        option.setIsNeedLocationDescribe(true);
        option.setIsNeedLocationPoiList(true);
        option.setIgnoreKillProcess(false);
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);
        locationClient.setLocOption(option);
    }

    @Override
    public void init() {
        // The listener is registered before start so that the first result reaches it. The
        // location request and the detail request run at the same time, so the address and
        // distance may arrive before or after the detail.
        App.getInstance().addActivity(this);
        SDKInitializer.initialize(getApplicationContext());
        locationClient = new LocationClient(getApplicationContext());
        locationClient.registerLocationListener(myListener);
        initLocation();
        locationClient.start();
        //软键盘弹出时平移窗口
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // initView must run before initData. It reads user_type and sets carOwner, which decides
        // whether the goods or the route detail is requested.
        initView();
        initData();
    }

    /**
     * Picks the detail request from carOwner. It is also the retry action of tv_fail, so a retry
     * repeats the same kind of request for the same id.
     */
    private void initData() {
        if (carOwner) {
            initGoodsData();
        } else {
            initRoutesData();
        }
    }

    private void initView() {
        // id defaults to 0 when the intent has no "id" extra. It is appended to the detail URL and
        // sent as cargoId or routeId, so what it identifies follows carOwner.
        id = getIntent().getIntExtra("id", 0);
        tv_fail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initData();
            }
        });
        img_request2 = (ImageView) findViewById(R.id.img_2);
        img_request3 = (ImageView) findViewById(R.id.img_3);
        tv_1 = (TextView) findViewById(R.id.tv_time);
        tv_2 = (TextView) findViewById(R.id.tv_way);
        tv_3 = (TextView) findViewById(R.id.tv_type);
        tv_4 = (TextView) findViewById(R.id.tv_weight);
        tv_5 = (TextView) findViewById(R.id.tv_volumn);
        tv_1_detail = (TextView) findViewById(R.id.tv_time_detail);
        tv_2_detail = (TextView) findViewById(R.id.tv_way_detail);
        tv_3_detail = (TextView) findViewById(R.id.tv_type_detail);
        tv_4_detail = (TextView) findViewById(R.id.tv_weight_detail);
        tv_5_detail = (TextView) findViewById(R.id.tv_volumn_detail);
        tv_label1 = (TextView) findViewById(R.id.tv_label1);
        tv_label2 = (TextView) findViewById(R.id.tv_label2);
        tv_label3 = (TextView) findViewById(R.id.tv_label3);
        tv_label4 = (TextView) findViewById(R.id.tv_label4);
        rel_call = (RelativeLayout) findViewById(R.id.rel_call);
        rel_sms = (RelativeLayout) findViewById(R.id.rel_sms);
        rel_secret_message = (RelativeLayout) findViewById(R.id.rel_secret_message);

        //判断是否已经认证 Y已通过，W等待认证，N未认证
        if (getSharedPreferences("user", MODE_PRIVATE).getString("certif", "N").equals("Y")) {
            certifType = "Y";
        } else if (getSharedPreferences("user", MODE_PRIVATE).getString("certif", "N").equals("W")) {
            certifType = "W";
        }
        //判断用户身份
        if (getSharedPreferences("user", MODE_PRIVATE).getString("user_type", "0").equals("1")) {
            // carOwner is true only when the stored user_type is "1". In that case id is a cargo
            // id and the goods detail is shown; in every other case id is a route id.
            carOwner = true;
            // Cargo mode relabels the info rows for goods and hides the two middle stations and
            // the picture strip, so only the start and the destination show.
            tv_label2.setText("带货要求");

            tv_1.setText("可装货时间");
            tv_2.setText(R.string.takeway);
            tv_3.setText(R.string.goodsType);
            tv_4.setText(R.string.goodsWeight);
            tv_5.setText(R.string.goodsvolumn);

            lin_station2.setVisibility(View.GONE);
            line2.setVisibility(View.GONE);
            lin_station3.setVisibility(View.GONE);
            line3.setVisibility(View.GONE);
            horizontalScrollView = (MyHorizontalScrollView) findViewById(R.id.horizentalScrollView);
            horizontalScrollView.setVisibility(View.GONE);
        } else {
            // Route mode builds the picture adapter and sets the route labels here, before
            // initData, because the routes callback hands adapter to the scroll view.
            horizontalScrollView = (MyHorizontalScrollView) findViewById(R.id.horizentalScrollView);
            initHorizontalScrollView();
            initRequest();
            tv_label2.setText("带货方式");
            tv_label3.setText("车主留言");
            tv_label4.setText("车主名片");
        }
        //关注
        btn_follow = (Button) findViewById(R.id.btn_follow);
        btn_follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is flipped before the request, but updataFollow sends only the id. The
                // button text afterwards comes from the server's result string, not from ifFollow.
                if (ifFollow == 0) {
                    ifFollow = 1;
                    //请求网络
                    updataFollow();
                } else {
                    ifFollow = 0;
                    //请求网络
                    updataFollow();
                }
            }
        });
        //初始化标头 包括分享
        initHeaderView();
        // initHeaderView runs after the user_type check above because it chooses the title from
        // carOwner.
        initBottle();
    }

    private void initHeaderView() {
        RelativeLayout headerView = (RelativeLayout) findViewById(R.id.looking_detail_header);
        TextView title = (TextView) headerView.findViewById(R.id.tv_know_title);
        if (carOwner) {
            title.setText(getResources().getText(R.string.goods_info));
        } else {
            title.setText(getResources().getText(R.string.take_goods_info));
        }
        ImageView back = (ImageView) headerView.findViewById(R.id.iv_left);
        back.setImageResource(R.mipmap.back_icon);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageView share = (ImageView) headerView.findViewById(R.id.iv_right);
        share.setImageResource(R.mipmap.share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share URL comes from the loaded detail, so until the detail request has
                // succeeded the tap does nothing.
                if (!detailLoaded()) {
                    return;
                }
                if (carOwner) {
                    showShare(goodDetail.getData().getShareUrl());
                } else {
                    showShare(routesDetail.getData().getShareUrl());
                }

            }
        });
    }

    private void initBottle() {
        // certif is read from preferences on every tap instead of from certifType. A status stored
        // after the screen opened therefore takes effect at once.
        rel_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getSharedPreferences("user", MODE_PRIVATE).getString("certif", "N").equals("Y")) {
                    showPopup();
                } else {
                    certif();
                }
            }
        });
        rel_sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getSharedPreferences("user", MODE_PRIVATE).getString("certif", "N").equals("Y")) {
                    // mobile stays "" until the detail loads. isGlobalPhoneNumber returns false
                    // for an empty string, so the tap then does nothing.
                    if (PhoneNumberUtils.isGlobalPhoneNumber(mobile)) {
                        // ACTION_SENDTO with an smsto: URI opens a messaging app addressed to
                        // mobile, with an empty body.
                        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + mobile));
                        intent.putExtra("sms_body", "");
                        startActivity(intent);
                    }
                } else {
                    certif();
                }
            }
        });
        rel_secret_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //判断是否已经认证 Y已通过，W等待认证，N未认证
                if (getSharedPreferences("user", MODE_PRIVATE).getString("certif", "N").equals("Y")) {
                    // The chat needs the publisher from the loaded detail: until then the tap does nothing.
                    if (!detailLoaded()) {
                        return;
                    }
                    String name;
                    String url;
                    if (carOwner) {
                        name = goodDetail.getData().getName();
                        url = goodDetail.getData().getAvatar();
                    } else {
                        name = routesDetail.getData().getName();
                        url = routesDetail.getData().getAvatar();
                    }
                    //跳转到聊天界面
                    Intent intent = new Intent(LookingDetailActivity.this, SecretMessageDetailActivity.class);
                    // The contact extra is the publisher's mobile, set by initGoodsDetail or
                    // initRoutesDetail from the same detail that supplies the name and avatar.
                    intent.putExtra("contact", mobile);
                    intent.putExtra("head", url);
                    intent.putExtra("name", name);
                    startActivity(intent);
                } else {
                    certif();
                }
            }
        });
    }

    private void certif() {
        //未认证需要跳转
        if (getSharedPreferences("user", MODE_PRIVATE).getString("certif", "N").equals("W")) {
            AlertDialog.Builder builer = new AlertDialog.Builder(this);
            builer.setTitle("请等待身份审核");
            builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            AlertDialog dialog = builer.create();
            dialog.show();
        } else {
            AlertDialog.Builder builer = new AlertDialog.Builder(this);
            builer.setTitle("是否进行身份认证？");
            builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(LookingDetailActivity.this, IdentifyDetailsActivity.class);
                    startActivity(intent);
                }
            });
            builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            AlertDialog dialog = builer.create();
            dialog.show();
        }
    }

    //展示选择菜单
    private void showPopup() {
        //获得弹窗id
        View root = getLayoutInflater().inflate(R.layout.popup_call, null);
        //指定大小

        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        // The popup is sized from the display. On a 1080 x 1920 screen it is 720 x 274 pixels,
        // since 1920 / 7 = 274 in integer division. btn_follow only supplies the window;
        // Gravity.CENTER places the popup in the middle of the screen.
        final PopupWindow popupWindow = new PopupWindow(root, wm.getDefaultDisplay().getWidth() * 2 / 3, wm.getDefaultDisplay().getHeight() / 7);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAtLocation(btn_follow, Gravity.CENTER, 0, 0);
        // Dims the activity while the popup shows. The dismiss listener below restores full alpha
        // however the popup closes.
        backgroundAlpha(0.7f);

        Button cancel = (Button) root.findViewById(R.id.btn_cancel);
        Button call = (Button) root.findViewById(R.id.btn_call);
        TextView tv_mobile = (TextView) root.findViewById(R.id.tv_mobile);
        tv_mobile.setText(mobile);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
        call.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onClick(View v) {
                // toOrder is set before the permission check, so it is true on the next onResume
                // whether or not the call started.
                toOrder = true;
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mobile));
                backgroundAlpha(1f);
                // Without the CALL_PHONE grant, a toast asks the user to enable it and the popup
                // stays open. With the grant, the call starts and the popup closes.
                if (ActivityCompat.checkSelfPermission(LookingDetailActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(LookingDetailActivity.this, "电话权限被禁止，请手动开启", Toast.LENGTH_SHORT).show();
                } else {
                    startActivity(intent);
                    popupWindow.dismiss();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                backgroundAlpha(1f);
            }
        });
    }

    //弹出派单
    private void inputGoodsOrder() {
        // This is the form a shipper uses to order on a driver's route. It needs routesDetail
        // loaded, because it reads station 3's detail and, on tap, the destination coordinates.
        // The EditTexts bound here are the ones submit reads in its non-carOwner branch.
        View root = getLayoutInflater().inflate(R.layout.pop_goods_order, null);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        et_goods = (EditText) root.findViewById(R.id.et_goods);
        et_fee = (EditText) root.findViewById(R.id.et_fee);
        et_name = (EditText) root.findViewById(R.id.et_name);
        et_contact_way = (EditText) root.findViewById(R.id.et_contact_way);
        tv_startPlace_order = (TextView) root.findViewById(R.id.tv_startPlace);
        // The addresses are joined from city, district, street and number with no separators; for
        // example "B", "C", "D" and "E" give "BCDE". Parts not yet filled by the location result
        // or the geocoding callback are still "".
        tv_startPlace_order.setText(start_city + start_district + start_street + start_street_number);
        tv_destination_order = (TextView) root.findViewById(R.id.tv_destination);
        tv_destination_order.setText(end_city + end_district + end_street + end_street_number);

        end_detail = routesDetail.getData().getStation3Detail();

        tv_startPlace_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LookingDetailActivity.this, MapActivity.class);
                // MapActivity's result comes back through onActivityResult with request code
                // START_PLACE.
                startActivityForResult(intent, START_PLACE);
            }
        });
        tv_destination_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LookingDetailActivity.this, MapActivity.class);
                // The destination picker opens at the route's destination coordinates, passed as
                // the strings from the detail.
                intent.putExtra("longitude", routesDetail.getData().getDestLongitude());
                intent.putExtra("latitude", routesDetail.getData().getDestLatitude());
                startActivityForResult(intent, DESTINATION);
            }
        });
        // The popup is 864 pixels wide on a 1080-wide display (1080 * 4 / 5), and its height wraps
        // the form. INPUT_METHOD_NEEDED lets the soft keyboard show over it for the text fields.
        pop_goods = new PopupWindow(root, wm.getDefaultDisplay().getWidth() * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT);
        pop_goods.setOutsideTouchable(false);
        pop_goods.setFocusable(true);
        pop_goods.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        pop_goods.showAtLocation(root, Gravity.CENTER, 0, 0);
        backgroundAlpha(0.7f);
        ImageView cancel = (ImageView) root.findViewById(R.id.img_cancel);
        final RelativeLayout submit = (RelativeLayout) root.findViewById(R.id.btn_submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkOrder();
            }

            private void checkOrder() {
                if (et_goods.getText().toString().equals("")) {
                    Toast.makeText(LookingDetailActivity.this, "请输入货物名称", Toast.LENGTH_SHORT).show();
                } else if (et_fee.getText().toString().equals("")) {
                    Toast.makeText(LookingDetailActivity.this, "请输入期望运费", Toast.LENGTH_SHORT).show();
                } else if (et_name.getText().toString().equals("")) {
                    Toast.makeText(LookingDetailActivity.this, "请输入发货人", Toast.LENGTH_SHORT).show();
                } else if (et_contact_way.getText().toString().length() != 11) {
                    Toast.makeText(LookingDetailActivity.this, "请输入正确联系方式", Toast.LENGTH_SHORT).show();
                } else if (tv_startPlace_order.getText().toString().equals("")) {
                    Toast.makeText(LookingDetailActivity.this, "请选择出发地", Toast.LENGTH_SHORT).show();
                } else if (tv_destination_order.getText().toString().equals("")) {
                    Toast.makeText(LookingDetailActivity.this, "请选择目的地", Toast.LENGTH_SHORT).show();
                } else {
                    //提交接口
                    submit(pop_goods, "", et_fee, submit);
                    // submit works asynchronously, so disabling the button after the call still
                    // happens before its callback runs. onFinished turns it back on whatever the
                    // outcome.
                    submit.setClickable(false);
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pop_goods is cleared, and the next confirmation in onResume builds a new form.
                pop_goods.dismiss();
                pop_goods = null;
                backgroundAlpha(1f);
            }
        });
    }

    private void inputDriverOrder() {
        View root = getLayoutInflater().inflate(R.layout.pop_car_order, null);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Both dimensions come from the display width: 4/5 and 5/4 of it, which is 864 x 1350 on a
        // 1080-wide display.
        pop_driver = new PopupWindow(root, wm.getDefaultDisplay().getWidth() * 4 / 5, wm.getDefaultDisplay().getWidth() * 5 / 4);
        //监听
        final ImageView img_cancel = (ImageView) root.findViewById(R.id.img_cancel);
        final Spinner sp_type = (Spinner) root.findViewById(R.id.sp_type);
        final Spinner lisence = (Spinner) root.findViewById(R.id.sp_license);
        final TextView et_driver = (TextView) root.findViewById(R.id.et_driver);
        final TextView et_phone = (TextView) root.findViewById(R.id.et_phonenumber);

        final EditText et_fee = (EditText) root.findViewById(R.id.et_fee);

        // In this path the driver is the current user. The name field is filled from the stored
        // name, or from the stored mobile when no name is stored, and the phone field from the
        // stored mobile.
        if (carOwner) {
            if (getSharedPreferences("user", MODE_PRIVATE).getString("name", "").equals("")) {
                et_driver.setText(getSharedPreferences("user", MODE_PRIVATE).getString("mobile", ""));
            } else {
                et_driver.setText(getSharedPreferences("user", MODE_PRIVATE).getString("name", ""));
            }
            et_phone.setText(getSharedPreferences("user", MODE_PRIVATE).getString("mobile", ""));
        }
        final RelativeLayout btn_submit = (RelativeLayout) root.findViewById(R.id.btn_submit);
        pop_driver.setOutsideTouchable(false);
        pop_driver.setFocusable(true);
        pop_driver.showAtLocation(root, Gravity.CENTER, 0, 0);
        backgroundAlpha(0.7f);

        // The adapters wrap the shared lists and show whatever getMyCar later puts into them.
        type_adapter = new ListViewAdapter(this, transportTypes, 1);
        license_adapter = new ListViewAdapter(this, licNum, 1);
        sp_type.setAdapter(type_adapter);
        lisence.setAdapter(license_adapter);
        sp_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                licNum.clear();
                // Fills licNum with the licences of the chosen type. licNumsByType.get must find the type,
                // which holds for any entry of transportTypes filled by getMyCar. The "不限" entry
                // then empties the list and disables the licence spinner.
                licNum.addAll(licNumsByType.get(transportTypes.get(position)));
                if (sp_type.getSelectedItem().toString().equals("不限")) {
                    licNum.clear();
                    lisence.setEnabled(false);
                } else {
                    lisence.setEnabled(true);
                }
                license_adapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //假如没有添加车辆
                if (cars.size() == 0) {
                    AlertDialog.Builder builer = new AlertDialog.Builder(LookingDetailActivity.this);
                    builer.setTitle("是否添加车辆");
                    builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(LookingDetailActivity.this, CertificationActivity2.class);
                            intent.putExtra("add", true);
                            startActivity(intent);
                        }
                    });
                    builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    AlertDialog dialog = builer.create();
                    dialog.show();
                } else {
                    if (carOwner) {
                        if (et_fee.getText().toString().equals("")) {
                            Toast.makeText(LookingDetailActivity.this, "请输入期望运费", Toast.LENGTH_SHORT).show();
                        } else if (et_driver.getText().toString().equals("")) {
                            Toast.makeText(LookingDetailActivity.this, "请输入带货人姓名", Toast.LENGTH_SHORT).show();
                        } else if (et_phone.getText().toString().equals("")) {
                            Toast.makeText(LookingDetailActivity.this, "请输入联系方式", Toast.LENGTH_SHORT).show();
                        } else {
                            // "不限" sends an empty truckId. Any other type resolves the selected
                            // licence number to a truck id through truckIdsByLicNum.
                            if (sp_type.getSelectedItem().toString().equals("不限")) {
                                submit(pop_driver, "", et_fee, btn_submit);
                            } else {
                                submit(pop_driver, truckIdsByLicNum.get(lisence.getSelectedItem().toString()), et_fee, btn_submit);
                            }
                            btn_submit.setClickable(false);
                        }
                    } else {
                        //货主派单 要求 货物名称 带货人姓名 联系方式 运费 始发地目的地
                        if (et_name.getText().toString().equals("")) {
                            Toast.makeText(LookingDetailActivity.this, "请输入货物名", Toast.LENGTH_SHORT).show();
                        } else if (et_fee.getText().toString().equals("")) {
                            Toast.makeText(LookingDetailActivity.this, "请输入期望运费", Toast.LENGTH_SHORT).show();
                        } else if (et_name.getText().toString().equals("")) {
                            Toast.makeText(LookingDetailActivity.this, "请输入您的姓名", Toast.LENGTH_SHORT).show();
                        } else if (et_contact_way.getText().toString().equals("")) {
                            Toast.makeText(LookingDetailActivity.this, "请输入您的联系方式", Toast.LENGTH_SHORT).show();
                        } else if (tv_startPlace_order.getText().toString().equals("")) {
                            Toast.makeText(LookingDetailActivity.this, "请选择您的出发地", Toast.LENGTH_SHORT).show();
                        } else if (tv_destination_order.getText().toString().equals("")) {
                            Toast.makeText(LookingDetailActivity.this, "请选择您的目的地", Toast.LENGTH_SHORT).show();
                        } else {
                            //提交
                            submit(pop_driver, cars.get(lisence.getSelectedItemPosition()).getTruckId() + "", et_fee, btn_submit);
                            btn_submit.setClickable(false);
                        }
                    }
                }
            }
        });
        img_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed but pop_driver keeps it. The next order confirmation
                // replaces it with a new one.
                pop_driver.dismiss();
                backgroundAlpha(1f);
            }
        });
    }

    //订单成功提示
    private void orderSuccess() {
        View root = getLayoutInflater().inflate(R.layout.pop_order_success, null);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Shown by submit after a SUCCESS response, at the centre of the screen through
        // btn_follow's window. Its close icon dismisses it and restores full alpha.
        final PopupWindow popupWindow = new PopupWindow(root, wm.getDefaultDisplay().getWidth() * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.showAtLocation(btn_follow, Gravity.CENTER, 0, 0);
        backgroundAlpha(0.7f);
        ImageView cancel = (ImageView) root.findViewById(R.id.img_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                backgroundAlpha(1f);
            }
        });
    }

    //提交派单
    private void submit(final PopupWindow popupWindow, String truckid, EditText et_fee, final RelativeLayout submit) {
        // Posts the order to ADD_TRADE. popupWindow is the form to close on success, et_fee is
        // read from that form, and submit is the button turned back on in onFinished. In carOwner
        // mode it sends truckId, the cargo id and the fee. Otherwise it sends the shipper's cargo,
        // fee and contact fields, the route id, and the start and destination as province, city,
        // district, street and number joined by commas, e.g. "A,B,C,D,E". Empty parts keep their
        // commas.
        DialogUtils.showDialog(this);
        RequestParams params = new RequestParams(UrlConstance.ADD_TRADE);
        // The connect timeout is 60 * 1000 = 60000 ms, the same value every request in this class
        // uses.
        params.setConnectTimeout(60 * 1000);
        if (carOwner) {
            params.addBodyParameter("truckId", truckid);
            params.addBodyParameter("cargoId", id + "");
            params.addBodyParameter("fee", et_fee.getText().toString());
        } else {
            //cargoType   货物的一般性描述
            params.addBodyParameter("cargoType", et_goods.getText().toString());
            //fee 期望运费
            params.addBodyParameter("fee", et_fee.getText().toString());
            //consignerName 托运人的姓名 (货主姓名)
            params.addBodyParameter("consignerName", et_name.getText().toString());
            //consignerMobile 托运人的联系方式 (货主联系方式)
            params.addBodyParameter("consignerMobile", et_contact_way.getText().toString());
            //routeId 运输路线的id
            params.addBodyParameter("routeId", id + "");
            //startPlace 起始地(省,市,区,街道,门牌号)
            params.addBodyParameter("startPlace", start_province + "," + start_city + "," + start_district + "," + start_street + "," + start_street_number);
            //destination 目的地(省,市,区,街道,门牌号)
            params.addBodyParameter("destination", end_province + "," + end_city + "," + end_district + "," + end_street + "," + end_street_number);
        }
        // Every request in this class except geocoding sends the stored token, or "" when none is
        // stored, together with v=1.0.
        params.addBodyParameter("token", getSharedPreferences("user", MODE_PRIVATE).getString("token", ""));
        params.addBodyParameter("v", "1.0");

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                BasicBean bean = JSON.parseObject(result, BasicBean.class);
                if (bean.getCode().equals("SUCCESS")) {
                    // On SUCCESS the form closes and full alpha is restored. orderSuccess then
                    // shows its popup, and the 0.7f call leaves the screen dimmed behind it.
                    popupWindow.dismiss();
                    backgroundAlpha(1f);
                    orderSuccess();
                    backgroundAlpha(0.7f);
                } else if (bean.getCode().equals("FAIL_AUTH")) {
                    //重新登录
                    EMClient.getInstance().logout(false);
                    Intent intent = new Intent(LookingDetailActivity.this, LoginActivity.class);
                    intent.putExtra("relogin", true);
                    startActivity(intent);
                } else {
                    Toast.makeText(LookingDetailActivity.this, "系统繁忙", Toast.LENGTH_SHORT).show();
                }
                DialogUtils.dismissDialog();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network errors show the same retry panel the detail uses; tapping it calls
                // initData.
                rel_fail.setVisibility(View.VISIBLE);
                DialogUtils.dismissDialog();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // onFinished runs after success, error or cancel, so the button the caller
                // disabled is turned back on in each case.
                submit.setClickable(true);
            }
        });
    }


    private void initRequest() {
        // Sets the route-mode labels and icons. The two detail values set here show until
        // initRoutesDetail overwrites tv_2_detail and tv_3_detail with the route's fee and truck
        // number.
        img_request2.setImageResource(R.mipmap.cost);
        img_request3.setImageResource(R.mipmap.licence);
        tv_1.setText("出发时间");
        tv_2.setText("期望运费");
        tv_3.setText("车牌号码");
        tv_4.setText("车辆载重");
        tv_5.setText("载货空间");

        tv_2_detail.setText("2500");
        tv_3_detail.setText("浙A1234");

    }

    private void initHorizontalScrollView() {
        // Only the adapter is created here. Its list is truckPics, which initRoutesData later
        // refills in place before passing the count to initDatas.
        adapter = new HorizontalScrollViewAdapter(this, truckPics);


    }

    //解析成对象 并放在界面上
    private void initGoodsDetail() {
        //基础信息

        GoodsDetail.DataBean data = goodDetail.getData();
        // The field mobile is what the call, SMS and chat actions use. The local mobile below only
        // feeds the masked text.
        mobile = data.getMobile();
        tv_startPlace.setText(data.getStartPlaceDetail());
        tv_destination.setText(data.getDestinationDetail());
        tv_1_detail.setText(data.getStartTime() + " " + data.getNoonType());

        tv_2_detail.setText(data.getTransportType());
        tv_3_detail.setText(data.getCargoType());

        tv_4_detail.setText(data.getWeight());
        tv_5_detail.setText(data.getVolume());
        tv_remark.setText(data.getRemark());

        // getAttention() returns "1" when the viewer already follows the listing, which selects
        // the gray followed style. Any other value shows the orange follow button.
        if (data.getAttention().equals("1")) {
            btn_follow.setText("已关注");
            btn_follow.setBackgroundResource(R.drawable.btn_gray);
        } else {
            btn_follow.setText("关注");
            btn_follow.setBackgroundResource(R.drawable.orange_button_small);
        }

        //名片
        ImageOptions options = new ImageOptions.Builder()
                .setFadeIn(true)
                .setLoadingDrawableId(R.mipmap.portrait_default)
                .setFailureDrawableId(R.mipmap.portrait_default)
                .build();
        // xUtils loads the avatar into portrait, showing portrait_default while loading and again
        // if loading fails.
        x.image().bind(portrait, data.getAvatar(), options);
        tv_name.setText(data.getName());
        //手机号中间四位显示为*
        String mobile = data.getMobile();
        // Masks indexes 3 to 6, so "12345678901" becomes "123****8901". setCharAt throws for a
        // number shorter than 7 characters.
        StringBuilder builder = new StringBuilder(mobile);
        for (int i = 3; i < 7; i++) {
            builder.setCharAt(i, '*');
        }

        tv_phonenumber.setText("(" + builder.toString() + ")");

        // starNum must be an integer string: "4" gives four stars, while "4.5" or "" throws
        // NumberFormatException.
        ratingbar.setRating(Integer.parseInt(data.getStarNum()));
        tv_content.setText("违约" + data.getOutNum() + "次,已使用" + data.getDays() + "天");
    }

    //解析成对象 并放在界面上
    private void initRoutesDetail() {
        //基础信息
        RoutesDetail.DataBean data = routesDetail.getData();
        mobile = data.getMobile();
        tv_startPlace.setText(data.getStartPlaceDetail());
        // tv_destination shows station 3's detail. The highlight below places station N on
        // img_station(N+1) and the start on img_station1, so station 3 is the last node.
        tv_destination.setText(data.getStation3Detail());

        //获取目的地地址信息
        locationToAddress(Double.parseDouble(routesDetail.getData().getDestLatitude()), Double.parseDouble(routesDetail.getData().getDestLongitude()));

        // An empty station1 hides the second node and its line, and an empty station2 hides the
        // third. Empty means "": the comparison calls equals on the station string itself.
        if (data.getStation1().equals("")) {
            lin_station2.setVisibility(View.GONE);
            line2.setVisibility(View.GONE);
        }
        if (data.getStation2().equals("")) {
            lin_station3.setVisibility(View.GONE);
            line3.setVisibility(View.GONE);
        }
        // Highlights the first stop equal to the current location, checked in the order start,
        // station1, station2, station3. For example, a location equal to station2 lights
        // img_station3. If nothing matches, every icon keeps its layout image.
        if (data.getStartPlace().equals(data.getLocation())) {
            img_station1.setImageResource(R.mipmap.place_bright);
        } else if (data.getStation1().equals(data.getLocation())) {
            img_station2.setImageResource(R.mipmap.place_bright);
        } else if (data.getStation2().equals(data.getLocation())) {
            img_station3.setImageResource(R.mipmap.place_bright);
        } else if (data.getStation3().equals(data.getLocation())) {
            img_station4.setImageResource(R.mipmap.place_bright);
        }
        tv_station2.setText(data.getStation1Detail());
        tv_station3.setText(data.getStation2Detail());


        tv_1_detail.setText(data.getStartTime() + " " + data.getNoonType());

        tv_2_detail.setText(data.getFee() + "");

        tv_3_detail.setText(data.getTruckNum());
        tv_4_detail.setText(data.getBear());

        tv_5_detail.setText(data.getVolume());

        tv_remark.setText(data.getRemark());

        if (data.getAttention().equals("1")) {
            btn_follow.setText("已关注");
            btn_follow.setBackgroundResource(R.drawable.btn_gray);
        } else {
            btn_follow.setText("关注");
            btn_follow.setBackgroundResource(R.drawable.orange_button_small);
        }

        //名片
        ImageOptions options = new ImageOptions.Builder()
                .setFadeIn(true)
                .setLoadingDrawableId(R.mipmap.portrait_default)
                .setFailureDrawableId(R.mipmap.portrait_default)
                .build();
        x.image().bind(portrait, data.getAvatar(), options);
        tv_name.setText(data.getName());
        //手机号中间四位显示为*
        String mobile = data.getMobile();
        StringBuilder builder = new StringBuilder(mobile);
        for (int i = 3; i < 7; i++) {
            builder.setCharAt(i, '*');
        }
        tv_phonenumber.setText("(" + builder.toString() + ")");
        ratingbar.setRating(Integer.parseInt(data.getStarNum()));

        tv_content.setText("违约" + data.getOutNum() + "次,已使用" + data.getDays() + "天");
    }

    //获取路线详情
    private void initRoutesData() {
        //加载动画
        DialogUtils.showDialog(this);
        //直接请求网络
        RequestParams params = new RequestParams(UrlConstance.ROUTES_DETAIL + id);
        // The id is appended to the base URL, so id 42 gives ROUTES_DETAIL followed by "42". The
        // token and version are added as parameters.
        params.setConnectTimeout(60 * 1000);
        params.addBodyParameter("token", getSharedPreferences("user", MODE_PRIVATE).getString("token", ""));
        params.addBodyParameter("v", "1.0");

        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                routesDetail = JSON.parseObject(result, RoutesDetail.class);
                // The truck pictures fill truckPics, and the scroll view is then initialised with the
                // new count.
                if (routesDetail.getCode().equals("SUCCESS")) {
                    initRoutesDetail();
                    // A reload through the retry panel replaces the pictures, not adds to them.
                    truckPics.clear();
                    truckPics.addAll(routesDetail.getData().getTruckPic());
                    horizontalScrollView.initDatas(adapter, truckPics.size());
                } else if (routesDetail.getCode().equals("FAIL_AUTH")) {
                    //重新登录
                    EMClient.getInstance().logout(false);
                    Intent intent = new Intent(LookingDetailActivity.this, LoginActivity.class);
                    intent.putExtra("relogin", true);
                    startActivity(intent);
                } else {
                    // Any other code shows the retry panel with a busy message; tapping tv_fail
                    // reruns initData.
                    rel_fail.setVisibility(View.VISIBLE);
                    tv_fail.setText("系统繁忙，请点击重试");
                }
                //去掉加载动画
                DialogUtils.dismissDialog();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On a network error the panel appears with the text it already has.
                rel_fail.setVisibility(View.VISIBLE);
                DialogUtils.dismissDialog();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    //获取货物详情
    private void initGoodsData() {
        //加载动画
        DialogUtils.showDialog(this);
        //直接请求网络
        RequestParams params = new RequestParams(UrlConstance.GOODS_DETAIL + id);
        // Same request shape as initRoutesData, with the cargo id appended to GOODS_DETAIL.
        params.setConnectTimeout(60 * 1000);
        params.addBodyParameter("token", getSharedPreferences("user", MODE_PRIVATE).getString("token", ""));
        params.addBodyParameter("v", "1.0");

        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                goodDetail = JSON.parseObject(result, GoodsDetail.class);
                if (goodDetail.getCode().equals("SUCCESS")) {
                    initGoodsDetail();
                    // Hides the retry panel again when a retried load succeeds.
                    rel_fail.setVisibility(View.GONE);
                } else if (goodDetail.getCode().equals("FAIL_AUTH")) {
                    //重新登录
                    EMClient.getInstance().logout(false);
                    Intent intent = new Intent(LookingDetailActivity.this, LoginActivity.class);
                    intent.putExtra("relogin", true);
                    startActivity(intent);
                } else {
                    rel_fail.setVisibility(View.VISIBLE);
                    tv_fail.setText("系统繁忙，请点击重试");
                }
                //去掉加载动画
                DialogUtils.dismissDialog();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                rel_fail.setVisibility(View.VISIBLE);
                DialogUtils.dismissDialog();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    //若未关注，点关注，状态变已关注
    //若已经关注，点击，状态变未关注
    private void updataFollow() {
        //加载动画
        DialogUtils.showDialog(this);
        //直接请求网络
        RequestParams params = new RequestParams(UrlConstance.MYCONTACTS);
        // Posts to MYCONTACTS with cargoId or routeId, chosen by carOwner. No follow flag is sent:
        // the returned result decides the label, "关注成功" giving the followed text and any other
        // result the plain one.
        params.setConnectTimeout(60 * 1000);
        //货物id或路线id
        if (carOwner) {
            params.addBodyParameter("cargoId", id + "");
        } else {
            params.addBodyParameter("routeId", id + "");
        }
        params.addBodyParameter("token", getSharedPreferences("user", MODE_PRIVATE).getString("token", ""));
        params.addBodyParameter("v", "1.0");

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Follow bean = JSON.parseObject(result, Follow.class);
                if (bean.getCode().equals("SUCCESS")) {
                    if (bean.getData().getResult().equals("关注成功")) {
                        btn_follow.setText("已关注");
                    } else {
                        btn_follow.setText("关注");
                    }
                    rel_fail.setVisibility(View.GONE);
                } else if (bean.getCode().equals("FAIL_AUTH")) {
                    //重新登录
                    EMClient.getInstance().logout(false);
                    Intent intent = new Intent(LookingDetailActivity.this, LoginActivity.class);
                    intent.putExtra("relogin", true);
                    startActivity(intent);
                } else {
                    rel_fail.setVisibility(View.VISIBLE);
                    tv_fail.setText("系统繁忙，请点击重试");
                }
                //去掉加载动画
                DialogUtils.dismissDialog();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                rel_fail.setVisibility(View.VISIBLE);
                DialogUtils.dismissDialog();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    //请求运力
    private void getMyCar() {
        //直接请求网络
        RequestParams params = new RequestParams(UrlConstance.TRUCKNUMS);
        // Fetches the current user's trucks for the driver order popup. onResume calls it right
        // after inputDriverOrder, so type_adapter already exists when this callback notifies it.
        params.setConnectTimeout(60 * 1000);
        params.addBodyParameter("token", getSharedPreferences("user", MODE_PRIVATE).getString("token", ""));
        params.addBodyParameter("v", "1.0");

        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                CarLic bean = JSON.parseObject(result, CarLic.class);
                if (bean.getCode().equals("SUCCESS")) {
                    //先清空之前所有的
                    licNumsByType.clear();
                    transportTypes.clear();
                    licNum.clear();
                    cars.clear();

                    // cars keeps the raw list for the empty check in the driver popup's submit
                    // handler.
                    cars.addAll(bean.getData());
                    // 初始化车牌和车型 并将其做为键值对加入map中

                    for (int i = 0; i < bean.getData().size(); i++) {
                        // Groups the cars by type. transportTypes keeps each type once, in
                        // first-seen order. licNumsByType holds type -> licence numbers, and truckIdsByLicNum holds
                        // licence number -> truck id. For example, cars [A1:van, B2:van, C3:box]
                        // give transportTypes [van, box], licNumsByType {van:[A1,B2], box:[C3]}, and truckIdsByLicNum
                        // {A1..., B2..., C3...} pointing to their truck ids.
                        boolean typeSeen = true;
                        int otherTypeCount = 0;
                        if (transportTypes.size() == 0) {
                            typeSeen = false;
                        }
                        for (int j = 0; j < transportTypes.size(); j++) {
                            if (bean.getData().get(i).getType().equals(transportTypes.get(j))) {
                                typeSeen = true;
                            } else {
                                otherTypeCount++;
                            }
                        }
                        // otherTypeCount counts the known types that differ from this car's type. If it
                        // equals the list size, no type matched, so the type is new and gets its
                        // own entry. An empty list also counts as new, through the check above.
                        if (otherTypeCount == transportTypes.size()) {
                            typeSeen = false;
                        }
                        //去除车型重复
                        if (!typeSeen) {
                            transportTypes.add(bean.getData().get(i).getType());
                            licNumsByType.put(bean.getData().get(i).getType(), new ArrayList<String>());
                        }

                        // The licence is added only under its own type, which the step above
                        // guarantees is present. A licence that appears twice in the data is
                        // listed twice and maps to the later truck id.
                        for (int z = 0; z < transportTypes.size(); z++) {
                            if (transportTypes.get(z).equals(bean.getData().get(i).getType())) {
                                licNumsByType.get(transportTypes.get(z)).add(bean.getData().get(i).getLicNum());
                                truckIdsByLicNum.put(bean.getData().get(i).getLicNum(), bean.getData().get(i).getTruckId());
                            }
                        }
                    }
                    // Only type_adapter is notified here; licNum is refilled by the type spinner's
                    // selection listener.
                    type_adapter.notifyDataSetChanged();
                    rel_fail.setVisibility(View.GONE);
                } else if (bean.getCode().equals("FAIL_AUTH")) {
                    //重新登录
                    EMClient.getInstance().logout(false);
                    Intent intent = new Intent(LookingDetailActivity.this, LoginActivity.class);
                    intent.putExtra("relogin", true);
                    startActivity(intent);
                } else {
                    rel_fail.setVisibility(View.VISIBLE);
                    tv_fail.setText("系统繁忙，请点击重试");
                }
                //去掉加载动画
                DialogUtils.dismissDialog();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                rel_fail.setVisibility(View.VISIBLE);
                DialogUtils.dismissDialog();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    //计算距离
    private void getDistance(String type) {
        // Sends the listing id, the C or R type and the current coordinates. On SUCCESS the
        // returned distance text goes into tv_location_detail; other codes apart from FAIL_AUTH
        // leave it unchanged.
        RequestParams params = new RequestParams(UrlConstance.DISTANCE);
        params.setConnectTimeout(60 * 1000);
        params.addBodyParameter("id", id + "");
        params.addBodyParameter("type", type);
        // The doubles are sent as their decimal strings; for example, a longitude of 120.1 is sent
        // as "120.1".
        params.addBodyParameter("nowLongitude", mLocation.getLongitude() + "");
        params.addBodyParameter("nowLatitude", mLocation.getLatitude() + "");
        params.addBodyParameter("token", getSharedPreferences("user", MODE_PRIVATE).getString("token", ""));
        params.addBodyParameter("v", "1.0");

        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Distance bean = JSON.parseObject(result, Distance.class);
                if (bean.getCode().equals("SUCCESS")) {
                    tv_location_detail.setText(bean.getData().getDistance());
                } else if (bean.getCode().equals("FAIL_AUTH")) {
                    //重新登录
                    EMClient.getInstance().logout(false);
                    Intent intent = new Intent(LookingDetailActivity.this, LoginActivity.class);
                    intent.putExtra("relogin", true);
                    startActivity(intent);
                }
                DialogUtils.dismissDialog();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                DialogUtils.dismissDialog();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    //自动定位
    public BDLocationListener myListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            //Receive Location
            if (location != null) {
                // The first non-null result fills the location text and the start_* fields. A null
                // callback is ignored and the client keeps running.
                mLocation = location;
                locationAddr = location.getAddrStr();
                tv_location.setText(locationAddr);
                //获取地址信息
                start_province = mLocation.getProvince();
                start_city = mLocation.getCity();
                start_district = mLocation.getDistrict();
                start_street = mLocation.getStreet();
                start_street_number = mLocation.getStreetNumber();
                //只需要定位一次
                locationClient.stop();

                // Runs only once, because the client is stopped above after the first non-null
                // fix. The type code goes with the kind of id in this screen: cargo id when
                // carOwner is true, route id otherwise.
                if (carOwner) {
                    getDistance("C");
                } else {
                    getDistance("R");
                }
            }
        }
    };

    /**
     * 地理编译码,通过经纬度获取具体信息
     *
     * @param latitude
     * @param longitude
     */
    private void locationToAddress(final double latitude, final double longitude) {

        DialogUtils.showDialog(this);
        // Reverse geocoding with the map key. The location parameter is latitude first, so 30.25
        // and 120.16 give "30.25,120.16".
        RequestParams params = new RequestParams(UrlConstance.GEOCODING);
        params.setConnectTimeout(60 * 1000);
        params.addBodyParameter("ak", KeyConstance.MAP_KEY);
        params.addBodyParameter("location", latitude + "," + longitude);
        params.addBodyParameter("output", "json");
        params.addBodyParameter("pois", "20");

        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Location location = JSON.parseObject(result, Location.class);

                // end_* is written only when the result lists at least one POI. Otherwise the
                // earlier values stay, and those are "" until something sets them.
                if (location.getResult().getPois().size() != 0) {
                    end_province = location.getResult().getAddressComponent().getProvince();
                    end_city = location.getResult().getAddressComponent().getCity();
                    end_district = location.getResult().getAddressComponent().getDistrict();
                    end_street = location.getResult().getAddressComponent().getStreet();
                    end_street_number = location.getResult().getAddressComponent().getStreet_number();
                    rel_fail.setVisibility(View.GONE);
                }
                // dismissDialog runs here and again in onFinished, and onError relies on
                // onFinished to close it.
                DialogUtils.dismissDialog();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(LookingDetailActivity.this, "网络出错", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                DialogUtils.dismissDialog();
            }
        });
    }

    /** Whether the detail request has succeeded, so its data (share URL, publisher) can be read. */
    private boolean detailLoaded() {
        // Checks only the detail that matches carOwner, because initData never requests the other
        // one.
        return carOwner ? goodDetail != null && goodDetail.getData() != null
                : routesDetail != null && routesDetail.getData() != null;
    }

    //第三方分享
    private void showShare(String url) {
        // ShareSDK is initialised on every share. The app logo is decoded and written to a file by
        // SaveToFile, and that file's path becomes the shared image. The same url serves as the
        // title link, the content link and the site link.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // title标题
        oks.setTitle("货带App分享");
        // titleUrl是标题的网络链接
        oks.setTitleUrl(url);
        // text是分享文本
        oks.setText("货带App,给你不一样的带货旅程!");
        // imagePath是图片的本地路径
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.logo_out);
        String path = SaveToFile.bitmapToFile(this, bitmap).getPath();
        oks.setImagePath(path);
        // url是分享的链接
        oks.setUrl(url);
        // comment是我对这条分享的评论
        oks.setComment("");
        // site是分享此内容的网站名称
        oks.setSite(getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl(url);

        // 启动分享GUI
        oks.show(this);
    }

    //改变背景色
    public void backgroundAlpha(float bgAlpha) {
        // Sets the activity window's alpha. A value of 1 clears FLAG_DIM_BEHIND and any other
        // value sets it. The float is compared exactly with 1, and the callers in this class pass
        // only 1f or 0.7f.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        if (bgAlpha == 1) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        getWindow().setAttributes(lp);
    }


    @Override
    protected void onDestroy() {
        // myListener stops the client only on a fix, so a screen left before one stops it here.
        locationClient.stop();
        super.onDestroy();
    }

    //派单后 返回功能时
    @Override
    protected void onResume() {
        // Runs on every return, including the first start, when toOrder is still false. dialogs
        // keeps a second prompt from stacking if the activity resumes again while one is showing.
        super.onResume();
        //带货方式选择
        if (toOrder && dialogs == 0) {
            dialogs = 1;
            //是否确认提交订单
            final AlertDialog mydialog = new AlertDialog.Builder(this).create();
            //在底部弹出dialog
            final Window dialogWindow = mydialog.getWindow();
            // The bottom animation style comes from the easeui library's resources. Setting the
            // content view after show() replaces the dialog's layout, so the lookups below find
            // tv_ok, tv_reject and tv_cancel in order_dialog.
            dialogWindow.setWindowAnimations(com.hyphenate.easeui.R.style.AnimBottom);
            dialogWindow.setGravity(Gravity.BOTTOM);
            mydialog.show();
            mydialog.getWindow().setContentView(R.layout.order_dialog);
            mydialog.getWindow().findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogs = 0;
                    mydialog.dismiss();

                    // carOwner orders with one of the user's trucks, and the popup is built before
                    // getMyCar so its adapters exist when the response arrives. Otherwise the
                    // goods form opens, and because it reads routesDetail, the route detail must
                    // already have loaded.
                    if (carOwner) {
                        inputDriverOrder();
                        getMyCar();
                    } else {
                        inputGoodsOrder();
                    }
                    // toOrder is cleared after the popup opens, so later returns to this screen do
                    // not prompt again until another call.
                    toOrder = false;

                }
            });
            mydialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Any dismissal resets dialogs, including a back press that goes around the
                    // buttons. In that case toOrder stays true, so the next onResume prompts
                    // again.
                    dialogs = 0;
                }
            });
            mydialog.getWindow().findViewById(R.id.tv_reject).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogs = 0;
                    toOrder = false;
                    mydialog.dismiss();
                    // Both handlers reset dialogs and toOrder before closing, so the prompt
                    // appears again only after another call.
                    mydialog.cancel();
                }
            });
            mydialog.getWindow().findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogs = 0;
                    toOrder = false;
                    mydialog.dismiss();
                    mydialog.cancel();
                }
            });
        }
    }

    //接收地址
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a non-null data is used. Request code START_PLACE updates the start fields and
        // DESTINATION updates the end fields.
        if (data != null) {
            //出发地
            if (requestCode == START_PLACE) {
                // The shown text joins city, district, street and number with no separators. The
                // province goes only into the submitted parameters.
                tv_startPlace_order.setText(data.getStringExtra("city") + data.getStringExtra("district") + data.getStringExtra("street") + data.getStringExtra("street_number"));
                lat_start = data.getStringExtra("lat");
                lng_start = data.getStringExtra("lng");
                start_province = data.getStringExtra("province");
                start_city = data.getStringExtra("city");
                start_district = data.getStringExtra("district");
                start_street = data.getStringExtra("street");
                start_street_number = data.getStringExtra("street_number");
                start_detail = data.getStringExtra("detail");

            } else if (requestCode == DESTINATION) {
                tv_destination_order.setText(data.getStringExtra("city") + data.getStringExtra("district") + data.getStringExtra("street") + data.getStringExtra("street_number"));
                lat_destination = data.getStringExtra("lat");
                lng_destination = data.getStringExtra("lng");
                end_province = data.getStringExtra("province");
                end_city = data.getStringExtra("city");
                end_district = data.getStringExtra("district");
                end_street = data.getStringExtra("street");
                end_street_number = data.getStringExtra("street_number");
                end_detail = data.getStringExtra("detail");
            }
        }

    }
}
