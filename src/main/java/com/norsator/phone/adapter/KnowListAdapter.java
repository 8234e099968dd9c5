/*
 * Binds consultation posts to rows of an Android list. Each row shows the poster's avatar, name,
 * creation date, reply count and text, plus a grid of pictures when the post has any. getView
 * recycles row views through a ViewHolder stored as the view's tag, so each shown field is set
 * again on every call. The showReply flag is fixed at construction. It decides both whether a row
 * shows its reply box and whether tapping the row reports its position to the callback given
 * through setCallback.
 */
package com.norsator.phone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsator.phone.beans.Consult;
import com.norsator.phone.utils.Image;
import com.norsator.phone.utils.RoundImageView;
import com.norsator.phone.utils.SodukuGridView;
import com.morphodata.norsator.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class KnowListAdapter extends BaseAdapter {
    private List<List<Image>> imageList;
    private Context context;
    private List<Consult.DataBean.DataListBean>  mData;
    /**
     * Receives row taps. It must be set before any tap arrives while showReply is true, because
     * the click handler calls it directly.
     */
    private KnowListCallback mCallback;

    private boolean showReply;

    public void setCallback(KnowListCallback callback) {
        this.mCallback = callback;
    }

    /**
     * Implemented by the host to react when a row is tapped in reply mode; onReply gets the tapped
     * row's position in the data list.
     */
    public interface KnowListCallback {
        void onReply(int position);
    }

    public KnowListAdapter(Context context, List<Consult.DataBean.DataListBean> data, boolean showReply) {
        this.context = context;
        this.mData = data;
        this.showReply = showReply;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        // Picture URLs for this row, rebuilt on every call so pictures of an earlier post are not
        // carried into a recycled row.
        List<String> pics = new ArrayList<>();

        Consult.DataBean.DataListBean bean = mData.get(position);
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_ninegridlayout, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.im_pic = (RoundImageView) view.findViewById(R.id.im_pic);
            viewHolder.llytReplay = (LinearLayout)view.findViewById(R.id.llyt_replay);
            viewHolder.tv_name = (TextView) view.findViewById(R.id.tv_name);
            viewHolder.tv_createDate = (TextView) view.findViewById(R.id.tv_createDate);
            viewHolder.tv_message_num = (TextView) view.findViewById(R.id.tv_message_num);
            viewHolder.tv_content = (TextView) view.findViewById(R.id.tv_content);

            viewHolder.ivMore = (SodukuGridView) view.findViewById(R.id.iv_ngrid_layout);
            viewHolder.ivMore.setTag("" + position);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.ivMore.setTag(String.valueOf(mData.get(position).getPicUrls()));
        // The grid is hidden first because a recycled view may still show the previous post's
        // pictures; it becomes visible again below only when this post has at least one picture.
        viewHolder.ivMore.setVisibility(View.GONE);
        if(bean.getPicUrls()!=null){
            for(int i=0;i<bean.getPicUrls().size();i++){
                pics.add(bean.getPicUrls().get(i).getPic());
            }
        }
        // A new grid adapter is built on each bind; for example, a post with three picUrls entries
        // yields a three-item list here and a visible grid.
        if (pics != null && pics.size()!=0 ) {
            viewHolder.ivMore.setVisibility(View.VISIBLE);
            GridPicAdapter madapter = new GridPicAdapter(context, pics);
            viewHolder.ivMore.setAdapter(madapter);
        }
        if(showReply){
            //回复框
            viewHolder.llytReplay.setVisibility(View.VISIBLE);
        }else{
            //隐藏回复框
            viewHolder.llytReplay.setVisibility(View.GONE);
        }
        // The avatar shows the default portrait while its URL loads and again if the load fails.
        ImageOptions options = new ImageOptions.Builder()
                .setFadeIn(true)
                .setLoadingDrawableId(R.mipmap.portrait_default)
                .setFailureDrawableId(R.mipmap.portrait_default)
                .build();
        x.image().bind(viewHolder.im_pic, bean.getAvatar(), options);
        viewHolder.tv_name.setText(bean.getName());
        viewHolder.tv_createDate.setText(bean.getCreateDate());
        // The reply count is turned into text by string concatenation before it is shown.
        viewHolder.tv_message_num.setText(""+bean.getReplyNum());
        viewHolder.tv_content.setText(bean.getContent());
        // The listener is replaced on every bind so the captured position matches the item this
        // view now shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(showReply){
                    mCallback.onReply(position);
                }

            }
        });
        return view;
    }

    static class ViewHolder {
        private RoundImageView im_pic;
        private LinearLayout llytReplay;
        public TextView tv_name;
        public TextView tv_createDate;
        public TextView tv_message_num;
        public TextView tv_content;
        public SodukuGridView ivMore;
    }

}
