/*
 * Shows the signed-in user's profile page and routes its rows to other screens. Each time the view
 * is created and each time the fragment resumes, initData sends two GET requests carrying the
 * token stored in the "user" preferences: one for profile details and one for an order count.
 * Their replies update the views and write fields back into the same preferences. onClick later
 * reads those fields to choose a certification or car screen. A FAIL_AUTH reply to either request
 * logs out of EMClient and opens LoginActivity with "relogin" set.
 */
package com.norsator.phone.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.norsator.phone.activities.HistoryOrderActivity;
import com.norsator.phone.activities.IdentifiedActivity;
import com.norsator.phone.activities.IdentifyDetailsActivity;
import com.norsator.phone.activities.LoginActivity;
import com.norsator.phone.activities.MyCarsActivity;
import com.norsator.phone.activities.MyCommentActivity;
import com.norsator.phone.activities.MyFriendsActivity;
import com.norsator.phone.activities.PersonalMessageActivity;
import com.norsator.phone.activities.ReleaseMessageActivity;
import com.norsator.phone.activities.SettingActivity;
import com.norsator.phone.beans.OrderNumber;
import com.norsator.phone.beans.UserInfo;
import com.norsator.phone.constance.UrlConstance;
import com.norsator.phone.utils.DialogUtils;
import com.hyphenate.chat.EMClient;
import com.morphodata.norsator.R;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class UserFragment extends Fragment implements View.OnClickListener {
    private TextView tv_name;
    private TextView tv_mobile;
    private TextView tv_outNum_day;
    private ImageView img_edit;
    private ImageView img_user_head;
    private ImageView img_certif;
    private ImageView img_red_pot;
    private RelativeLayout rel_identify_details;
    private RelativeLayout rel_history_order;
    private TextView tv_orders;
    private RelativeLayout rel_orders;
    private RelativeLayout rel_my_friends;
    private RelativeLayout rel_release_message;
    private RelativeLayout rel_my_cars;
    private RelativeLayout rel_my_comment;
    private RelativeLayout rel_setting;
    private RelativeLayout rel_change_role;
    private RelativeLayout rel_fail;
    private ImageView img_fail;
    private TextView tv_fail;
    /**
     * Read from the "user" preferences in initView. The default "0" hides the car row.
     */
    private String userType = "";
    /**
     * Becomes true when a profile reply reports an upgrade. No shown code sets it back to false,
     * so it stays true for the rest of this fragment instance. onClick passes it to
     * SettingActivity.
     */
    private boolean canUpdate = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user, container, false);
        initView(view);
        initListener();
        initData();
        return view;
    }

    /**
     * Called from onCreateView, from onResume and from the retry text. Both requests start
     * together and their replies may arrive in either order.
     */
    private void initData() {
        initUserInfo();
        // Only initUserInfo shows the loading dialog, but both success handlers dismiss it, and so
        // does a user-info failure. Whichever arrives first closes it.
        initOrderNumber();
    }

    /**
     * Fetches the order count, caches it under "count" and shows the badge only when the count is
     * not "0".
     */
    private void initOrderNumber() {
        RequestParams params = new RequestParams(UrlConstance.INCOMPLETE);
        // 60000 ms gives the connection up to one minute before onError runs.
        params.setConnectTimeout(60000);
        // A missing token is sent as an empty string. The server's reply then takes one of the
        // three branches below.
        params.addBodyParameter("token", getActivity().getSharedPreferences("user", Context.MODE_PRIVATE).getString("token", ""));
        params.addBodyParameter("v", "1.0");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The page may be gone when the reply arrives.
                if (getActivity() == null) {
                    return;
                }
                // Parsed without a null check, so the reply body must carry a code and, on
                // SUCCESS, a data object.
                OrderNumber bean = JSON.parseObject(result, OrderNumber.class);
                if (bean.getCode().equals("SUCCESS")) {
                    SharedPreferences mSharedPreferences = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    // The count is written and then read back from preferences to decide
                    // visibility. For example, a count of "3" shows rel_orders with text "3". A
                    // count of "0" hides it.
                    editor.putString("count", bean.getData().getCount());
                    editor.commit();

                    if (!getActivity().getSharedPreferences("user", Context.MODE_PRIVATE).getString("count","").equals("0")){
                        rel_orders.setVisibility(View.VISIBLE);
                        tv_orders.setText(getActivity().getSharedPreferences("user", Context.MODE_PRIVATE).getString("count",""));
                    }else {
                        rel_orders.setVisibility(View.GONE);
                    }
                } else if (bean.getCode().equals("FAIL_AUTH")){
                    EMClient.getInstance().logout(false);
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("relogin",true);
                    startActivity(intent);
                }else {
                    Toast.makeText(getActivity(), "系统繁忙", Toast.LENGTH_SHORT).show();
                }
                // Runs after every reply branch, including FAIL_AUTH and the busy toast, once the
                // page is still attached.
                DialogUtils.dismissDialog();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network failure here only shows a toast.
                Toast.makeText(getActivity(), "网络出错", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });

    }

    /**
     * Loads the profile, fills the header views, caches name, mobile, certif, sex and avatar in
     * the "user" preferences, and updates the certification badge and upgrade dot.
     */
    private void initUserInfo() {
        // The dialog opens before the request, so a reply or an error must dismiss it.
        DialogUtils.showDialog(getActivity());
        RequestParams params = new RequestParams(UrlConstance.USER_INFO);
        params.setConnectTimeout(60000);
        params.addBodyParameter("token", getActivity().getSharedPreferences("user", Context.MODE_PRIVATE).getString("token", ""));
        params.addBodyParameter("v", "1.0");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The page may be gone when the reply arrives.
                if (getActivity() == null) {
                    return;
                }
                UserInfo bean = JSON.parseObject(result, UserInfo.class);
                if (bean.getCode().equals("SUCCESS")) {
                    // The default portrait is used both while the avatar loads and when it fails,
                    // so the view never shows an empty image.
                    ImageOptions options = new ImageOptions.Builder()
                            .setFadeIn(true)
                            .setLoadingDrawableId(R.mipmap.portrait_default)
                            .setFailureDrawableId(R.mipmap.portrait_default)
                            .build();
                    x.image().bind(img_user_head, bean.getData().getUserAvatar(), options);
                    // A null or empty name leaves whatever text the view already has.
                    if (bean.getData().getName() != null && !bean.getData().getName().equals("")) {
                        tv_name.setText(bean.getData().getName());
                    }
                    // Only the exact string "1" counts as an upgrade. Any other value hides the
                    // dot but leaves canUpdate unchanged.
                    if (bean.getData().getNeedUpgrade().equals("1")) {
                        img_red_pot.setVisibility(View.VISIBLE);
                        canUpdate = true;
                    } else {
                        img_red_pot.setVisibility(View.GONE);
                    }


                    tv_mobile.setText(bean.getData().getMobile());
                    // Built from two reply fields. For example, an outNum of 2 and days of 30
                    // produce "已违规2次，已使用30天".
                    tv_outNum_day.setText("已违规" + bean.getData().getOutNum() + "次，已使用" + bean.getData().getDays() + "天");
                    // These cached values outlive this page and are what onClick reads for the
                    // certif checks.
                    SharedPreferences mSharedPreferences = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    editor.putString("name", bean.getData().getName());
                    editor.putString("mobile", bean.getData().getMobile());
                    // The cached certif drives the certification badge in initView and the
                    // branches in onClick. initView reads it before this request returns, so the
                    // badge is set again below from the value just returned.
                    editor.putString("certif", bean.getData().getCertif());
                    editor.putString("sex", bean.getData().getSex());
                    editor.putString("head", bean.getData().getUserAvatar());
                    editor.commit();
                    img_certif.setVisibility("Y".equals(bean.getData().getCertif()) ? View.VISIBLE : View.GONE);

                    // A successful load hides the failure row. tv_fail inside it retries through
                    // initData.
                    rel_fail.setVisibility(View.GONE);
                } else if (bean.getCode().equals("FAIL_AUTH")){
                    EMClient.getInstance().logout(false);
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("relogin",true);
                    startActivity(intent);
                }else {
                    Toast.makeText(getActivity(), "系统繁忙", Toast.LENGTH_SHORT).show();
                }
                DialogUtils.dismissDialog();



            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(getActivity(), "网络出错", Toast.LENGTH_SHORT).show();
                DialogUtils.dismissDialog();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });


    }


    private void initListener() {
        img_edit.setOnClickListener(this);
        rel_identify_details.setOnClickListener(this);
        rel_history_order.setOnClickListener(this);
        rel_my_friends.setOnClickListener(this);
        rel_release_message.setOnClickListener(this);
        rel_my_cars.setOnClickListener(this);
        rel_my_comment.setOnClickListener(this);
        rel_setting.setOnClickListener(this);
        rel_change_role.setOnClickListener(this);
        // The failure text acts as a retry button. Its onClick branch runs both requests again.
        tv_fail.setOnClickListener(this);
    }


    private void initView(View view) {
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_mobile = (TextView) view.findViewById(R.id.tv_mobile);
        tv_outNum_day = (TextView) view.findViewById(R.id.tv_outNum_day);
        img_edit = (ImageView) view.findViewById(R.id.img_edit);
        img_user_head = (ImageView) view.findViewById(R.id.img_userhead);
        img_certif = (ImageView) view.findViewById(R.id.img_certif);
        // The badge is shown only for "Y". A missing value defaults to "0" and hides it until the
        // profile load sets it.
        if (!getActivity().getSharedPreferences("user", Context.MODE_PRIVATE).getString("certif", "0").equals("Y")) {
            img_certif.setVisibility(View.GONE);
        }
        img_red_pot = (ImageView) view.findViewById(R.id.img_red_pot);

        rel_identify_details = (RelativeLayout) view.findViewById(R.id.rel_identify_detail);
        rel_history_order = (RelativeLayout) view.findViewById(R.id.rel_history_order);
        tv_orders = (TextView) view.findViewById(R.id.tv_orders);
        rel_orders = (RelativeLayout) view.findViewById(R.id.rel_orders);
        rel_my_friends = (RelativeLayout) view.findViewById(R.id.rel_my_friends);
        rel_release_message = (RelativeLayout) view.findViewById(R.id.rel_release_message);
        rel_my_cars = (RelativeLayout) view.findViewById(R.id.rel_my_car);
        rel_my_comment = (RelativeLayout) view.findViewById(R.id.rel_my_comment);
        rel_setting = (RelativeLayout) view.findViewById(R.id.rel_setting);
        rel_change_role = (RelativeLayout) view.findViewById(R.id.rel_change_role);
        rel_fail = (RelativeLayout) view.findViewById(R.id.rel_fail);
        img_fail = (ImageView) view.findViewById(R.id.img_fail);
        tv_fail = (TextView) view.findViewById(R.id.tv_fail);
        // Only "0" or a missing value hides the car row. Any other user type leaves it visible.
        userType = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE).getString("user_type", "0");
        if (userType.equals("0")) {
            rel_my_cars.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            // Retry: shows the dialog again and reissues both requests.
            case R.id.tv_fail:
                initData();
                break;
            case R.id.img_edit:
                intent = new Intent(getActivity(), PersonalMessageActivity.class);
                startActivity(intent);
                break;
            case R.id.rel_identify_detail:
                // Routes on the cached certif. "Y" opens the certified view, "W" shows a
                // pending-review toast, and anything else opens the identity form, including the
                // default "0" when nothing is cached.
                if (getActivity().getSharedPreferences("user", Context.MODE_PRIVATE).getString("certif", "0").equals("Y")) {
                    intent = new Intent(getActivity(), IdentifiedActivity.class);
                    startActivity(intent);
                } else if (getActivity().getSharedPreferences("user", Context.MODE_PRIVATE).getString("certif", "0").equals("W")) {
                    Toast.makeText(getActivity(), "身份正在验证审核中", Toast.LENGTH_SHORT).show();
                } else {
                    intent = new Intent(getActivity(), IdentifyDetailsActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.rel_history_order:
                intent = new Intent(getActivity(), HistoryOrderActivity.class);
                startActivity(intent);
                break;
            case R.id.rel_my_friends:
                intent = new Intent(getActivity(), MyFriendsActivity.class);
                startActivity(intent);
                break;
            case R.id.rel_release_message:
                intent = new Intent(getActivity(), ReleaseMessageActivity.class);
                startActivity(intent);
                break;
            case R.id.rel_my_car:
                // This branch uses "" as its default, not "0". "Y" opens the car list and "N"
                // opens the identity form. Anything else, such as "W" or a missing value, only
                // shows a wait toast, whereas the identity row would open the form in that case.
                if (getActivity().getSharedPreferences("user", Context.MODE_PRIVATE).getString("certif", "").equals("Y")) {
                    intent = new Intent(getActivity(), MyCarsActivity.class);
                    startActivity(intent);
                } else if (getActivity().getSharedPreferences("user", Context.MODE_PRIVATE).getString("certif", "").equals("N")) {
                    intent = new Intent(getActivity(), IdentifyDetailsActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), "请等待审核通过", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.rel_my_comment:
                intent = new Intent(getActivity(), MyCommentActivity.class);
                startActivity(intent);
                break;
            case R.id.rel_change_role:
                // "change" tells LoginActivity it was opened to switch roles, unlike "relogin"
                // from an auth failure.
                intent = new Intent(getActivity(), LoginActivity.class);
                intent.putExtra("change", true);
                startActivity(intent);
                break;
            case R.id.rel_setting:
                intent = new Intent(getActivity(), SettingActivity.class);
                // Carries the upgrade flag from the last profile reply, or false if none has
                // reported one yet.
                intent.putExtra("canUpdate", canUpdate);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onCreateView also calls initData, so when the page first appears both requests are sent
        // from onCreateView and again from here. Every later return to the page refreshes them
        // once.
        initData();
    }


}
