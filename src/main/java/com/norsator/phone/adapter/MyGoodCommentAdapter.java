/*
 * Shows a list of good reviews using the same item_comment layout as the bad-review list. Each row
 * has a fixed good-review label, the start place, the destination and the start time joined to the
 * noon type code. Views are reused through a ViewHolder held in the view tag. The adapter reads
 * the caller's list directly, so changes to it appear after notifyDataSetChanged.
 */
package com.norsator.phone.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norsator.phone.beans.Comment;
import com.morphodata.norsator.R;

import java.util.List;

/**
 * 好评界面
 */

public class MyGoodCommentAdapter extends BaseAdapter {
    private Activity activity;
    List<Comment.DataBean.DataListBean> data;

    public MyGoodCommentAdapter(Activity activity, List<Comment.DataBean.DataListBean> data) {
        this.activity = activity;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder=null;
        if(convertView==null){
            viewHolder=new ViewHolder();
            convertView= LayoutInflater.from(activity).inflate(R.layout.item_comment,null);
            viewHolder.tv_comment= (TextView) convertView.findViewById(R.id.tv_comment);
            viewHolder.tv_start= (TextView) convertView.findViewById(R.id.tv_start);
            viewHolder.tv_destination= (TextView) convertView.findViewById(R.id.tv_destination);
            viewHolder.tv_startTime= (TextView) convertView.findViewById(R.id.tv_startTime);
            convertView.setTag(viewHolder);
        }else{
            viewHolder= (ViewHolder) convertView.getTag();
        }
        // Every row gets the same label, since this adapter holds only good reviews.
        viewHolder.tv_comment.setText("好评");
        viewHolder.tv_start.setText(data.get(position).getStartPlace());
        viewHolder.tv_destination.setText(data.get(position).getDestination());
        if(data.get(position).getNoonType().equals("0")){

        }else if (data.get(position).getNoonType().equals("1")){

        }else if(data.get(position).getNoonType().equals("2")){

        }else if(data.get(position).getNoonType().equals("3")){
        }
        // Shows the raw noonType code after a space; for example, code "2" appears as the start
        // time followed by " 2". A null noonType would already have thrown at the equals checks
        // above.
        viewHolder.tv_startTime.setText(data.get(position).getStartTime()+" "+data.get(position).getNoonType());
        return convertView;
    }

    public class ViewHolder{
        TextView tv_comment;
        TextView tv_start;
        TextView tv_destination;
        TextView tv_startTime;
    }
}
