/*
 * Lists the answers to one consultation and lets the user give each answer one vote, either a like
 * or a dislike. getView shows each answer's vote counts. From its viewpointType ("0" not voted,
 * "1" liked, "2" disliked) it also sets the matching icons and whether the vote buttons respond. A
 * tap marks the model as voted at once and posts the vote through ifSupport. Its callback writes
 * the server's new count into the model on success, or resets the answer to "0" on failure. It
 * then calls notifyDataSetChanged so the shown rows are rebound from the model.
 */
package com.norsator.phone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.norsator.phone.beans.ConsultsDetail;
import com.norsator.phone.beans.ViewPoint;
import com.norsator.phone.constance.UrlConstance;
import com.norsator.phone.utils.DialogUtils;
import com.morphodata.norsator.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class ReplyListAdapter extends BaseAdapter {
	private Context context;

	int dislikeNumber;
	int favorNumber;
	int mPosition;
	/**
	 * Replaced by the list given to the constructor, so the adapter and its caller share one list
	 * and votes written here are visible to the caller.
	 */
	public  List<ConsultsDetail.DataBean.AnswerListBean> listData = new ArrayList<>();

	public ReplyListAdapter(Context context, List<ConsultsDetail.DataBean.AnswerListBean> listData) {
		this.context = context;
		this.listData = listData;
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns null for every position, so the answer object cannot be fetched through the adapter.
	 */
	@Override
	public Object getItem(int position) { return null;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.reply_list_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.img_answerAvatar = (ImageView) view.findViewById(R.id.im_pic);
			viewHolder.tv_answerName = (TextView) view.findViewById(R.id.tv_answerName);
			viewHolder.tv_answerTime = (TextView) view.findViewById(R.id.tv_answerTime);
			viewHolder.tv_answerContent = (TextView) view.findViewById(R.id.tv_answerContent);
			viewHolder.llytFavor = (LinearLayout) view.findViewById(R.id.llyt_favor);
			viewHolder.llytDisLike = (LinearLayout) view.findViewById(R.id.llyt_dislike);
			viewHolder.imDisLike = (ImageView) view.findViewById(R.id.im_dislike);
			viewHolder.imFavor = (ImageView) view.findViewById(R.id.im_favor);
			viewHolder.tvDisLike = (TextView) view.findViewById(R.id.tv_dislike);
			viewHolder.tvFavor = (TextView) view.findViewById(R.id.tv_favor);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// The avatar shows the default portrait while loading and if its URL fails.
		ImageOptions options = new ImageOptions.Builder()
				.setFadeIn(true)
				.setLoadingDrawableId(R.mipmap.portrait_default)
				.setFailureDrawableId(R.mipmap.portrait_default)
				.build();
		x.image().bind(viewHolder.img_answerAvatar, listData.get(position).getAnswerAvatar(), options);
		viewHolder.tv_answerName.setText(listData.get(position).getAnswerName());
		viewHolder.tv_answerTime.setText(listData.get(position).getAnswerTime());
		viewHolder.tv_answerContent.setText(listData.get(position).getAnswerContent());
		viewHolder.tvFavor.setText(listData.get(position).getSupportNum());
		viewHolder.tvDisLike.setText(listData.get(position).getOpposeNum());


		// setOnClickListener makes a view clickable again, so a recycled row that was locked for a
		// voted answer becomes tappable when it now shows an unvoted one.
		if (listData.get(position).getViewpointType().equals("0")) {
			viewHolder.imDisLike.setImageResource(R.mipmap.badcomment_unselected);
			viewHolder.imFavor.setImageResource(R.mipmap.goodcomment_unselected);

			// A final copy lets the click handlers reach this row's views.
			final ViewHolder holder = viewHolder;

			viewHolder.llytFavor.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ifSupport(1, listData.get(position).getAnswerId(), holder, position);
					// The model is marked as voted right away, before the server replies. A rebind
					// then shows this row as locked, until a failed vote marks it unvoted again.
					listData.get(position).setViewpointType("1");
					holder.llytDisLike.setClickable(false);
					holder.llytFavor.setClickable(false);
				}
			});
			viewHolder.llytDisLike.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dislike path mirrors the like path, using choose 2 and viewpointType
					// "2".
					ifSupport(2, listData.get(position).getAnswerId(), holder, position);
					listData.get(position).setViewpointType("2");
					holder.llytFavor.setClickable(false);
					holder.llytDisLike.setClickable(false);
				}
			});
		} else if (listData.get(position).getViewpointType().equals("1")) {
			viewHolder.imDisLike.setImageResource(R.mipmap.badcomment_unselected);
			viewHolder.imFavor.setImageResource(R.mipmap.goodcomment_selected);
			viewHolder.llytFavor.setClickable(false);
			viewHolder.llytDisLike.setClickable(false);

		} else if (listData.get(position).getViewpointType().equals("2")) {
			viewHolder.imFavor.setImageResource(R.mipmap.goodcomment_unselected);
			viewHolder.imDisLike.setImageResource(R.mipmap.badcomment_selected);
			viewHolder.llytFavor.setClickable(false);
			viewHolder.llytDisLike.setClickable(false);
		}
		// The row itself takes no taps; only the two vote areas do.
		view.setClickable(false);
		return view;
	}

	/**
	 * 提交点赞或踩
	 * @param choose 1 点赞，2 踩
	 * @param id 回答的id
	 * @param holder 所在行的ViewHolder
	 * @param position 所在行的位置
	 */
	private void ifSupport(final int choose, final String id, final ViewHolder holder, final int position) {

		// The choice is appended to the Support URL, so a like posts to that URL ending in 1 and a
		// dislike to one ending in 2.
		RequestParams params = new RequestParams(UrlConstance.Support + choose);

		// The connect timeout is 60000 ms, that is 60 seconds.
		params.setConnectTimeout(60000);
		params.addBodyParameter("consultAnswerId", id);
		// The session token is read from the "user" preferences at the moment of the request.
		params.addBodyParameter("token", context.getSharedPreferences("user", Context.MODE_PRIVATE).getString("token", ""));
		params.addBodyParameter("v", "1.0");

		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String s) {
				ViewPoint bean = JSON.parseObject(s, ViewPoint.class);
				// The UI and model change only when the code is "SUCCESS" and data is present.
				// Otherwise the answer is marked unvoted again, so its row offers the vote anew.
				if (bean.getCode().equals("SUCCESS") && bean.getData()!=null) {

					// The branch follows the choice passed in, not the answer's current
					// viewpointType.
					if (choose == 1) {
						holder.imFavor.setImageResource(R.mipmap.goodcomment_selected);
						// The server's returned count replaces both the shown and the stored
						// count; for example, a like that returns "5" sets the model's supportNum
						// to "5" before the redraw.
						holder.tvFavor.setText(bean.getData().getNum());
						listData.get(position).setSupportNum(bean.getData().getNum());
					} else if (choose == 2) {
						holder.imDisLike.setImageResource(R.mipmap.badcomment_selected);
						holder.tvDisLike.setText(bean.getData().getNum());
						listData.get(position).setOpposeNum(bean.getData().getNum());
					}
				} else {
					listData.get(position).setViewpointType("0");
				}
				// The holder may show another answer by now; the rebind shows each row's own.
				notifyDataSetChanged();
				DialogUtils.dismissDialog();
			}

			@Override
			public void onError(Throwable throwable, boolean b) {
				// On a network or server error the answer goes back to unvoted, so its buttons
				// respond again after the redraw.
				listData.get(position).setViewpointType("0");
				notifyDataSetChanged();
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

	class ViewHolder {
		private TextView tv_answerName;
		private TextView tv_answerTime;
		private TextView tv_answerContent;
		private TextView tvFavor;
		private TextView tvDisLike;

		private LinearLayout llytFavor;
		private LinearLayout llytDisLike;
		//头像
		private ImageView img_answerAvatar;
		//点赞、踩的图标
		private ImageView imFavor;
		private ImageView imDisLike;


	}

}
