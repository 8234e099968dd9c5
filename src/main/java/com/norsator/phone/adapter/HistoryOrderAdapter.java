/*
 * Shows a list of past orders and turns each row's buttons into order actions that are posted to
 * the server. For each row, getView picks the status text and the status button from the pair of
 * userType and the row's status code, then attaches listeners to the complain, cancel, contact and
 * status buttons. A status click either posts a new status through updataStatus or opens the
 * rating popup in showComment, whose submit posts through comment. Both requests send the token
 * saved under "user" and report problems through the host's rel_fail and tv_fail views. A
 * successful status change calls the host's callback so the host can reload the list.
 */
package com.norsator.phone.adapter;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.norsator.phone.activities.ComplainActivity;
import com.norsator.phone.activities.LoginActivity;
import com.norsator.phone.beans.BasicBean;
import com.norsator.phone.beans.HistoryOrder;
import com.norsator.phone.beans.UserInfo;
import com.norsator.phone.constance.UrlConstance;
import com.norsator.phone.utils.DialogUtils;
import com.hyphenate.chat.EMClient;
import com.morphodata.norsator.R;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Adapter over the list handed in by the host; it reads that list on every call and never copies
 * or changes it.
 */
public class HistoryOrderAdapter extends BaseAdapter {

    /**
     * Rows shown by the list, in display order; position indexes into this list in every method
     * below.
     */
    List<HistoryOrder.DataBean.DataListBean> data;
    private Activity activity;
    /**
     * Compared with "0" and "1" in getView; it must not be null because equals is called on it
     * directly.
     */
    private String userType;
    /**
     * Failure panel owned by the host screen: it is made visible on request errors or a NACK code,
     * and a successful rating hides it again.
     */
    private RelativeLayout rel_fail;
    private TextView tv_fail;
    /**
     * Evaluation value sent as evaluateType, 1 or 2: the choice in the popup that is open.
     */
    int evaluateType=1;
    /**
     * Called after a status update succeeds; setCallback must have been called before that, or
     * refresh() is invoked on null.
     */
    private HistoryOrderCallBack callBack;

    /**
     * Registers the host that reloads the data once a status change has been accepted.
     */
    public void setCallback(HistoryOrderCallBack callback) {
        this.callBack=callback;
    }

    /**
     * Lets the host reload the orders after the server accepts a new status.
     */
    public interface HistoryOrderCallBack{
        void refresh();
    }

