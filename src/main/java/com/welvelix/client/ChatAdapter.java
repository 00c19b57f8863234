/*
 * Binds a list of chat messages to a list view, drawing each row with an outgoing or incoming
 * layout chosen by parsing the message's from value as 0 or 1. The constructor copies the first
 * messages and builds the avatar display options. refresh, setListMsg and addListMsg then replace
 * or extend the backing list. getView reuses rows through ViewHolder and shows either text or a
 * tappable image for each message, plus a formatted date; incoming rows also get an avatar that
 * opens a detail screen.
 */
package com.welvelix.client;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jinlin.android.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.fennenor.group.DisplayImgAty;
import com.fennenor.model.MSGModel;
import com.fennenor.neighborhood.NeighborCommDetailsAty;
import com.fennenor.util.AnimateFirstDisplayListener;
import com.fennenor.util.Utils;
import com.fennenor.view.IMSmartImageView;
import com.fennenor.view.SmartImageRoundCornerView;

import java.util.ArrayList;
import java.util.List;

/**
 *
 *类描述：聊天界面适配器
 */
public class ChatAdapter extends BaseAdapter {
	/**画面显示图片方法*/
	private AnimateFirstDisplayListener animateFirstDisplayListener = new AnimateFirstDisplayListener();
	/**图片监听对象*/
	private ImageLoadingListener animateFirstListener = animateFirstDisplayListener;
	/**图片载入*/
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**显示图片配置*/
	private DisplayImageOptions options;
	/**
	 * 把来的消息放入的地方
	 */
	private List<MSGModel> listMsg = new ArrayList<MSGModel>();
	
	private Context cxt;
	private LayoutInflater inflater;
	
	/**
	 * 发送给对方的消息
	 */
	private static final int OUT = 0;  
	/**
	 * 对方发给自己的消息
	 */
    private static final int IN = 1;  
	
	public List<MSGModel> getListMsg() {
		return listMsg;
	}
	/**
	 * Swaps in the caller's list itself rather than a copy, so later edits to that list show up on
	 * the next redraw.
	 */
	public void refresh(List<MSGModel> listMsg){
		this.listMsg=listMsg;
		notifyDataSetChanged();
	}
	/**
	 * Replaces the list only when the new one is at least as long, and redraws only when it is
	 * longer: old size 5 and new size 7 replaces and notifies, new size 5 replaces silently, new
	 * size 3 is ignored.
	 */
	public void setListMsg(List<MSGModel> listMsg) {
		if(listMsg.size()==this.listMsg.size()){
			this.listMsg = listMsg;
		}else
		if(listMsg.size()>this.listMsg.size()){
			this.listMsg = listMsg;
			notifyDataSetChanged();
		}
	}
	/**
	 * Appends without calling notifyDataSetChanged, so the view shows the new items only after a
	 * later notification.
	 */
	public void addListMsg(List<MSGModel> listMsg2) {
		listMsg.addAll(listMsg2);
	}
	public ChatAdapter(Context cxt,List<MSGModel> listMsg) {
		this.cxt=cxt;
		// Copies the items, so the caller's list is not shared until refresh or setListMsg passes
		// one in.
		this.listMsg.addAll(listMsg);
        // Every avatar load case (while loading, empty URI or failure) shows head_btn, cached in
        // memory and on disc, with corners rounded by 5.
        options = new DisplayImageOptions.Builder().showStubImage(R.drawable.head_btn)
				.showImageForEmptyUri(R.drawable.head_btn).showImageOnFail(R.drawable.head_btn).cacheInMemory()
				.cacheOnDisc().displayer(new RoundedBitmapDisplayer(5)).build();
	}

	@Override
	public int getCount() {
		Log.i("ii", "getCount="+listMsg.size());
		return listMsg.size();
	}

