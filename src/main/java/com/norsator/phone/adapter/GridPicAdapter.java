/*
 * Shows image addresses in a grid. Tapping a cell opens a full-screen popup whose ViewPager pages
 * through every image, starting at the tapped one. The popup's root and pager are inflated once in
 * the constructor and reused each time, while the page views are built again in showImagePage and
 * collected in views. A tap on any page dismisses the popup and clears that list. The grid and the
 * pages share one ImageOptions with the default portrait for loading and failure.
 */
package com.norsator.phone.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.morphodata.norsator.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class GridPicAdapter extends BaseAdapter{

	private Context context;
	private List<String> list;
    /**
     * The root and the pager are built once here and reused by each popup showing.
     */
    private final View root;
    private ViewPager pager;       //浏览大图
    private final WindowManager wm;
    private PopupWindow bigImage;
    private ImageOptions options;

    /**
     * These are the page views for the current popup; they are shared between showImagePage and
     * the dismiss listener, which clears them.
     */
    private List<View> views = new ArrayList<View>();
    public GridPicAdapter(Context context, List<String> list){
		this.context = context;
		this.list = list;
        root = LayoutInflater.from(context).inflate(R.layout.pop_bigimgge, null);
        pager = (ViewPager) root.findViewById(R.id.vp_bigImage);
        wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        options = new ImageOptions.Builder()
                .setFadeIn(true)

                .setLoadingDrawableId(R.mipmap.portrait_default)
                .setFailureDrawableId(R.mipmap.portrait_default)
                .build();
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.grid_pic, null);
			viewHolder.groupItem = (ImageView) convertView
					.findViewById(R.id.img_pic);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Each list entry is passed to xUtils as an image address.
		x.image().bind(viewHolder.groupItem,list.get(position),options);

		// The click listener keeps the position from this bind, so the popup opens at that cell's
		// image.
		viewHolder.groupItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showImagePage(position);
			}
		});

		return convertView;
	}


	private void showImagePage(int position){
		// The popup is sized to the full display width and height and placed in the centre.
		bigImage = new PopupWindow(root, wm.getDefaultDisplay().getWidth(), wm.getDefaultDisplay().getHeight());
		bigImage.showAtLocation(root, Gravity.CENTER, 0, 0);

		for(int i=0;i<list.size();i++){
			View view = LayoutInflater.from(context).inflate(R.layout.big_image_detail, null);
			RelativeLayout rel_detail = (RelativeLayout) view.findViewById(R.id.rel_imgdetail);
			ImageView img_detail = (ImageView) view.findViewById(R.id.img_detail);

			// Divides before multiplying, so a width of 1080 gives 108 * 9 = 972, and 1085 also
			// gives 972; the height is the same, giving a square image.
			int width = (wm.getDefaultDisplay().getWidth() / 10) * 9;
			int height = width;
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			img_detail.setLayoutParams(params);
			rel_detail.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Dropping the popup and clearing the page list means the next showing
							// starts from an empty list.
							bigImage.dismiss();
							bigImage = null;
							views.clear();
						}
					}
			);

			x.image().bind(img_detail, list.get(i), options);

			views.add(view);
		}
		BigImageVPAdapter adapter = new BigImageVPAdapter(views);
		pager.setAdapter(adapter);
		// The current item is set after the adapter, so the pager opens on the tapped image.
		pager.setCurrentItem(position);
	}

	/**
	 * Caches the cell's image view in the row tag, so a recycled cell skips findViewById.
	 */
	static class ViewHolder {
		ImageView groupItem;

	}

}
