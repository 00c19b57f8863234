/*
 * Binds Launch_eventsListModel rows into takepart_eventslist_item views for both event-list
 * screens, reusing recycled rows through a holder stored in the view tag. Each row shows an
 * expired badge, a tag icon and tag name looked up by the numeric tag_id, the header and the name.
 * The tap target is chosen on every bind from the stored access token: with no token a tap opens
 * LoginActivity, otherwise it opens EventsDetailsAty with the row's id, header, tag_id and name.
 */
package com.fennenor.homepage;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jinlin.android.R;
import com.ixvator.android.LoginActivity;
import com.fennenor.model.Launch_eventsListModel;
import com.fennenor.util.SettingUtils;
import com.fennenor.util.Utils;
import com.fennenor.view.SmartImageView;

import java.util.List;

/**
 * 我参加的活动和我发起的活动的adapter
 */
public class TakePart_eventsListAdapter extends BaseAdapter {
    private Context context;
    private List<Launch_eventsListModel> list;
    private LayoutInflater inflater;

    public TakePart_eventsListAdapter(Context context, List<Launch_eventsListModel> list) {
        super();
        this.context = context;
        // The list is held by reference, so changes the activity makes to it appear after
        // notifyDataSetChanged.
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    public List<Launch_eventsListModel> getList() {
        return list;
    }

    /**
     * Only swaps the reference; callers must call notifyDataSetChanged afterwards, as both
     * activities do.
     */
    public void setList(List<Launch_eventsListModel> list) {
        this.list = list;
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
        // The position doubles as the id, so an id names a slot rather than a particular event.
        return position;
    }

    /**
     * Holds the row's child views so recycled rows skip the findViewById lookups.
     */
    class ViewHodel {
        SmartImageView nerbor_pic;
        TextView title;
        TextView nerbor_details;
        TextView comm;
        ImageView yijieshu;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHodel viewhodel = null;
        if (convertView == null) {
            viewhodel = new ViewHodel();
            // Inflated with no parent, so the root layout params from the XML are not applied.
            convertView = inflater.inflate(R.layout.takepart_eventslist_item, null);
            viewhodel.nerbor_pic = (SmartImageView) convertView.findViewById(R.id.nerbor_pic);
            viewhodel.title = (TextView) convertView.findViewById(R.id.title);
            viewhodel.nerbor_details = (TextView) convertView.findViewById(R.id.nerbor_details);
            viewhodel.comm = (TextView) convertView.findViewById(R.id.comm);
            viewhodel.yijieshu = (ImageView) convertView.findViewById(R.id.yijieshu);
            convertView.setTag(viewhodel);
        } else {
            viewhodel = (ViewHodel) convertView.getTag();
        }

        // Only the exact string "false" hides the badge; any other value shows it. Visibility is
        // reset on each bind, so recycled rows do not keep the old state.
        if(list.get(position).getIsExpireDate().equals("false")){
            viewhodel.yijieshu.setVisibility(View.GONE);
        }else{
            viewhodel.yijieshu.setVisibility(View.VISIBLE);
        }
        // tag_id must be a decimal integer string, because Integer.parseInt throws
        // NumberFormatException otherwise. The same number selects both the icon here and the tag
        // name below.
        viewhodel.nerbor_pic.setImageResource(Utils.getlightenImage(Integer.parseInt(list.get(position).getTag_id())));
        viewhodel.title.setText(list.get(position).getHeader());
        viewhodel.nerbor_details.setText(Utils.getTagName(Integer.parseInt(list.get(position).getTag_id())));
        viewhodel.comm.setText(list.get(position).getName());
        // Read on every bind, so a login made while the list is open only affects rows bound after
        // it.
        String token = SettingUtils.getInstance(context).getValue(
                "access_token", "-1");
        if (token.equals("-1")) {
            convertView.setOnClickListener(new View.OnClickListener() {// 点了再去登录, 不是每显示一行就去
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context,
                            LoginActivity.class));
                }
            });
        } else {
            // The final position is captured, and the row at that position is read when the tap
            // happens.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, EventsDetailsAty.class);
                    intent.putExtra("id", list.get(position).getId());
                    intent.putExtra("header", list.get(position).getHeader());
                    intent.putExtra("tag_id", list.get(position).getTag_id());
                    intent.putExtra("name", list.get(position).getName());
                    context.startActivity(intent);
                }
            });

        }
        return convertView;
    }
}
