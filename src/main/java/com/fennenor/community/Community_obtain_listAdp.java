/*
 * Turns a list of neighbour notice models into rows showing title, description, publisher and
 * start date, with a photo marker shown only when the last photo entry is not the text "null".
 * Rows are recycled through ViewHolder, and tapping a row opens the notice detail screen with that
 * notice's id. The date helpers read start_time as seconds and set the process default time zone
 * to Asia/Shanghai on every call.
 */
package com.fennenor.community;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jinlin.android.R;
import com.fennenor.model.CommunityObtainModel;
import com.fennenor.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

/**
 * 邻居通告适配器
 */
public class Community_obtain_listAdp extends BaseAdapter {
	private Context mContext;
	
	private ArrayList<CommunityObtainModel> data;

		
	public ArrayList<CommunityObtainModel> getData() {
		return data;
	}


	/**
	 * Swaps the list reference only; the caller must call notifyDataSetChanged for the rows to
	 * refresh.
	 */
	public void setData(ArrayList<CommunityObtainModel> data) {
		this.data = data;
	}


	public Community_obtain_listAdp(Context mContext, ArrayList<CommunityObtainModel> data) {
		this.mContext = mContext;		
		this.data = data;
	}
	@Override
	public int getCount() {
		// The list must be non-null, since every count and row lookup goes through it.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row reuses the views cached in its tag, so each findViewById runs only when a
		// row is first inflated.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.communtiy_noticelist_item, null);
			holder.mtv_title = (TextView) convertView.findViewById(R.id.listview_item_title);
			holder.mtv_detail = (TextView) convertView.findViewById(R.id.listview_item_detail);
			holder.mtv_date = (TextView) convertView.findViewById(R.id.listview_item_date);
			holder.mtv_time = (TextView) convertView.findViewById(R.id.listview_item_time);
			holder.mtv_promulgator=(TextView) convertView.findViewById(R.id.listview_item_promulgator);
			holder.ming_jbg=(ImageView) convertView.findViewById(R.id.listview_comm_img_jb);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.mtv_title.setText(data.get(position).getHeader());
		holder.mtv_detail.setText(data.get(position).getDescription());
		holder.mtv_promulgator.setText("发布者:"+data.get(position).getCreate_user_nickname());
		// start_time must parse as an int, otherwise this throws while the row is being drawn.
		holder.mtv_date.setText(Utils.paserTime(Integer.parseInt(data.get(position).getStart_time())));
		// Null or empty photos hide the marker, a last entry equal to "null" hides it too, and any
		// other last entry, such as "a.jpg", shows it.
		if(data.get(position).getPhotos()==null||data.get(position).getPhotos().isEmpty()){
			holder.ming_jbg.setVisibility(View.GONE);
		}else if(data.get(position).getPhotos().get(data.get(position).getPhotos().size()-1).equals("null")){
			holder.ming_jbg.setVisibility(View.GONE);
		}
		else {
			holder.ming_jbg.setVisibility(View.VISIBLE);
		}
		// The listener is set again on each bind, so a recycled row opens the notice at its
		// current position rather than the one it first showed.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		
				Intent intent=new Intent(mContext,Community_notice_detailsAty.class);
				intent.putExtra("id", data.get(position).getId());
				Log.e("devA", data.get(position).getId()+"有没有啊？");
				mContext.startActivity(intent);
			}
		});
		

		return convertView;
	}

	private String getDate(int position) {
		// 设置时区
		System.setProperty("user.timezone", "Asia/Shanghai");
		TimeZone tz = TimeZone.getTimeZone("Asia/Shanghai");
		TimeZone.setDefault(tz);
		final String start_time = data.get(position).getStart_time();
		// Seconds are multiplied by 1000 because SimpleDateFormat expects milliseconds.
		long time = Long.parseLong(start_time);
		Log.i("devB", "拿到的long值是：" + time);
		// The pattern uses hh, a 12-hour clock, so an afternoon hour such as 14 comes out as "02"
		// in getTime.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		Log.i("devB", "时间是：" + sdf.format(time * 1000));
		// 开头的4位数字是年，5-7位是月，8-10位是日，11-13位是时，14-16位是分
		String shijian1 = sdf.format(time * 1000).replace("\\s", "");

		// Fixed offsets in the formatted text: characters 0 to 3 are the year, 5 and 6 the month,
		// 8 and 9 the day.
		String year = shijian1.substring(0, 4);
		String month = shijian1.substring(5, 7);
		String ri = shijian1.substring(8, 10);
		return year + "年" + month + "月" + ri + "日";
	};

	private String getTime(int position) {
		// 设置时区
		System.setProperty("user.timezone", "Asia/Shanghai");
		TimeZone tz = TimeZone.getTimeZone("Asia/Shanghai");
		TimeZone.setDefault(tz);
		final String start_time = data.get(position).getStart_time();
		long time = Long.parseLong(start_time);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		// 开头的4位数字是年，5-7位是月，8-10位是日，11-13位是时，14-16位是分
		String shijian1 = sdf.format(time * 1000).replace("\\s", "");
		// Characters 11 and 12 are the hour and 14 and 15 the minute of the formatted text.
		String hour = shijian1.substring(11, 13);
		String minute = shijian1.substring(14, 16);
		return hour + ":" + minute;
	}

	static class ViewHolder {
		TextView mtv_title, mtv_detail, mtv_date,mtv_time,mtv_promulgator;
		ImageView ming_jbg;
	}
	private String paserTime(int position){
		int time = Integer.parseInt(data.get(position).getStart_time());
		String times;
		// 设置时区
		System.setProperty("user.timezone", "Asia/Shanghai");

		TimeZone tz = TimeZone.getTimeZone("Asia/Shanghai");
		TimeZone.setDefault(tz);
		SimpleDateFormat format= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The long literal keeps the multiplication out of int range; a start time of
		// 1,600,000,000 seconds times 1000 would overflow an int.
		times=format.format(new Date(time * 1000L));
		System.out.print("日期格式---->"+times);
		return times;
		
	}


}
