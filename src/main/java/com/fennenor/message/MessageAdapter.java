/*
 * Binds a list of MessageModel notifications to list rows, reusing each row's child views through
 * a ViewHodel stored as the row's tag. For each row, getView shows an unread dot, a formatted time
 * and a sentence built from the sender's nickname and the message name. In most sentences the
 * quoted name, or the nickname for type 12, is colored orange through a span whose start is
 * counted from the fixed text before it. The type string, "0" to "17", chooses the sentence, which
 * screen a tap opens, and whether agree/refuse or follow buttons appear. Every tap first sends a
 * mark-read request through a NetWorkRequest that reports back to this adapter under key 1008.
 * Button taps go to listeners the host sets, and the row switches to its result text at once.
 */
package com.fennenor.message;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.jinlin.android.R;
import com.fennenor.community.Community_notice_detailsAty;
import com.fennenor.group.Group_DetailsAty;
import com.fennenor.homepage.EventsDetailsAty;
import com.fennenor.model.MessageModel;
import com.fennenor.network.APICallBack;
import com.fennenor.network.NetWorkRequest;
import com.fennenor.parsing.BaseParsing;
import com.fennenor.util.SettingUtils;
import com.fennenor.util.Utils;
import com.fennenor.vote.Vote_detailAty;

import java.util.List;

/**
 * Implements APICallBack so the NetWorkRequest it owns delivers its replies to apiOnSuccess and
 * apiOnFailure here.
 */
public class MessageAdapter extends BaseAdapter implements APICallBack{
	/**
	 * Built with this adapter as the callback; every mark-read call below uses key 1008, which is
	 * the only key apiOnSuccess handles.
	 */
	private NetWorkRequest request = new NetWorkRequest(this);
	private List<MessageModel> list;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Read once when the adapter instance is built, passing "-1" as the fallback value, so a token
	 * stored later is not seen by this adapter.
	 */
	private String token = SettingUtils
			.getInstance(context).getValue("access_token", "-1");
	/**
	 * Left null unless the host sets them; getView checks each one for null before calling it.
	 */
	OnagreeListener onagreeListener;
	OnrefuseListener onrefuseListener;
	OnAttentionListener onattentionListener;
	/**
	 * The list is kept by reference, not copied, so the caller's later edits show up once the
	 * widget re-binds rows.
	 */
	public MessageAdapter(Context context, List<MessageModel> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}
	public OnagreeListener getOnagreeListener() {
		return onagreeListener;
	}
	/**
	 * Must be set before the user taps agree: with no listener the tap only marks the message read
	 * and both buttons stay visible.
	 */
	public void setOnagreeListener(OnagreeListener onagreeListener) {
		this.onagreeListener = onagreeListener;
	}
	public OnrefuseListener getOnrefuseListener() {
		return onrefuseListener;
	}
	/**
	 * Same rule as the agree listener, for the refuse button of type 3 rows.
	 */
	public void setOnrefuseListener(OnrefuseListener onrefuseListener) {
		this.onrefuseListener = onrefuseListener;
	}
	public OnAttentionListener getOnattentionListener() {
		return onattentionListener;
	}
	/**
	 * Used by the follow button of type 12 rows, with the same null rule as the agree listener.
	 */
	public void setOnattentionListener(OnAttentionListener onattentionListener) {
		this.onattentionListener = onattentionListener;
	}
	public List<MessageModel> getList() {
		return list;
	}
	/**
	 * Only swaps the reference; call notifyDataSetChanged afterwards so the widget re-binds its
	 * rows against the new list.
	 */
	public void setList(List<MessageModel> list) {
		this.list = list;
	}
	@Override
	public int getCount() {
		// Throws if the list is null, so the constructor and setList need a non-null list.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not stay with an item when items move.
		return position;
	}
	
	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Final so the click listeners below can capture it; each listener then updates the views
		// of the row it was bound to.
		final ViewHodel hodel;
		// A row is inflated only when the widget has none to recycle; a recycled row already
		// carries its ViewHodel in its tag.
		if (convertView == null) {
			
				hodel = new ViewHodel();
				// Inflating with a null parent means the root's layout_* attributes in the XML are
				// not applied.
				convertView = inflater.inflate(R.layout.adapter_message_list_item, null);
				hodel.event_name = (TextView) convertView.findViewById(R.id.event_name);	
				hodel.date = (TextView) convertView.findViewById(R.id.date);
				hodel.btn_attention= (Button) convertView.findViewById(R.id.btn_attention);
				hodel.btn_agree = (Button) convertView.findViewById(R.id.btn_agree);
				hodel.btn_refuse = (Button) convertView.findViewById(R.id.btn_refuse);
				hodel.result = (TextView) convertView.findViewById(R.id.result);
				hodel.unread_image = (ImageView) convertView.findViewById(R.id.unread_image);
			
				convertView.setTag(hodel);
			
		} else {
			hodel = (ViewHodel) convertView.getTag();
		}
		
