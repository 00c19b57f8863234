/*
 * Adapter that turns a list of RequirementModel entries into list rows, reusing row views through
 * a tag-stored holder. Each row shows an icon and a tag name, both looked up from the entry's
 * numeric tag id, plus the entry's header and name. The list is kept by reference, so the caller
 * must call notifyDataSetChanged after changing it or after calling setList.
 */
package com.fennenor.events;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jinlin.android.R;
import com.fennenor.model.RequirementModel;
import com.fennenor.util.SettingUtils;
import com.fennenor.util.Utils;
import com.fennenor.view.SmartImageView;

import java.util.List;

public class NeighborPlotAdapter extends BaseAdapter {

    private List<RequirementModel> list;
    private Context context;
    private LayoutInflater inflater;

    public NeighborPlotAdapter(Context context, List<RequirementModel> list) {
        this.context = context;
        // The caller's list is kept rather than copied, so getCount and getView always read its
        // current contents.
        this.list = list;
        inflater = LayoutInflater.from(this.context);
    }

    public List<RequirementModel> getList() {
        return list;
    }

    public void setList(List<RequirementModel> list) {
        // Only replaces the reference; rows do not refresh until notifyDataSetChanged is called.
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is used as the id, so ids change when entries move.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHodel hodel;
        // A new row is inflated only when no recycled view is offered; recycled rows reuse the
        // holder stored in their tag.
        if (view == null) {
            hodel = new ViewHodel();
            view = inflater.inflate(R.layout.takepart_eventslist_item, null);
            hodel.nerbor_pic = (SmartImageView) view.findViewById(R.id.nerbor_pic);
            hodel.title = (TextView) view.findViewById(R.id.title);
            hodel.nerbor_details = (TextView) view.findViewById(R.id.nerbor_details);
            hodel.comm = (TextView) view.findViewById(R.id.comm);
            view.setTag(hodel);
        } else {
            hodel = (ViewHodel) view.getTag();
        }

        // tag_id is parsed as an int; a non-numeric value throws NumberFormatException while the
        // row is being drawn.
        hodel.nerbor_pic.setImageResource(Utils.getlightenImage(Integer.parseInt(list.get(i).getTag_id())));
        hodel.title.setText(list.get(i).getHeader());
        hodel.nerbor_details.setText(Utils.getTagName(Integer.parseInt(list.get(i).getTag_id())));
        hodel.comm.setText(list.get(i).getName());
        SettingUtils.getInstance(context).getValue("access_token", "-1");

        return view;
    }

    /**
     * Caches the row's child views so that findViewById runs only once per inflated row.
     */
    class ViewHodel {
        SmartImageView nerbor_pic;
        TextView title, nerbor_details, comm;
    }
}
