/*
 * Supplies one row per LaunchEventswantJoinUserDetailsModel, each inflated from
 * adapter_wantjoinuser_item and showing only the user's photo, which SmartImageView loads from the
 * model's photo URL. Recycled rows are reused through a holder stored in the view tag.
 */
package com.fennenor.homepage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jinlin.android.R;
import com.fennenor.model.LaunchEventswantJoinUserDetailsModel;
import com.fennenor.view.SmartImageView;

import java.util.List;

public class WantJoinUserListAdapter extends BaseAdapter {
    private Context context;
    private List<LaunchEventswantJoinUserDetailsModel> wantjoinlist;

    public WantJoinUserListAdapter(Context context,
                                   List<LaunchEventswantJoinUserDetailsModel> wantjoinlist) {
        super();
        this.context = context;
        // Held by reference; setWantjoinlist only swaps the reference, so callers must call
        // notifyDataSetChanged afterwards.
        this.wantjoinlist = wantjoinlist;
    }

    public List<LaunchEventswantJoinUserDetailsModel> getWantjoinlist() {
        return wantjoinlist;
    }

    public void setWantjoinlist(
            List<LaunchEventswantJoinUserDetailsModel> wantjoinlist) {
        this.wantjoinlist = wantjoinlist;
    }

    @Override
    public int getCount() {
        return wantjoinlist.size();
    }

    @Override
    public Object getItem(int position) {
        return wantjoinlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    class ViewHodel {
        SmartImageView imageView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHodel hodel = null;
        if (convertView == null) {
            hodel = new ViewHodel();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_wantjoinuser_item, null);
            hodel.imageView = (SmartImageView) convertView.findViewById(R.id.image);
            convertView.setTag(hodel);
        } else {
            hodel = (ViewHodel) convertView.getTag();
        }

        // Set on every bind, including recycled rows, so each row requests its own user's photo.
        hodel.imageView.setImageUrl(wantjoinlist.get(position).getPhoto());

        return convertView;
    }
}