	@Override
	public Object getItem(int position) {
		return listMsg.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

    @Override
    public int getViewTypeCount() {  
        // Two layouts, matching the OUT (0) and IN (1) values that getItemViewType returns.
        return 2;  
    }  
    
    @Override
	public int getItemViewType(int position) {  
    	// Starts from BaseAdapter's default type, which is kept when the from value does not
    	// parse.
    	int type = super.getItemViewType(position);
            try {
            	type = Integer.parseInt(listMsg.get(position).getFrom());
            }
            catch(Exception e) {  
                    e.printStackTrace();  
            }  
            return type;  
    }  
    
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) { 
		Log.i("ii", "listMsg.get(position).getFrom()="+listMsg.get(position).getFrom());
		// The same parse as getItemViewType, so a recycled convertView always came from the
		// matching layout.
		final int type=Integer.parseInt(listMsg.get(position).getFrom());
		ViewHolder holder;
		if (convertView == null) {
			// Each holder keeps direct references to its views, so later binds of a reused row
			// skip findViewById.
			inflater = (LayoutInflater) cxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			holder = new ViewHolder();
			switch(type){
			case OUT://发送给好友
				Log.e("ds","OUTOUTOUTOUTOUTOUTOUT");
				convertView = inflater.inflate(R.layout.formclient_chat_out, null);
				holder.dateView=(TextView) convertView.findViewById(R.id.formclient_row_date);
				holder.msgView=(TextView )convertView.findViewById(R.id.formclient_row_msg);
				holder.imageView=(IMSmartImageView)convertView.findViewById(R.id.formclient_row_img);
				break;
			case IN://接受好友信息
				Log.e("ds","INININININININ");
				convertView = inflater.inflate(R.layout.formclient_chat_in, null);
				holder.dateView=(TextView)convertView.findViewById(R.id.formclient_row_date);
	        	holder.msgView=(TextView)convertView.findViewById(R.id.formclient_row_msg);
	        	holder.imageView=(IMSmartImageView)convertView.findViewById(R.id.formclient_row_img);
	        	// Only incoming rows fill touxiang and inlayout; outgoing holders leave them null.
	        	holder.touxiang=(SmartImageRoundCornerView) convertView.findViewById(R.id.avatar);
	        	holder.inlayout=(LinearLayout) convertView.findViewById(R.id.inlayout);
				break;
			default:
				break;
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

		}
		Log.i("iiiiii", "listMsg.get(position).getUrl()=第" + position + "个"+ listMsg.get(position).getUrl());
		Log.i("iiiiii", "listMsg.get(position).getMsg()="+ listMsg.get(position).getMsg());
		Log.e("avatar", "getAvatar=" + listMsg.get(position).getAvatar());
		// A non-null touxiang marks an incoming row, so only those rows get an avatar.
		if (holder.touxiang != null) {
			if (listMsg.get(position).getAvatar() != null) {
				// Any avatar string containing "null" gets the default image instead of a network
				// load.
				if(!listMsg.get(position).getAvatar().contains("null")){
					imageLoader.displayImage(listMsg.get(position).getAvatar(),holder.touxiang,options,animateFirstListener);
					// The listener captures this call's final position, and rebinding a reused row
					// sets a new listener in its place.
					holder.touxiang.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								Intent intent = new Intent(cxt,NeighborCommDetailsAty.class);
								// The user id passed to the detail screen comes from the avatar
								// URL, and any failure there is only printed.
								intent.putExtra("user_id",Utils.GetUserAvatarToId(listMsg.get(position).getAvatar()));
								cxt.startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}else{
					holder.touxiang.setImageResource(R.drawable.head_btn);
				}
			}else{
				holder.touxiang.setImageResource(R.drawable.head_btn);
			}
		}
		
		if(listMsg.get(position).getMsg() == null){
			listMsg.get(position).getUrl();
		}
		// A message with non-empty text shows as text, with the raw string passed through Utils'
		// spannable conversion; otherwise the row hides the text and shows the image from getUrl.
		if( listMsg.get(position).getMsg() != null &&!Utils.IsNull(listMsg.get(position).getMsg())){
			holder.imageView.setVisibility(View.GONE);
			holder.msgView.setVisibility(View.VISIBLE);
			holder.msgView.setText(Utils.convertNormalStringToSpannableString(this.cxt, listMsg.get(position).getMsg(), true));
		}else{
			holder.imageView.setVisibility(View.VISIBLE);
			holder.msgView.setVisibility(View.GONE);
			holder.imageView.setImageUrl(listMsg.get(position).getUrl());
			// Tapping the image opens DisplayImgAty with the same URL under the "url" key.
			holder.imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(cxt,DisplayImgAty.class);
					intent.putExtra("url", listMsg.get(position).getUrl());
					cxt.startActivity(intent);
				}
			});
		}
		
		try {
			// A non-empty date is read as a long and formatted by Utils; an empty one is written
			// as it is.
			if(!Utils.IsNull(listMsg.get(position).getDate()))
				holder.dateView.setText(Utils.paserTimeTwteeNoMilliSed(Long.parseLong(listMsg.get(position).getDate())));
			else
				holder.dateView.setText(listMsg.get(position).getDate());
		} catch (NumberFormatException e) {
			// A date that will not parse is only printed, so the date view is not updated.
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Holds the views of one inflated row, stored as its tag so a reused row can be bound again
	 * without lookups.
	 */
	class ViewHolder {
		public TextView msgView;
		public TextView dateView;
		public IMSmartImageView imageView;
		public SmartImageRoundCornerView touxiang;
		public LinearLayout inlayout;
	}

}