		// Only the exact string "0" shows the unread dot; any other value hides it, and a null
		// is_read throws.
		if(list.get(position).getIs_read().equals("0")){
			hodel.unread_image.setVisibility(View.VISIBLE);
		}else{
			hodel.unread_image.setVisibility(View.GONE);
		}
		
		
		// Set as plain text first; every handled type overwrites it with a styled sentence.
		hodel.event_name.setText(list.get(position).getMessage().getMessageName());
		// Integer.parseInt throws NumberFormatException on a null or non-integer time, so the
		// server value must be a plain integer that fits in an int.
		hodel.date.setText(Utils.PaserTime(Integer.parseInt(list.get(position).getTime())));
		
		 /**
         * 筛选不同消息
         */
        String type =list.get(position).getType().toString();
        // Every optional view is reset before the type branches, because a recycled row may come
        // from a type 3 or type 12 message whose buttons or result text were visible; only those
        // two branches turn them back on.
        hodel.btn_agree.setVisibility(View.GONE);
		hodel.btn_refuse.setVisibility(View.GONE);
		hodel.btn_attention.setVisibility(View.GONE);
		hodel.result.setVisibility(View.GONE);
		hodel.btn_agree.setText("同意");
		hodel.btn_refuse.setText("拒绝");
		hodel.btn_attention.setText("关注他");
        // Each branch hardcodes the span start as the count of characters before the message name.
        // Here the nickname is followed by six verb characters and the opening quote, so the start
        // is length + 7. For example, nickname "Li" (2) puts the quote at 8 and the name at 9, and
        // a 3-character name ends the span at 12, just before the closing quote. Changing the
        // wording without the number shifts the color, or makes setSpan throw when the end passes
        // the text length.
        if(type != null && type.equals("0")){
        	/**
        	 * 内部名词设置不同颜色 *张三*想参与了你的*“三国杀大赛”*活动
        	 */
        	Log.e("anshuai", list.get(position).getUser().getNickname().length()+9+"长度");
        	int first = list.get(position).getUser().getNickname().length()+7;
        	int second =first +list.get(position).getMessage().getMessageName().length();
        	Log.e("anshuai", first+"开始位置"+second+"结束位置");
        	SpannableStringBuilder style=new SpannableStringBuilder(list.get(position).getUser().getNickname()+"想参与了你的"+"“"+list.get(position).getMessage().getMessageName()+"”"+"活动");
        	style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.orange_tv)),first,second,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        	//设置文字
        	hodel.event_name.setText(style);
        	
        	// Set again on every bind of this type, so a recycled row's tap follows the current
        	// position's message.
        	convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Marks the message read on the server and hides the dot locally; this adapter
					// leaves the model's is_read value as it was.
					request.NotificationSetReaded(1008, token, list.get(position).getId());
					hodel.unread_image.setVisibility(View.GONE);
					Intent intent = new Intent(context, EventsDetailsAty.class);
					// The detail screen receives the message's MessageID under the extra "id";
					// every branch that opens a screen uses this same key.
					intent.putExtra("id", list.get(position).getMessage().getMessageID());
					context.startActivity(intent);
				}
			});
        }
       
        //我的评论回复
        if(type != null && type.equals("1")){
        	/**
        	 * 内部名词设置不同颜色 *张三*评论了你的*“三国杀大赛”*活动
        	 */
        	int first = list.get(position).getUser().getNickname().length()+6;
        	int second =first +list.get(position).getMessage().getMessageName().length();
        	SpannableStringBuilder style=new SpannableStringBuilder(list.get(position).getUser().getNickname()+"评论了你的"+"“"+list.get(position).getMessage().getMessageName()+"”"+"活动");
        	style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.orange_tv)),first,second,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        	//设置文字
        	hodel.event_name.setText(style);        	
        	convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					request.NotificationSetReaded(1008, token, list.get(position).getId());
					hodel.unread_image.setVisibility(View.GONE);
					Intent intent = new Intent(context, EventsDetailsAty.class);
					intent.putExtra("id", list.get(position).getMessage().getMessageID());
					context.startActivity(intent);
				}
			});
        }
        //活动发起参与
        if(type != null && type.equals("2")){
        	/**
        	 * 内部名词设置不同颜色 *张三*发起了*“三国杀大赛”*活动
        	 */
        	int first =list.get(position).getUser().getNickname().length()+4;
        	int second =first +list.get(position).getMessage().getMessageName().length();
        	SpannableStringBuilder style=new SpannableStringBuilder(list.get(position).getUser().getNickname()+"发起了"+"“"+list.get(position).getMessage().getMessageName()+"”"+"活动");
        	style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.orange_tv)),first,second,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        	hodel.event_name.setText(style);
        	convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					request.NotificationSetReaded(1008, token, list.get(position).getId());
					hodel.unread_image.setVisibility(View.GONE);
					Intent intent = new Intent(context, EventsDetailsAty.class);
					intent.putExtra("id", list.get(position).getMessage().getMessageID());
					context.startActivity(intent);
				}
			});
        }
        
        //受到申请加入小组的请求 同意不同意
        if(type != null && type.equals("3")){
        	/**
        	 * *张三*申请加入你的*“三国杀大赛”*群组，是否同意
        	 */
        	hodel.btn_agree.setVisibility(View.GONE);
        	hodel.btn_refuse.setVisibility(View.GONE);
        	hodel.result.setVisibility(View.GONE);	
        	// Six phrase characters plus the quote give length + 7, ending the span just before
        	// the closing quote and the group suffix.
        	int first =list.get(position).getUser().getNickname().length()+7;
        	int second =first +list.get(position).getMessage().getMessageName().length();
        	SpannableStringBuilder style=new SpannableStringBuilder(list.get(position).getUser().getNickname()+"申请加入你的"+"“"+list.get(position).getMessage().getMessageName() +"”"+ "群组");
        	style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.orange_tv)),first,second,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        	//设置文字
        	hodel.event_name.setText(style);
        
        	//阅读消息
        	convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					request.NotificationSetReaded(1008, token, list.get(position).getId());
					hodel.unread_image.setVisibility(View.GONE);
					// A tap on the row opens the group screen with the message id.
					Intent intent = new Intent(context, Group_DetailsAty.class);
					intent.putExtra("id", list.get(position).getMessage().getMessageID());
					context.startActivity(intent);
				}
			});
        	

        	//加决定 显示决定的结果(同意或者拒绝)
        	//是否已处理, false未处理, true已处理
			if(!list.get(position).getMessage().getExtraMessage().isHadDispose()){
				hodel.btn_agree.setVisibility(View.VISIBLE);
				hodel.btn_refuse.setVisibility(View.VISIBLE);				
			}else{
				hodel.btn_agree.setVisibility(View.GONE);
				hodel.btn_refuse.setVisibility(View.GONE);
				if(!list.get(position).getMessage().getExtraMessage().isResult()){
					hodel.result.setVisibility(View.VISIBLE);
					hodel.result.setText("已拒绝");
				}else{
					hodel.result.setVisibility(View.VISIBLE);
					hodel.result.setText("已同意");
				}
			}
			// The row switches to 已同意 as soon as the listener returns, without waiting for any
			// server answer; if no listener is set, the tap still marks the message read but the
			// buttons stay.
			hodel.btn_agree.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					request.NotificationSetReaded(1008, token, list.get(position).getId());
					hodel.unread_image.setVisibility(View.GONE);
					if(MessageAdapter.this.onagreeListener != null){
						
						Log.e("anshuai", "onagreeListener");
						// Passes the adapter position, the group's MessageID and the applicant's
						// userId.
						onagreeListener.onSelect(position, list.get(position).getMessage().getMessageID(), list.get(position).getUser().getUserId());
						hodel.btn_agree.setVisibility(View.GONE);
						hodel.btn_refuse.setVisibility(View.GONE);
						hodel.result.setVisibility(View.VISIBLE);
						hodel.result.setText("已同意");
					}
				}
			});
			// Mirrors the agree button, but goes through the refuse listener and ends on 已拒绝.
			hodel.btn_refuse.setOnClickListener(new OnClickListener() {		
				@Override
				public void onClick(View v) {
					request.NotificationSetReaded(1008, token, list.get(position).getId());
					hodel.unread_image.setVisibility(View.GONE);					
					if(MessageAdapter.this.onrefuseListener != null){
						Log.e("anshuai", "onrefuseListener");
						onrefuseListener.onSelect(position, list.get(position).getMessage().getMessageID(), list.get(position).getUser().getUserId());
						hodel.btn_agree.setVisibility(View.GONE);
						hodel.btn_refuse.setVisibility(View.GONE);
						hodel.result.setVisibility(View.VISIBLE);
						hodel.result.setText("已拒绝");
					}
				}
			});
		}
        //同意加入  其结果
        if(type != null && type.equals("4")){
        	/**
        	 * 内部名词设置不同颜色 *“三国杀大赛”*群秘张三同意你加入该群组
        	 */
        	SpannableStringBuilder style=new SpannableStringBuilder("“"+list.get(position).getMessage().getMessageName()+"”"+"群秘"+list.get(position).getUser().getNickname()+"同意你加入该群组");
        	// The sentence starts with the opening quote, so the name starts at index 1; a
        	// 4-character name is colored from 1 to 5, stopping before the closing quote.
        	int first = 1;
        	int second =first +list.get(position).getMessage().getMessageName().length();
        	style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.orange_tv)),first,second,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        	hodel.event_name.setText(style);
        	
            convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					request.NotificationSetReaded(1008, token, list.get(position).getId());
					hodel.unread_image.setVisibility(View.GONE);
					Intent intent = new Intent(context, Group_DetailsAty.class);
					intent.putExtra("id", list.get(position).getMessage().getMessageID());
					context.startActivity(intent);
				}
			});
        }
        //拒绝加入  其结果
        if(type != null && type.equals("5")){
        	/**
        	 * 内部名词设置不同颜色 *“三国杀大赛”*群秘张三拒绝你加入该群组
        	 */
        	SpannableStringBuilder style=new SpannableStringBuilder("“"+list.get(position).getMessage().getMessageName()+"”"+"群秘"+list.get(position).getUser().getNickname()+"拒绝你加入该群组");
        	// Same layout as type 4, so the name again spans from index 1.
        	int first = 1;
        	int second =first +list.get(position).getMessage().getMessageName().length();     	
        	style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.orange_tv)),first,second,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        	hodel.event_name.setText(style);
        	convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					request.NotificationSetReaded(1008, token, list.get(position).getId());
					hodel.unread_image.setVisibility(View.GONE);
					Intent intent = new Intent(context, Group_DetailsAty.class);
					intent.putExtra("id", list.get(position).getMessage().getMessageID());
					context.startActivity(intent);
				}
			});
        }
        
      //  群秘将你拉入*“三国杀大赛”*群组
        if(type != null && type.equals("6")){
        	/**
        	 * 内部名词设置不同颜色  群秘 张三  将你拉入“三国杀大赛”群组
        	 */
        	int first = 2+list.get(position).getUser().getNickname().length()+5;
        	int second =first +list.get(position).getMessage().getMessageName().length();
        	SpannableStringBuilder style=new  SpannableStringBuilder("群秘"+list.get(position).getUser().getNickname()+"将你拉入“"+list.get(position).getMessage().getMessageName()+"”群组");
        	style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.orange_tv)),first,second,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        	hodel.event_name.setText(style);
        	convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					request.NotificationSetReaded(1008, token, list.get(position).getId());
					hodel.unread_image.setVisibility(View.GONE);
					Intent intent = new Intent(context, Group_DetailsAty.class);
					intent.putExtra("id", list.get(position).getMessage().getMessageID());
					context.startActivity(intent);
				}
			});
        }
        
      //    你所在的*“三国杀大赛”*群组已关闭
        if(type != null && type.equals("7")){
        	/**
        	 *  你所在的“三国杀大赛”群组已关闭
        	 */
        	int first = 5;
        	int second =first +list.get(position).getMessage().getMessageName().length();
        	SpannableStringBuilder style=new  SpannableStringBuilder("你所在的"+"“"+list.get(position).getMessage().getMessageName() +"”"+"群组已关闭");
        	style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.orange_tv)),first,second,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        	hodel.event_name.setText(style);
        	// The row tap only marks the message read; this type opens no screen.
        	convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					request.NotificationSetReaded(1008, token, list.get(position).getId());
					hodel.unread_image.setVisibility(View.GONE);
				}
			});
        }
     // 群秘*张三*将你踢出“三国杀大赛”群组
        if(type != null && type.equals("8")){
        	/**
        	 * 内部名词设置不同颜色 群秘 *张三*将你踢出“三国杀大赛”群组
        	 */
        	int first = 2+list.get(position).getUser().getNickname().length()+5;
        	int second =first +list.get(position).getMessage().getMessageName().length();
        	SpannableStringBuilder style=new SpannableStringBuilder("群秘"+list.get(position).getUser().getNickname()+"将你踢出“"+list.get(position).getMessage().getMessageName()+"”群组");
        	style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.orange_tv)),first,second,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        	hodel.event_name.setText(style);
        	convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					request.NotificationSetReaded(1008, token, list.get(position).getId());
					hodel.unread_image.setVisibility(View.GONE);
					Intent intent = new Intent(context, Group_DetailsAty.class);
					intent.putExtra("id", list.get(position).getMessage().getMessageID());
					context.startActivity(intent);

				}
			});
        }
     //     群秘将你标记为*“三国杀大赛”*群主
        if(type != null && type.equals("9")){
        	/**
        	 * 内部名词设置不同颜色 群秘 *张三*将你标记为*“三国杀大赛”*群主
        	 */
        	int first = 2+list.get(position).getUser().getNickname().length()+6;
        	int second =first +list.get(position).getMessage().getMessageName().length();
        	SpannableStringBuilder style=new  SpannableStringBuilder("群秘"+list.get(position).getUser().getNickname()+"将你标记为“"+list.get(position).getMessage().getMessageName()+"”群主");
        	style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.orange_tv)),first,second,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        	hodel.event_name.setText(style);
        	convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					request.NotificationSetReaded(1008, token, list.get(position).getId());
					hodel.unread_image.setVisibility(View.GONE);
					Intent intent = new Intent(context, Group_DetailsAty.class);
					intent.putExtra("id", list.get(position).getMessage().getMessageID());
					Log.e("anshuai", list.get(position).getMessage().getMessageID()+"我是群组ID");
					context.startActivity(intent);
					
				}
			});
        }
     //  *张三*参与了你的*“开胃菜”*投票
        if(type != null && type.equals("10")){
        	/**
        	 * 内部名词设置不同颜色  *张三*参与了你的*“开胃菜”*投票
        	 */
        	int first =  list.get(position).getUser().getNickname().length()+6;
        	int second =first + list.get(position).getMessage().getMessageName().length();
        	SpannableStringBuilder style=new SpannableStringBuilder(list.get(position).getUser().getNickname()+"参与了你的"+"“"+list.get(position).getMessage().getMessageName()+"”"+"投票");
        	style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.orange_tv)),first,second,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        	hodel.event_name.setText(style);
        	convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					request.NotificationSetReaded(1008, token, list.get(position).getId());
					hodel.unread_image.setVisibility(View.GONE);
					// Vote messages open the vote screen rather than the event screen, with the
					// same "id" extra.
					Intent intent = new Intent(context, Vote_detailAty.class);
					intent.putExtra("id", list.get(position).getMessage().getMessageID());
					Log.e("anshuai", list.get(position).getMessage().getMessageID()+"投票ID");
					context.startActivity(intent);
				}
			});
        }
      //  你创建的*“开胃菜”*投票已于*过期
        if(type != null && type.equals("11")){
        	/**
        	 * 内部名词设置不同颜色 你创建的“开胃菜”投票已于*过期
        	 */
        	int first =  5;
        	int second =first + list.get(position).getMessage().getMessageName().length();
        	SpannableStringBuilder style=new SpannableStringBuilder("你创建的"+"“"+list.get(position).getMessage().getMessageName()+"”"+"投票已于"+ list.get(position).getMessage().getExpireTime()+"过期");
        	style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.orange_tv)),first,second,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        	hodel.event_name.setText(style);        	
        	convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					request.NotificationSetReaded(1008, token, list.get(position).getId());
					hodel.unread_image.setVisibility(View.GONE);
					Intent intent = new Intent(context, Vote_detailAty.class);
					intent.putExtra("id", list.get(position).getMessage().getMessageID());
					Log.e("anshuai", list.get(position).getMessage().getMessageID()+"投票ID");
					context.startActivity(intent);
				}
			});
        }
        //  关注
        if(type != null && type.equals("12")){
        	/**
			 * *张三* 关注了你
        	 */
        	//不关注
        	hodel.btn_attention.setVisibility(View.GONE);
        	// Nothing precedes the nickname, so the span starts at 0 and covers only the nickname.
        	int first =0;
        	int second =first+ list.get(position).getUser().getNickname().length();
        	SpannableStringBuilder style=new SpannableStringBuilder(list.get(position).getUser().getNickname()+"关注了你");
        	style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.orange_tv)),first,second,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        	hodel.event_name.setText(style);
            convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The row tap only marks the message read; following is left to the button.
					request.NotificationSetReaded(1008, token, list.get(position).getId());
					hodel.unread_image.setVisibility(View.GONE);
				}
			});

			// Not yet followed shows the follow button; already followed hides it and shows 我已关注他
			// instead.
			if(!list.get(position).getMessage().isHad_attention()){
				hodel.btn_attention.setVisibility(View.VISIBLE);
			}else{
				hodel.btn_attention.setVisibility(View.GONE);
				hodel.result.setVisibility(View.VISIBLE);
				hodel.result.setText("我已关注他");
			}
			// Like the agree button, the row shows the followed text right after the listener
			// returns, and with no listener the tap only marks the message read.
			hodel.btn_attention.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					request.NotificationSetReaded(1008, token, list.get(position).getId());
					hodel.unread_image.setVisibility(View.GONE);
					
					if(MessageAdapter.this.onattentionListener != null){
						Log.e("anshuai", "onattentionListener");
						// The constant "1" is passed in the messageId slot, with the sender's
						// userId as the user to follow.
						onattentionListener.onSelect(position, "1",list.get(position).getUser().getUserId());
						Log.e("anshuai", list.get(position).getUser().getUserId()+"我是用户ID");
						hodel.btn_attention.setVisibility(View.GONE);
						hodel.result.setVisibility(View.VISIBLE);
						hodel.result.setText("我已关注他");						
					}
				}
			});
        	
        }
      //  *张三*发起了*“开胃菜”*投票
        if(type != null && type.equals("13")){
        	/**
        	 * 内部名词设置不同颜色   *张三*发起了*“开胃菜”*投票
        	 */
        	int first =  list.get(position).getUser().getNickname().length()+4;
        	int second =first + list.get(position).getMessage().getMessageName().length();
        	SpannableStringBuilder style=new SpannableStringBuilder(list.get(position).getUser().getNickname()+"发起了"+"“"+list.get(position).getMessage().getMessageName()+"”"+"投票");
        	style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.orange_tv)),first,second,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        	hodel.event_name.setText(style);       	
        	convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					request.NotificationSetReaded(1008, token, list.get(position).getId());
					hodel.unread_image.setVisibility(View.GONE);
					Intent intent = new Intent(context, Vote_detailAty.class);
					intent.putExtra("id", list.get(position).getMessage().getMessageID());
					Log.e("anshuai", list.get(position).getMessage().getMessageID()+"投票ID");
					context.startActivity(intent);
				}
			});
        }
        //14  活动将于1小时后开始
        if(type != null && type.equals("14")){ 
        	// A null name can't be measured, so the row falls back to plain text with the word
        	// null inside the quotes and no colored span.
        	if(list.get(position).getMessage().getMessageName() == null){
	        	hodel.event_name.setText("你加入的"+"“"+"null"+"”"+"活动,将于1小时后开始,快去近邻社区看看吧!");
        	}else {
        		/**
            	 * 内部名词设置不同颜色 你加入的*“杯sao”*活动,将于1小时后开始,快去近邻社区看看吧!
            	 */
        		
        		int first = 5;
            	int second =first + list.get(position).getMessage().getMessageName().length();
            	SpannableStringBuilder style=new SpannableStringBuilder("你加入的"+"“"+list.get(position).getMessage().getMessageName()+"”"+"活动,将于1小时后开始,快去近邻社区看看吧!");
            	style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.orange_tv)),first,second,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            	hodel.event_name.setText(style);           	
            	}
        	// Set for both the null and the named case, so the tap opens the event screen either
        	// way.
        	convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					request.NotificationSetReaded(1008, token, list.get(position).getId());
					hodel.unread_image.setVisibility(View.GONE);
					Intent intent = new Intent(context, EventsDetailsAty.class);
					intent.putExtra("id", list.get(position).getMessage().getMessageID());
					context.startActivity(intent);
				}
			});
        }
        //15  活动将于24小时后开始
        if(type != null && type.equals("15")){
        	// Same null fallback as type 14, with the 24-hour wording.
        	if(list.get(position).getMessage().getMessageName() == null){
	        	hodel.event_name.setText("你加入的"+"“"+"null"+"”"+"活动,将于24小时后开始,快去近邻社区看看吧!");
			}else {
				/**
				 * 内部名词设置不同颜色 你加入的*“杯sao”*活动,将于24小时后开始,快去近邻社区看看吧!
				 */
        		int first = 5;
            	int second =first + list.get(position).getMessage().getMessageName().length();
            	SpannableStringBuilder style=new SpannableStringBuilder("你加入的"+"“"+list.get(position).getMessage().getMessageName()+"”"+"活动,将于24小时后开始,快去近邻社区看看吧!");
            	style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.orange_tv)),first,second,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            	hodel.event_name.setText(style);           	
            	}
        	convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					request.NotificationSetReaded(1008, token, list.get(position).getId());
					hodel.unread_image.setVisibility(View.GONE);
					Intent intent = new Intent(context, EventsDetailsAty.class);
					intent.putExtra("id", list.get(position).getMessage().getMessageID());
					context.startActivity(intent);
				}
			});
        }
        //16  社区公告
        if(type != null && type.equals("16")){
        	
        	/**
        	 * 内部名词设置不同颜色 *张三* 发起了*“三国杀大赛”*公告
        	 */
        	
        	int first = list.get(position).getUser().getNickname().length()+4;
        	// Three verb characters plus the quote give length + 4; the tap opens the community
        	// notice screen.
        	int second =first +list.get(position).getMessage().getMessageName().length(); 
        	SpannableStringBuilder style=new SpannableStringBuilder(list.get(position).getUser().getNickname()+"发起了"+"“"+list.get(position).getMessage().getMessageName()+"”"+"公告");        	
        	style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.orange_tv)),first,second,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        	hodel.event_name.setText(style);
            convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					request.NotificationSetReaded(1008, token, list.get(position).getId());
					hodel.unread_image.setVisibility(View.GONE);
					Intent intent = new Intent(context, Community_notice_detailsAty.class);
					intent.putExtra("id", list.get(position).getMessage().getMessageID());
					context.startActivity(intent);
				}
			});
        }
      //  你加入的*“杯sao”*活动开始时间更改为*
        if(type != null && type.equals("17")){
        	// The new start time arrives in the expire-time field as an integer string; parseInt
        	// throws on anything else, and the value is formatted with Utils.paserTime, not the
        	// PaserTime used for the row date.
        	int startTime = Integer.parseInt(list.get(position).getMessage().getExpireTime());
        	
        	/**
        	 * 你加入的*“杯sao”*活动开始时间更改为*
        	 */
        	
        	int first = 5;
        	// Offset 5 stays valid because the formatted time is appended after the closing quote.
        	int second =first + list.get(position).getMessage().getMessageName().length();
        	SpannableStringBuilder style=new SpannableStringBuilder("你加入的"+"“"+list.get(position).getMessage().getMessageName()+"”"+"活动开始时间更改为"+Utils.paserTime(startTime));        	
        	style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.orange_tv)),first,second,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        	hodel.event_name.setText(style);
            convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					request.NotificationSetReaded(1008, token, list.get(position).getId());
					hodel.unread_image.setVisibility(View.GONE);
					Intent intent = new Intent(context, EventsDetailsAty.class);
					intent.putExtra("id", list.get(position).getMessage().getMessageID());
					context.startActivity(intent);
				}
			});
        }
   
		
		// The same row view is returned whether inflated or recycled, with its listeners now bound
		// to this position.
		return convertView;
	}


	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	class ViewHodel {
		TextView event_name;
		TextView date;
		Button btn_attention;
		Button btn_agree,btn_refuse;
		TextView result;
		ImageView unread_image;		
	}

	/**
	 * Only key 1008, the mark-read request, is handled; other keys fall through to the default
	 * case.
	 */
	@Override
	public void apiOnSuccess(int key, String strMsg) {
		Gson gson = new Gson();
		switch (key) {
		
		case 1008:
			
			try {
				// Gson gives null for a null or empty body, which makes getCode throw
				// NullPointerException, and a malformed body raises JsonParseException; both are
				// caught and logged without reaching the user.
				BaseParsing parsing = gson.fromJson(strMsg, BaseParsing.class);
				parsing.getCode();
			}catch(NullPointerException e){
				e.printStackTrace();
				Log.e("error", e.toString());
			}catch(JsonParseException e){
				e.printStackTrace();
				Log.e("error", e.toString());
			}
			
			
			break;
		
		
		default:
			break;
		}
	}

	/**
	 * Failures of the mark-read request are not acted on, so the dot stays hidden locally either
	 * way.
	 */
	@Override
	public void apiOnFailure(int key, String strMsg) {

	}
	/**
	 * This adapter does nothing with the three-argument callback.
	 */
	@Override
	public void apiOnSuccess(int key, String strMsg, int rkey) {
	}
	//同意申请加入的接口定义
	// 加入小组时同意的自定义监听器
	public interface OnagreeListener {
		/**
		 * Called by the agree button of a type 3 row with the adapter position, the message's
		 * MessageID and the applicant's userId; the row shows 已同意 as soon as it returns.
		 */
		void onSelect(int position, String messageId , String userId);
	}
	// 加入小组时拒绝的自定义监听器
	public interface OnrefuseListener {
		/**
		 * Same arguments as the agree callback, from the refuse button; the row then shows 已拒绝.
		 */
		void onSelect(int position, String messageId , String userId);
	}
	
	// 关注用户的自定义监听器
	public interface OnAttentionListener {
		/**
		 * Called by the follow button of a type 12 row; from this adapter, messageId always
		 * carries "1", not a message id.
		 */
		void onSelect(int position, String messageId , String userId);
	}
}
