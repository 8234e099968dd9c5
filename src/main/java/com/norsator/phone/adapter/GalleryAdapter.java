/*
 * Shows picture paths in a RecyclerView, where an entry equal to "1" is the add slot. The adapter
 * only draws the entries. Taps on a picture or on its delete button are passed, with the position
 * and the shared list, to the AskPicCallback given through setCallback. The callback must
 * therefore be set before the first tap, and it decides how the list changes.
 */
package com.norsator.phone.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.morphodata.norsator.R;

import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder>
{

    private LayoutInflater mInflater;
    /**
     * This is the caller's list, not a copy, and the callback receives this same list to change.
     */
    private List<String> mDatas;
    private AskPicCallback mCallback;

    /**
     * onAdd receives the tapped picture view, and onDelete receives the delete button together
     * with the picture view.
     */
    public interface AskPicCallback{
        void onAdd(int position, List<String> data, ImageView v);
        void onDelete(int position, List<String> data, ImageView view,ImageView view_add);
    }

    public void setCallback(AskPicCallback callback){
        this.mCallback = callback;
    }

    public GalleryAdapter(Context context, List<String> datas)
    {
        mInflater = LayoutInflater.from(context);
        mDatas = datas;
    }

    @Override
    public int getItemCount()
    {
        return mDatas.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        ImageView img_add;
        ImageView img_delete;
        public ViewHolder(View itemView)
        {
            super(itemView);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = mInflater.inflate(R.layout.layout_ask_pic, parent,
                false);
        GalleryAdapter.ViewHolder viewHolder = new GalleryAdapter.ViewHolder(view);
        viewHolder.img_add = (ImageView) view.findViewById(R.id.iv_ask_pic);
        viewHolder.img_delete = (ImageView) view.findViewById(R.id.iv_ask_pic_delete);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position)
    {
        // The listener is set again on each bind, so it reports the position this holder was last
        // bound to.
        viewHolder.img_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.onAdd(position,mDatas,viewHolder.img_add);
            }
        });


        // An entry equal to "1" is the add slot: the "+" art and no delete button. Any other entry
        // is a picture's file path: the picture and the delete button.
        if (mDatas.get(position).equals("1")){
            viewHolder.img_add.setImageResource(android.R.drawable.ic_input_add);
            viewHolder.img_delete.setVisibility(View.GONE);
        }else {
            // BitmapFactory returns null for a path it cannot decode, which leaves the picture
            // view empty.
            viewHolder.img_add.setImageBitmap(BitmapFactory.decodeFile(mDatas.get(position)));
            viewHolder.img_delete.setVisibility(View.VISIBLE);
        }

        viewHolder.img_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.onDelete(position,mDatas,viewHolder.img_delete,viewHolder.img_add);
            }
        });
    }
}