    /**
     * Keeps references to the host activity and its failure views, because the later dialogs,
     * toasts and requests all need them.
     */
    public HistoryOrderAdapter(Activity activity, List<HistoryOrder.DataBean.DataListBean> data,
                               String userType, RelativeLayout rel_fail, TextView tv_fail) {
        this.activity=activity;
        this.data=data;
        this.userType=userType;
        this.rel_fail=rel_fail;
        this.tv_fail=tv_fail;
    }
    @Override
    public int getCount() {
        // Throws if data is null, so the host must pass a list, even an empty one.
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated and its views are looked up once and cached in a ViewHolder tag; a
        // recycled row reuses that tag. Every field below is therefore reset on each call, or it
        // would show the previous order's values.
        if (convertView == null) {
            viewHolder=new ViewHolder();
            convertView= LayoutInflater.from(activity).inflate(R.layout.item_history_order,null);
            viewHolder.tv_start=(TextView) convertView.findViewById(R.id.tv_startPlace);
            viewHolder.tv_destination=(TextView) convertView.findViewById(R.id.tv_destination);
            viewHolder.tv_startTime=(TextView) convertView.findViewById(R.id.tv_startTime);
            viewHolder.name=(TextView) convertView.findViewById(R.id.name);
            viewHolder.tv_mobile=(TextView) convertView.findViewById(R.id.tv_mobile);
            viewHolder.tv_fee=(TextView) convertView.findViewById(R.id.tv_fee);
            viewHolder.tv_status=(TextView) convertView.findViewById(R.id.tv_status);
            viewHolder.btn_complain=(Button) convertView.findViewById(R.id.btn_complain);
            viewHolder.btn_cancel_order=(Button) convertView.findViewById(R.id.btn_cancel);
            viewHolder.btn_contact=(Button) convertView.findViewById(R.id.btn_contact);
            viewHolder.btn_status=(Button) convertView.findViewById(R.id.btn_status);
            convertView.setTag(viewHolder);
        }else {
            viewHolder=(ViewHolder) convertView.getTag();
        }
        // Anonymous listeners can only capture final locals, so the holder is copied into a final
        // variable.
        final ViewHolder finalViewHolder = viewHolder;
        viewHolder.tv_start.setText(data.get(position).getStartPlace());
        viewHolder.tv_destination.setText(data.get(position).getDestination());
        // Shows the start time and the noon type joined by one space.
        viewHolder.tv_startTime.setText(data.get(position).getStartTime()+""+" "+data.get(position).getNoonType());
        viewHolder.name.setText(data.get(position).getName());
        viewHolder.tv_mobile.setText(data.get(position).getMobile());
        // Prefixing an empty string makes the fee text a string, whatever type getFee returns.
        viewHolder.tv_fee.setText(""+data.get(position).getFee());
        // A recycled row may have come from a rated order whose text was turned gray, so the color
        // is reset to white first.
        viewHolder.btn_status.setTextColor(Color.WHITE);
        // Under userType "0" the labels speak of shipping goods and of waiting for the vehicle
        // owner, and the button offers 发货 (ship) for status 0 and 2 and 确认到达 (confirm arrival) for
        // 6.
        if (userType.equals("0")){
            // getStatus must not be null, since equals is called on it; status values other than
            // "0" to "9" match no branch below.
            if (data.get(position).getStatus().equals("0")||data.get(position).getStatus().equals("1")){
                viewHolder.tv_status.setText("订单未生成，待确认");
                if (data.get(position).getStatus().equals("1")){
                    viewHolder.btn_status.setVisibility(View.GONE);
                }else {
                    viewHolder.btn_status.setVisibility(View.VISIBLE);
                    viewHolder.btn_status.setText("发货");
                    viewHolder.btn_status.setBackgroundResource(R.drawable.orange_button_small);
                }
            }else if (data.get(position).getStatus().equals("2")){
                viewHolder.tv_status.setText("订单已生成，是否发货");
                viewHolder.btn_status.setVisibility(View.VISIBLE);
                viewHolder.btn_status.setText("发货");
                viewHolder.btn_status.setBackgroundResource(R.drawable.orange_button_small);

            }else if (data.get(position).getStatus().equals("3")){
                viewHolder.tv_status.setText("已发货，待车主发车");
                viewHolder.btn_status.setVisibility(View.GONE);
            }else if (data.get(position).getStatus().equals("4")) {
                viewHolder.tv_status.setText("车主已收货,待发车");
                viewHolder.btn_status.setVisibility(View.GONE);
            }else if (data.get(position).getStatus().equals("5")){
                viewHolder.tv_status.setText("车主已发车");
                viewHolder.btn_status.setVisibility(View.GONE);
            }else if (data.get(position).getStatus().equals("6")){
                viewHolder.tv_status.setText("车主已到达，待确认");
                viewHolder.btn_status.setVisibility(View.VISIBLE);
                viewHolder.btn_status.setText("确认到达");
                viewHolder.btn_status.setBackgroundResource(R.drawable.orange_button_small);
            }else if (data.get(position).getStatus().equals("7")){
                viewHolder.tv_status.setText("订单已完成");
                viewHolder.btn_status.setVisibility(View.VISIBLE);
                // An evaluateType of "0" means the order has not been rated, so the orange 评价
                // button is offered; any other value shows the gray, unclickable 已评价.
                if (data.get(position).getEvaluateType().equals("0")){
                    viewHolder.btn_status.setText("评价");
                    viewHolder.btn_status.setBackgroundResource(R.drawable.orange_button_small);
                }else {
                    viewHolder.btn_status.setText("已评价");
                    viewHolder.btn_status.setTextColor(Color.rgb(136,136,136));
                    viewHolder.btn_status.setClickable(false);
                    viewHolder.btn_status.setBackgroundResource(R.drawable.radiu_gray);
                }
            }else if (data.get(position).getStatus().equals("8")){
                viewHolder.tv_status.setText("订单取消申请中");
                viewHolder.btn_status.setVisibility(View.GONE);
            }else if (data.get(position).getStatus().equals("9")){
                viewHolder.tv_status.setText("订单已取消");
                viewHolder.btn_status.setVisibility(View.GONE);
            }
        }else if (userType.equals("1")){
            if (data.get(position).getStatus().equals("0")||data.get(position).getStatus().equals("1")){
                viewHolder.tv_status.setText("订单未生成，待确认");
                if (data.get(position).getStatus().equals("0")){
                    viewHolder.btn_status.setVisibility(View.GONE);
                }else {
                    viewHolder.btn_status.setVisibility(View.VISIBLE);
                    viewHolder.btn_status.setText("确认");
                    viewHolder.btn_status.setBackgroundResource(R.drawable.orange_button_small);
                }
            }else if (data.get(position).getStatus().equals("2")){
                viewHolder.tv_status.setText("已确认，待收货");
                viewHolder.btn_status.setVisibility(View.GONE);

            }else if (data.get(position).getStatus().equals("3")){
                viewHolder.tv_status.setText("货主已发货，待发车");
                viewHolder.btn_status.setVisibility(View.VISIBLE);
                viewHolder.btn_status.setText("发车");
                viewHolder.btn_status.setBackgroundResource(R.drawable.orange_button_small);
            }else if (data.get(position).getStatus().equals("4")) {
                viewHolder.tv_status.setText("货主已发货，待发车");
                viewHolder.btn_status.setVisibility(View.VISIBLE);
                viewHolder.btn_status.setText("发车");
                viewHolder.btn_status.setBackgroundResource(R.drawable.orange_button_small);
            }else if (data.get(position).getStatus().equals("5")){
                viewHolder.tv_status.setText("已发车，前往目的地");
                viewHolder.btn_status.setVisibility(View.VISIBLE);
                viewHolder.btn_status.setText("确认到达");
                viewHolder.btn_status.setBackgroundResource(R.drawable.orange_button_small);
            }else if (data.get(position).getStatus().equals("6")){
                viewHolder.tv_status.setText("已到达，待对方确认");
                viewHolder.btn_status.setVisibility(View.GONE);
            }else if (data.get(position).getStatus().equals("7")){
                viewHolder.tv_status.setText("订单已完成");
                viewHolder.btn_status.setVisibility(View.VISIBLE);
                if (data.get(position).getEvaluateType().equals("0")){
                    viewHolder.btn_status.setText("评价");
                    viewHolder.btn_status.setBackgroundResource(R.drawable.orange_button_small);
                }else{
                    viewHolder.btn_status.setText("已评价");
                    viewHolder.btn_status.setTextColor(Color.rgb(136,136,136));
                    viewHolder.btn_status.setClickable(false);
                    viewHolder.btn_status.setBackgroundResource(R.drawable.radiu_gray);
                }
            }else if (data.get(position).getStatus().equals("8")){
                viewHolder.tv_status.setText("订单取消申请中");
                viewHolder.btn_status.setVisibility(View.GONE);
            }else if (data.get(position).getStatus().equals("9")){
                viewHolder.tv_status.setText("订单已取消");
                viewHolder.btn_status.setVisibility(View.GONE);
            }
        }
        // The listeners are set again on every bind so that the captured position matches the
        // order the recycled row now shows.
        viewHolder.btn_complain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(activity,ComplainActivity.class);
                // The trade id is passed as a string extra under "id".
                intent.putExtra("id",""+data.get(position).getTradeId());
                activity.startActivity(intent);
            }
        });
        viewHolder.btn_cancel_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builer = new AlertDialog.Builder(activity);
                builer.setTitle("是否取消订单");
                builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The button is disabled until the request finishes, and updataStatus
                        // turns it back on in onFinished; the dialog posts status "7" for this
                        // row.
                        finalViewHolder.btn_cancel_order.setClickable(false);
                        updataStatus("7", position, finalViewHolder.btn_cancel_order);
                    }
                });
                builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //点击取消按钮,点击取消关闭dialog
                    }
                });
                AlertDialog dialog = builer.create();
                dialog.show();
            }
        });
        viewHolder.btn_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_CALL dials at once and needs the CALL_PHONE permission, so the permission
                // is checked before starting it.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + data.get(position).getMobile()));
                // Restores full window opacity and removes the dim flag before dialing.
                backgroundAlpha(1);
                // No runtime request is made here; without the permission the user only gets a
                // toast asking them to enable it by hand.
                if (ActivityCompat.checkSelfPermission(activity,
                        Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(activity, "电话权限被禁止，请手动开启", Toast.LENGTH_SHORT).show();
                }else {
                    activity.startActivity(intent);
                }
            }
        });
        viewHolder.btn_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This blocks repeat taps while a request or the popup is open; updataStatus's
                // onFinished or the popup's cancel button enables it again.
                finalViewHolder.btn_status.setClickable(false);
                // Status "7" opens the rating popup, "0" posts "2", "3" posts "4", and any other
                // status is posted back unchanged. For example, a row with status 0 whose 发货
                // button is tapped sends status=2.
                if (data.get(position).getStatus().equals("7")){
                    showComment(position, finalViewHolder.btn_status);
                }else if (data.get(position).getStatus().equals("0")){
                    updataStatus("2",position,finalViewHolder.btn_status);
                }else if (data.get(position).getStatus().equals("3")){
                    updataStatus("4",position,finalViewHolder.btn_status);
                }else {
                    updataStatus(data.get(position).getStatus(),position,finalViewHolder.btn_status);
                }
            }
        });
        // setOnClickListener makes the button clickable again, so a rated order's 已评价 is turned off here
        if (data.get(position).getStatus().equals("7") && !data.get(position).getEvaluateType().equals("0")) {
            viewHolder.btn_status.setClickable(false);
        }
        return convertView ;
    }
    /**
     * Opens a centered rating popup over a dimmed window; good or bad is stored in the shared
     * evaluateType field, and submit posts it through comment.
     */
    private void showComment(final int position, final Button btn_status) {
        View view=activity.getLayoutInflater().inflate(R.layout.layout_comment_pop,null);
        // Each popup opens with 好评 selected, so it starts from that value.
        evaluateType=1;
        final ImageView img_good=(ImageView) view.findViewById(R.id.img_good);
        final ImageView img_bad=(ImageView) view.findViewById(R.id.img_bad);
        final ImageView img_cancel=(ImageView) view.findViewById(R.id.img_cancel);
        RelativeLayout rel_submit=(RelativeLayout) view.findViewById(R.id.rel_submit);
        WindowManager manager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        // The popup is four fifths of the display width, computed in integers: a 1080-pixel
        // display gives 1080*4/5 = 864 pixels.
        final PopupWindow popupChange=new PopupWindow(view,manager.getDefaultDisplay().getWidth()*4/5, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The host activity's layout must contain R.id.img_back, because the popup is anchored to
        // that view's window.
        popupChange.showAtLocation((View) activity.findViewById(R.id.img_back), Gravity.CENTER,0,0);
        backgroundAlpha(0.7f);
        // Dismissal by any path, including outside touches or back, restores full opacity through
        // this listener.
        popupChange.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
        img_good.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                img_good.setImageResource(R.mipmap.goodcomment_selected);
                img_bad.setImageResource(R.mipmap.badcomment_unselected);
                // 1 means good and 2 means bad.
                evaluateType=1;
            }
        });
        img_bad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                img_good.setImageResource(R.mipmap.goodcomment_unselected);
                img_bad.setImageResource(R.mipmap.badcomment_selected);
                evaluateType=2;
            }
        });
        // Closing without rating re-enables the status button that the click handler disabled.
        img_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupChange.dismiss();
                backgroundAlpha(1f);
                btn_status.setClickable(true);
            }
        });
        // The button is shown as rated right away, before the server answers; the request's result
        // is reported only by toast or the failure panel.
        rel_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupChange.dismiss();
                backgroundAlpha(1f);
                comment(position,evaluateType);
                btn_status.setText("已评价");
                btn_status.setClickable(false);
                btn_status.setTextColor(Color.rgb(136,136,136));
                btn_status.setBackgroundResource(R.drawable.radiu_gray);
            }
        });
    }

    /**
     * Posts the rating for one order, with the value 1 or 2 from the popup as evaluateType and the
     * order's trade id; it does not refresh the list.
     */
    private void comment(int position, int comment) {
        DialogUtils.showDialog(activity,rel_fail);
        RequestParams params =new RequestParams(UrlConstance.TOCOMMENT);
        // The connect timeout is set in milliseconds, so 60000 gives 60 seconds.
        params.setConnectTimeout(60000);
        params.addBodyParameter("evaluateType",""+comment);
        params.addBodyParameter("tradeId",""+data.get(position).getTradeId());
        // The token comes from the "user" shared preferences; when none is saved, an empty string
        // is sent.
        params.addBodyParameter("token",activity.getSharedPreferences("user",Context.MODE_PRIVATE).getString("token",""));
        params.addBodyParameter("v","1.0");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The reply is parsed into BasicBean; a reply with no code leaves getCode null,
                // and equals on it then throws.
                BasicBean bean= JSON.parseObject(result,BasicBean.class);
                if (bean.getCode().equals("SUCCESS")){
                    Toast.makeText(activity, "评价成功！", Toast.LENGTH_SHORT).show();
                    rel_fail.setVisibility(View.GONE);
                }else if (bean.getCode().equals("FAIL_AUTH")) {
                    // On FAIL_AUTH the chat client is logged out and the login screen opens with
                    // relogin set to true.
                    EMClient.getInstance().logout(false);
                    Intent intent_login = new Intent(activity, LoginActivity.class);
                    intent_login.putExtra("relogin",true);
                    activity.startActivity(intent_login);
                }else if (bean.getCode().equals("NACK")){
                    rel_fail.setVisibility(View.VISIBLE);
                    tv_fail.setText("服务器出错，请点击重试");
                }
                // Runs after the branches above, so the progress dialog closes for every parsed
                // reply, including codes that match no branch.
                DialogUtils.dismissDialog();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                rel_fail.setVisibility(View.VISIBLE);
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

    /**
     * Posts a new status for one order using the same token and version parameters as comment; the
     * submit button is re-enabled when the request ends.
     */
    private void updataStatus(String status, final int position, final Button submit) {
        DialogUtils.showDialog(activity,rel_fail);
        RequestParams params=new RequestParams(UrlConstance.ORDER_STATUS);
        params.setConnectTimeout(60000);
        params.addBodyParameter("status",status);
        params.addBodyParameter("tradeId",""+data.get(position).getTradeId());
        params.addBodyParameter("token",activity.getSharedPreferences("user",Context.MODE_PRIVATE).getString("token",""));
        params.addBodyParameter("v","1.0");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The dialog is closed before the reply is parsed, so it still closes if parsing
                // later throws.
                DialogUtils.dismissDialog();
                UserInfo bean = JSON.parseObject(result,UserInfo.class);
                if (bean.getCode().equals("SUCCESS")){
                    Toast.makeText(activity, "提交成功！", Toast.LENGTH_SHORT).show();
                    // Only a SUCCESS code triggers the host reload; the FAIL_AUTH and NACK codes
                    // handle the result the same way comment does.
                    callBack.refresh();
                }else if (bean.getCode().equals("FAIL_AUTH")) {
                    EMClient.getInstance().logout(false);
                    Intent intent_login = new Intent(activity, LoginActivity.class);
                    intent_login.putExtra("relogin",true);
                    activity.startActivity(intent_login);
                }else if (bean.getCode().equals("NACK")){
                    rel_fail.setVisibility(View.VISIBLE);
                    tv_fail.setText("服务器出错，请点击重试");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                rel_fail.setVisibility(View.VISIBLE);
                DialogUtils.dismissDialog();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancellation, which undoes the setClickable(false)
                // the caller applied before the request.
                submit.setClickable(true);
            }
        });
    }
    /**
     * Sets the whole activity window's alpha; any value other than exactly 1 also adds
     * FLAG_DIM_BEHIND, for example the 0.7 used while the popup is open.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        // Only an exact 1 counts as full opacity, so the 1 and 1f passed elsewhere clear the dim
        // flag.
        if (bgAlpha == 1) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); // 不移除不能重现出现背景
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        activity.getWindow().setAttributes(lp);
    }
    /**
     * Caches one row's views so that findViewById runs only when a row is first inflated.
     */
    public class ViewHolder{
        TextView tv_start;
        TextView tv_destination;
        TextView tv_startTime;
        TextView name;
        TextView tv_mobile;
        TextView tv_fee;
        TextView tv_status;
        Button btn_complain;
        Button btn_cancel_order;
        Button btn_contact;
        Button btn_status;
    }
}
