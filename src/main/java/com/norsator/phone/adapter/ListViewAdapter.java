/*
 * Shows each string of a shared list as one text row. The text alignment is fixed by mode when the
 * row is first inflated.
 */
package com.norsator.phone.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.morphodata.norsator.R;

import java.util.List;

/**
 * 文字列表，Spinner 和 ListView 共用。每行一个字符串；getItem 返回该字符串。
 * mode 0：短的值（年月日、时段）居中显示；mode 1：类型、搜索提示等靠左显示。
 */
public class ListViewAdapter extends BaseAdapter {
    private Context context;
    /**
     * Kept by reference: callers clear and refill this list, then call notifyDataSetChanged.
     */
    private List<String> data;
    /**
     * 0 centres the text; any other value aligns it left, centred vertically.
     */
    private int mode;

    public ListViewAdapter(Context context, List<String> data, int mode) {
        this.context = context;
        this.data = data;
        this.mode = mode;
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
        TextView tv_text;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_list_text, parent, false);
            tv_text = (TextView) convertView.findViewById(R.id.tv_text);
            // Gravity is set only when inflating. That is enough because mode never changes after
            // construction and every row of one adapter uses it.
            if (mode == 0) {
                tv_text.setGravity(Gravity.CENTER);
            } else {
                tv_text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            }
            // The TextView itself is the tag, so reuse skips findViewById.
            convertView.setTag(tv_text);
        } else {
            tv_text = (TextView) convertView.getTag();
        }
        tv_text.setText(data.get(position));
        return convertView;
    }
}
