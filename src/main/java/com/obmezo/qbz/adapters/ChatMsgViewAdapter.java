/*
 * Feeds a chat list view from a caller-owned list of ChatMsgEntity rows, choosing one of two
 * bubble layouts from each entity's iscom value. getItemViewType and getView both test that value
 * against "0", so a recycled view handed back by the list carries the layout for its row type and
 * the ViewHolder in its tag is reused without new lookups. Each row shows the send time, the
 * converted content, the sender id and an avatar fetched through the shared ImageLoader from a URL
 * carrying a per-adapter random token. The static listener fades each avatar URI in only the first
 * time it loads.
 */
package com.obmezo.qbz.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmezo.qbz.MyConstants;
import com.obmezo.qbz.R;
import com.obmezo.qbz.bean.ChatMsgEntity;
import com.obmezo.qbz.utils.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ChatMsgViewAdapter extends BaseAdapter {
	private static final String TAG = ChatMsgViewAdapter.class.getSimpleName();
	
	protected ImageLoader imageLoader = ImageLoader.getInstance(); 
	/**
	 * Every avatar shows the same drawable while loading, for an empty URI and on failure, and
	 * loaded images are cached in memory and on disc.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.interface_bg_h)
	.showImageForEmptyUri(R.drawable.interface_bg_h)
	.showImageOnFail(R.drawable.interface_bg_h)
	.cacheInMemory(true)
	.cacheOnDisc(true)
	.considerExifParams(true)
	.build();
	/**
	 * Made once per adapter, so a given user's avatar URL stays the same while this adapter lives
	 * and repeat rows hit the image cache; a new adapter builds new URLs.
	 */
	private String rondomstr = Util.getRandomString(6);
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private MediaPlayer mMediaPlayer=new MediaPlayer();

	/**
	 * Held by reference, not copied: changes to the caller's list show up after
	 * notifyDataSetChanged.
	 */
	private List<ChatMsgEntity> coll;

	private LayoutInflater mInflater;
	
	private Context ctx;

	public ChatMsgViewAdapter(Context context, List<ChatMsgEntity> coll) {
		ctx = context;
		this.coll = coll;
		mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return coll.size();
	}

	public Object getItem(int position) {
		return coll.get(position);
	}

	public long getItemId(int position) {
		// The id is the position itself, so it does not follow an item when rows are inserted or
		// removed.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		ChatMsgEntity entity = coll.get(position);
		// "0" maps to type 1 and any other value to type 0, as getView picks the layout. A null
		// iscom throws here.
		if (!entity.getIscom().equals("0")){
			return 0;
		}else{
			return 1;
		}
	}

	@Override
	public int getViewTypeCount() {
		// Two types, matching the two values getItemViewType returns, so the list keeps a separate
		// recycle pool for each layout.
		return 2;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ChatMsgEntity entity = coll.get(position);
		String isComMsg = entity.getIscom();
		
		ViewHolder viewHolder = null;
		// A holder is built only for a fresh view; a recycled view comes from the same type's pool
		// and already holds one for the right layout.
		if (convertView == null) {
			if (isComMsg.equals("0")) {
				convertView = mInflater.inflate(R.layout.chatto_msg, null);
			} else {
				convertView = mInflater.inflate(R.layout.chatfrom_msg, null);
			}
			viewHolder = new ViewHolder();
			viewHolder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
			viewHolder.tvUserName = (TextView) convertView.findViewById(R.id.tv_username);
			viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
			viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_length);
			viewHolder.iv_userhead = (ImageView) convertView.findViewById(R.id.iv_userhead);
			viewHolder.isComMsg = isComMsg;
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.tvSendTime.setText(entity.getMessage_time());
		viewHolder.tvContent.setText(Util.unicodeToUtf8(entity.getContent()));

		// Both branches set the same name and avatar, since the layout already differs by row
		// type; the URL is baseurl + "userheadshow.php?rod=" + the six-character token +
		// "&userid=" + send_from_uid.
		if(isComMsg.equals("1")) {
			viewHolder.tvUserName.setText(entity.getSend_from_id());
			imageLoader.displayImage(MyConstants.Config.baseurl+"userheadshow.php?rod="+rondomstr+"&userid="+entity.getSend_from_uid(), viewHolder.iv_userhead, options, animateFirstListener);
		}else{
			viewHolder.tvUserName.setText(entity.getSend_from_id());
			imageLoader.displayImage(MyConstants.Config.baseurl+"userheadshow.php?rod="+rondomstr+"&userid="+entity.getSend_from_uid(), viewHolder.iv_userhead, options, animateFirstListener);
		}
		return convertView;
	}
	
	/**
	 * Static, so it holds no adapter reference; its URI list is static too, shared by every
	 * adapter in the process and synchronized for use from more than one thread.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// On a null bitmap the URI is not recorded, so a later successful load of it still
			// fades in.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * Keeps a row's views in its tag so findViewById runs once per inflated view; isComMsg records
	 * the type the view was inflated for.
	 */
	static class ViewHolder {
		public String isComMsg = "";
		public TextView tvSendTime;
		public TextView tvUserName;
		public TextView tvContent;
		public TextView tvTime;
		public ImageView iv_userhead;
	}

	
}
