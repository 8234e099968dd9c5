/*
 * Shows place search results as rows with a name and an address, read from two parallel lists.
 * Only names decides the row count, and getItem returns the name.
 */
package com.norsator.phone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.morphodata.norsator.R;

import java.util.List;

/**
 * 地点搜索结果：名称和地址。
 * The callers fill the two lists together, one entry per place; a place without an address
 * shows an empty address line.
 */
public class SearchResultAdapter extends BaseAdapter {
    private Context context;
    private List<String> names;
    private List<String> address;

    public SearchResultAdapter(Context context, List<String> names, List<String> address) {
        this.context = context;
        this.names = names;
        this.address = address;
    }

    @Override
    public int getCount() {
        // Only names sets the count, so extra entries in a longer address list are never shown.
        return names.size();
    }

    @Override
    public Object getItem(int position) {
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_search_result, parent, false);
            holder = new ViewHolder();
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_name.setText(names.get(position));
        // Guards against address being shorter than names. With 3 names and 2 addresses, position
        // 2 gets "". The else branch also clears a reused row's old address.
        if (position < address.size()) {
            holder.tv_address.setText(address.get(position));
        } else {
            holder.tv_address.setText("");
        }
        return convertView;
    }

    static class ViewHolder {
        TextView tv_name;
        TextView tv_address;
    }
}
