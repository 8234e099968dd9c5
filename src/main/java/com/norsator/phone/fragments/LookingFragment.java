package com.norsator.phone.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norsator.phone.activities.BannerDetailActivity;
import com.norsator.phone.activities.CommenSearchActivity;
import com.norsator.phone.activities.LoginActivity;
import com.norsator.phone.activities.LookingDetailActivity;
import com.norsator.phone.activities.MessageListActivity;
import com.norsator.phone.adapter.CargoAdapter;
import com.norsator.phone.adapter.RoutesAdapter;
import com.norsator.phone.beans.Banner;
import com.norsator.phone.beans.NearByGoods;
import com.norsator.phone.beans.NearByRoutes;
import com.norsator.phone.constance.UrlConstance;
import com.norsator.phone.utils.DialogUtils;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.morphodata.norsator.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class LookingFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2{

    private  ConvenientBanner convenientBanner;
    private  ArrayList<View> mImageList=new ArrayList<View>();
    private Context context;
    private  boolean carOwner=false;//user_type为"1"时为true，显示附近货源
    private List<String> networkImages=new ArrayList<String>();
    private List<String> bannerIds=new ArrayList<String>();
    private List<String> bannerTitles=new ArrayList<String>();
    private List<String> bannersSites=new ArrayList<String>();
    private List<NearByGoods.DataBean.DataListBean> goods=new ArrayList<>();
    private List<NearByRoutes.DataBean.DataListBean> routes=new ArrayList<>();
    private RoutesAdapter routesAdapter;
    private CargoAdapter cargoAdapter;
    private int page=1;
    private boolean hasNext;//是否还有下一页
    private int freshType=1;//1：下拉刷新；2：上拉加载
    private ListView listView;
    private ImageView img_fail;
    private TextView tv_fail;
    private RelativeLayout rel_fail;
    private TextView tv_nodata;
    private RelativeLayout message;
    private ImageView redPot;
    private  PullToRefreshListView huoyuanListView;
    private LocationClient locationClient;
    private BDLocation mLocation=null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_looking,null);
        huoyuanListView=(PullToRefreshListView) view.findViewById(R.id.HuoyuanList);
        View bannerView = LayoutInflater.from(getActivity()).inflate(R.layout.looking_banner, null);
        convenientBanner=(ConvenientBanner) bannerView.findViewById(R.id.cb_looking) ;
        rel_fail= (RelativeLayout) view.findViewById(R.id.rel_fail);
        img_fail= (ImageView) view.findViewById(R.id.img_fail);
        tv_fail= (TextView) view.findViewById(R.id.tv_fail);
        tv_nodata= (TextView) view.findViewById(R.id.tv_nodata);
        listView= huoyuanListView.getRefreshableView();
        listView.addHeaderView(bannerView);
        huoyuanListView.setOnRefreshListener(this);
        huoyuanListView.setMode(PullToRefreshBase.Mode.BOTH);
        context=getActivity();

        //初始化位置
        locationClient = new LocationClient(context.getApplicationContext());
        //声明LocationClient类
        //注册监听函数
        locationClient.registerLocationListener( myListener );
        //配置定位
        initLocation();
        //开始定位
        locationClient.start();
        initValues();
        initHeaderView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        huoyuanListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(getActivity(), LookingDetailActivity.class);
                if (carOwner){
                    intent.putExtra("id",goods.get(position-2).getCargoId());
                    startActivity(intent);
                }else {
                    intent.putExtra("id",routes.get(position-2).getRouteId());
                    startActivity(intent);
                }
            }
        });
    }


    /**
     * 百度定位设置
     */
    private void  initLocation(){
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
        option.setCoorType("bd09ll");//可选，默认gcj02，设置返回的定位结果坐标系
        int span=1000;
        option.setScanSpan(span);//可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
        option.setIsNeedAddress(true);//可选，设置是否需要地址信息，默认不需要
        option.setOpenGps(true);//可选，默认false,设置是否使用gps
        option.setLocationNotify(true);//可选，默认false，设置是否当gps有效时按照1S1次频率输出GPS结果
        option.setIsNeedLocationDescribe(true);//可选，默认false，设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到
        option.setIsNeedLocationPoiList(true);//可选，默认false，设置是否需要POI结果，可以在BDLocation.getPoiList里得到
        option.setIgnoreKillProcess(false);//可选，默认true，定位SDK内部是一个SERVICE，并放到了独立进程，设置是否在stop的时候杀死这个进程，默认杀死
        option.SetIgnoreCacheException(false);//可选，默认false，设置是否收集CRASH信息，默认收集
        option.setEnableSimulateGps(false);//可选，默认false，设置是否需要过滤gps仿真结果，默认需要
        locationClient.setLocOption(option);
    }


    public void initValues(){
        initUserType();
        initBanner();
       initData();

        if (carOwner){
            cargoAdapter=new CargoAdapter(getActivity(),goods);
            listView.setAdapter(cargoAdapter);
        }else{
            routesAdapter=new RoutesAdapter(getActivity(),routes);
            listView.setAdapter(routesAdapter);
        }
    }

    private void initHeaderView(View view){
        RelativeLayout headerView = (RelativeLayout) view.findViewById(R.id.looking_header);
        TextView title= (TextView) headerView.findViewById(R.id.tv_know_title);
        if (carOwner){
            title.setText(getResources().getText(R.string.near_goods));
        }else{
            title.setText(getResources().getText(R.string.near_take_goods_person));
        }
        ImageView search = (ImageView) headerView.findViewById(R.id.iv_left);
        search.setImageResource(R.drawable.search);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(), CommenSearchActivity.class);
                startActivity(intent);
            }
        });
        //获取红点提示
        message= (RelativeLayout) headerView.findViewById(R.id.rel_message);
        redPot= (ImageView) headerView.findViewById(R.id.img_red_pot);
        int unreadCount= EMClient.getInstance().chatManager().getUnreadMsgsCount();
        if (unreadCount>0){
            redPot.setVisibility(View.VISIBLE);
        }
        message.setVisibility(View.VISIBLE);
        message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redPot.setVisibility(View.GONE);
                Intent messageIntent=new Intent(getActivity(), MessageListActivity.class);
                startActivity(messageIntent);
            }
        });
        tv_fail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initValues();
                locationClient.start();
            }
        });
    }


    private void initData(){
        initBannerData();
    }

    private void initBanner(){
        convenientBanner.setPages(
                new CBViewHolderCreator<LocalImageHolderView>() {
                    @Override
                    public LocalImageHolderView createHolder() {
                        return new LocalImageHolderView();
                    }
                }, networkImages)
                .setPageIndicator(new int[]{R.mipmap.dot_gray, R.mipmap.dot_bright});

    }

    /**
     * 判断用户类别
     */
    public void initUserType(){
        SharedPreferences sharedPreferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        String type=sharedPreferences.getString("user_type", "0");
        if (type.equals("1")) {
            carOwner=true;
        }
    }

    private void initListData(){
        //首次定位之前没有位置，定位到了会加载
        if (mLocation==null){
            return;
        }
        if (carOwner){
            goodsData();
        }else {
           routesData();
        }
    }

    /**
     * 获得banners的数据
     */
    private void initBannerData(){
        DialogUtils.showDialog(getActivity(),rel_fail);
        RequestParams params = new RequestParams(UrlConstance.BANNER);
        params.setConnectTimeout(60000);
        params.addBodyParameter("token",getActivity().getSharedPreferences("user", Context.MODE_PRIVATE).getString("token", ""));
        params.addBodyParameter("v", "1.0");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
            Banner bean = JSON.parseObject(s, Banner.class);
                if (bean.getCode().equals("SUCCESS")){
                    networkImages.clear();
                    bannerIds.clear();
                    bannerTitles.clear();
                    bannersSites.clear();
                    for (int i=0;i<bean.getData().size();i++){
                        networkImages.add(bean.getData().get(i).getPicUrl());
                        bannerIds.add(bean.getData().get(i).getId());
                        bannerTitles.add(bean.getData().get(i).getTitle());
                        bannersSites.add(bean.getData().get(i).getUrl());
                    }
                    rel_fail.setVisibility(View.GONE);
                    initBanner();
                }else if (bean.getCode().equals("FAIL_AUTH")){
                    EMClient.getInstance().logout(false);
                    Intent intent=new Intent(getActivity(),LoginActivity.class);
                    intent.putExtra("relogin",true);
                    startActivity(intent);
                }
                else {
                    rel_fail.setVisibility(View.VISIBLE);
                    tv_fail.setText("系统繁忙，请点击重试");
                }
                DialogUtils.dismissDialog();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                rel_fail.setVisibility(View.VISIBLE);
                DialogUtils.dismissDialog();
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 获取附近的运单线路数据
     */
    private void routesData(){
        DialogUtils.showDialog(getActivity(),rel_fail);
        RequestParams params = new RequestParams(UrlConstance.NEARBY_ROUTES);
        params.setConnectTimeout(60000);
        params.addBodyParameter("token",getActivity().getSharedPreferences("user", Context.MODE_PRIVATE).getString("token", ""));
        params.addBodyParameter("v", "1.0");
        params.addBodyParameter("longitude",mLocation.getLongitude()+"");
        params.addBodyParameter("latitude", mLocation.getLatitude()+"");
        params.addBodyParameter("page",""+page);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                NearByRoutes bean = JSON.parseObject(s, NearByRoutes.class);
                if (bean.getCode().equals("SUCCESS")){
                        if(freshType==1){
                            routes.clear();
                        }
                    if (bean.getData().getDataList().size()==0){
                        tv_nodata.setVisibility(View.VISIBLE);
                    }else {
                        tv_nodata.setVisibility(View.GONE);
                    }
                        routes.addAll(bean.getData().getDataList());
                        routesAdapter.notifyDataSetChanged();
                    if (bean.getData().getNext().equals("0")){
                        hasNext=false;
                    }else {
                        hasNext=true;
                    }
                    rel_fail.setVisibility(View.GONE);
                    huoyuanListView.onRefreshComplete();
                }else if (bean.getCode().equals("FAIL_AUTH")){
                    EMClient.getInstance().logout(false);
                    Intent intent=new Intent(getActivity(),LoginActivity.class);
                    intent.putExtra("relogin",true);
                    startActivity(intent);
                }
                else {
                    rel_fail.setVisibility(View.VISIBLE);
                    tv_fail.setText("系统繁忙，请点击重试");
                }
                DialogUtils.dismissDialog();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                rel_fail.setVisibility(View.VISIBLE);
                DialogUtils.dismissDialog();
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                huoyuanListView.onRefreshComplete();
            }
        });
    }

    /**
     * 获取附近的运单数据
     */
    private void goodsData(){
        DialogUtils.showDialog(getActivity());
        RequestParams params = new RequestParams(UrlConstance.NEARBY_CAR_GO);
        params.setConnectTimeout(60000);
        params.addBodyParameter("token",getActivity().getSharedPreferences("user", Context.MODE_PRIVATE).getString("token", ""));
        params.addBodyParameter("v", "1.0");
        params.addBodyParameter("longitude",mLocation.getLongitude()+"");
        params.addBodyParameter("latitude", mLocation.getLatitude()+"");
        params.addBodyParameter("page",        ""+page);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                NearByGoods bean = JSON.parseObject(s, NearByGoods.class);
                if (bean.getCode().equals("SUCCESS")){
                    if (freshType==1){
                        goods.clear();
                    }
                    if (bean.getData().getDataList().size()==0){
                        tv_nodata.setVisibility(View.VISIBLE);
                    }else {
                        tv_nodata.setVisibility(View.GONE);
                    }
                    goods.addAll(bean.getData().getDataList());
                    if (bean.getData().getNext().equals("0")){
                        hasNext=false;
                    }else {
                        hasNext=true;
                    }
                    cargoAdapter.notifyDataSetChanged();
                    rel_fail.setVisibility(View.GONE);
                    huoyuanListView.onRefreshComplete();
                    }
                else if (bean.getCode().equals("FAIL_AUTH")){
                    EMClient.getInstance().logout(false);
                    Intent intent=new Intent(getActivity(),LoginActivity.class);
                    intent.putExtra("relogin",true);
                    startActivity(intent);
                }
                else {
                    rel_fail.setVisibility(View.VISIBLE);
                    tv_fail.setText("系统繁忙，请点击重试");
                    DialogUtils.dismissDialog();
                }
                DialogUtils.dismissDialog();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                rel_fail.setVisibility(View.VISIBLE);
                DialogUtils.dismissDialog();
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                huoyuanListView.onRefreshComplete();
            }
        });
    }
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        page=1;
        freshType=1;
        initListData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {

        page++;
        freshType=2;
        if (!hasNext){
            Toast.makeText(getActivity(),"暂无更多",Toast.LENGTH_SHORT).show();
            huoyuanListView.postDelayed(new Runnable() {
                @Override
                 public void run() {
                    huoyuanListView.onRefreshComplete();
                }
            }, 1000L);
        }
        else
        {
            initListData();
        }
    }

    public class LocalImageHolderView implements Holder<String> {
        private ImageView imageView;
        @Override
        public View createView(Context context) {
            //可以通过layout文件来创建，也可以用代码创建，不一定是Image，任何控件都可以进行翻页
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, int position, String data) {
            ImageOptions options = new ImageOptions.Builder()
                    .setFadeIn(true)
                    .setLoadingDrawableId(R.mipmap.banner_fail)
                    .setFailureDrawableId(R.mipmap.banner_fail)
                    .build();
            x.image().bind(imageView,data,options);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), BannerDetailActivity.class);
                    intent.putExtra("title",bannerTitles.get(position));
                    intent.putExtra("site",bannersSites.get(position));
                    startActivity(intent);
                }
            });
        }
    }


    /**
     * 监听是否有环信推送，如果有则刷新红点状态
     */
    EMMessageListener msgListener = new EMMessageListener() {

        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mHandler.sendEmptyMessage(0);
                }
            }).start();
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {

            mHandler.sendEmptyMessage(0);
        }

        @Override
        public void onMessageReadAckReceived(List<EMMessage> messages) {
        }
        @Override
        public void onMessageDeliveryAckReceived(List<EMMessage> message) {
        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {
            mHandler.sendEmptyMessage(0);
        }
    };

    Handler mHandler=new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case 0:
                    redPot.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        EMClient.getInstance().chatManager().addMessageListener(msgListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EMClient.getInstance().chatManager().removeMessageListener(msgListener);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        locationClient.stop();
    }

/*-------------------------------------------------获得定位信息-------------------------------------------------------*/

    public BDLocationListener myListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            //mLocation 即为获取的地址信息
            if (location!=null) {
                mLocation=location;
                if ((mLocation.getLatitude()+"").equals("4.9E-324")){
                    mLocation.setLatitude(0);
                    mLocation.setLongitude(0);

                }
                locationClient.stop();
                page=1;
                freshType=1;
                initListData();

            }
        }
    };

}
