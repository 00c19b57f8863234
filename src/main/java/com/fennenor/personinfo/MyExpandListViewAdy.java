/*
 * Shows a list of group titles as an expandable list in which each group has exactly one child
 * row, and that row holds a grid of checkable picture items. The item names come from the
 * childList map, keyed by group title. The code list for each group (0–3) is stored with
 * setChildItemPic. Each time a child row is built, it gets a new ChildGridAdapter that reads those
 * codes along with the shared po and tagsStringList sets. Four Boolean lists hold the checked
 * state by grid position, and checking or unchecking a box updates them and the tag set and
 * reports to the OnItemClick listener.
 */
package com.fennenor.personinfo;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.jinlin.android.R;
import com.fennenor.util.Utils;
import com.fennenor.view.MyGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MyExpandListViewAdy extends BaseExpandableListAdapter {

	private Context mContext;
	private List<String> parentList;
	private Map<String, List<String>> childList;
	private List<String> childItemPic1;
	private List<String> childItemPic2;
	private List<String> childItemPic3;
	private List<String> childItemPic4;
	/**
	 * Group index (0–3) of the child row built most recently; it is copied into each new grid
	 * adapter to pick the flag list read in getView.
	 */
	private int keyworld;
	/**
	 * Set of numeric strings; when a code starting with "1" is checked, each entry is parsed as a
	 * position and marked true in recode.
	 */
	private Set<String> po;
	/**
	 * Checked flags for grid positions of items whose code starts with "1"; they are indexed by
	 * grid position, so a position of 5000 or more throws IndexOutOfBoundsException.
	 */
	private ArrayList<Boolean> recode;
	/**
	 * recode2, recode3 and recode4 play the same role for codes starting with "2", "3" and "4".
	 */
	private ArrayList<Boolean> recode2;
	private ArrayList<Boolean> recode3;
	private ArrayList<Boolean> recode4;
	
	
	public Set<String> getPo() {
		return po;
	}

	public void setPo(Set<String> po) {
		this.po = po;
	}

	public void setTagsStringList(Set<String> tagsStringList) {
		this.tagsStringList = tagsStringList;
	}
	/**
	 * Codes currently checked; markSelectedTags reads it to restore checks and the checkbox
	 * listener adds and removes entries, so the set passed in must be modifiable.
	 */
	private Set<String> tagsStringList;

	public OnItemClick getOnItemClick() {
		return onItemClick;
	}

	public void setOnItemClick(OnItemClick onItemClick) {
		this.onItemClick = onItemClick;
	}
	private OnItemClick onItemClick;

	/**
	 * Maps group positions 0–3 to the four stored code lists; any other position returns null.
	 */
	public List<String> getChildItemPic(int groupPosition){
		List<String> list = null;
		switch (groupPosition) {
		case 0:
			list = childItemPic1;
			break;
		case 1:
			list = childItemPic2;
			break;
		case 2:
			list = childItemPic3;
			break;
		case 3:
			list = childItemPic4;
			break;
			
		default:
			break;
		}
		return list;
	}
	
	/**
	 * Stores mList under the matching group index; positions outside 0–3 are ignored.
	 */
	public void setChildItemPic(int groupPosition, List<String> mList){
		switch (groupPosition) {
		case 0:
			childItemPic1 = mList;
			break;
		case 1:
			childItemPic2 = mList;
			break;
		case 2:
			childItemPic3 = mList;
			break;
		case 3:
			childItemPic4 = mList;
			break;
			
		default:
			break;
		}
	}
	
	
	/**
	 * Each flag list is filled with 5000 false values because ArrayList.get and set need the index
	 * to exist; the initial capacity alone would not allow set.
	 */
	public MyExpandListViewAdy(Context mContext, List<String> parentList,
			Map<String, List<String>> childList) {
		this.mContext = mContext;
		this.parentList = parentList;
		this.childList = childList;
		
		recode = new ArrayList<Boolean>(5000);
		for(int i=0;i<5000;i++){
			recode.add(false);
		}
		recode2 = new ArrayList<Boolean>(5000);
		for(int i=0;i<5000;i++){
			recode2.add(false);
		}
		recode3 = new ArrayList<Boolean>(5000);
		for(int i=0;i<5000;i++){
			recode3.add(false);
		}
		recode4 = new ArrayList<Boolean>(5000);
		for(int i=0;i<5000;i++){
			recode4.add(false);
		}

	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns the group's whole name list, since each group has a single child that holds all
		// its names.
		return childList.get(parentList.get(groupPosition));
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Inflates a new child layout on each call without using convertView, records the group index
	 * in keyworld, and binds a ChildGridAdapter built from the group's names and its stored code
	 * list; for example, groupPosition 2 uses childItemPic3 and keyworld 2, so its boxes read
	 * recode3.
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		Log.i("test", "getChildView的groupPosition="+groupPosition+"childPosition="+childPosition+"isLastChild="+isLastChild+"convertView="+convertView+"parent="+parent);

        View view = View.inflate(mContext, R.layout.display_child, null);
        MyGridView gridView = (MyGridView) view.findViewById(R.id.gridViewxx);
        List<String> value = childList.get(parentList.get(groupPosition));
        
        // The switch only logs and sets keyworld; for a group beyond 3, keyworld keeps its
        // previous value.
        switch (groupPosition) {
		case 0:
			Log.i("chenjie", value.toString()+"=value--0");
			Log.i("chenjie", "getChildItemPic0="+getChildItemPic(0));
			keyworld = 0;
			
			break;
		case 1:
			Log.i("chenjie", value.toString()+"=value--1");
			Log.i("chenjie", "getChildItemPic1="+getChildItemPic(1));
			keyworld = 1;
			
			
			break;
		case 2:
			Log.i("chenjie", value.toString()+"=value--2");
			Log.i("chenjie", "getChildItemPic2="+getChildItemPic(2));
			keyworld = 2;
			
			break;	
		case 3:
			Log.i("chenjie", value.toString()+"=value--3");
			Log.i("chenjie", "getChildItemPic3="+getChildItemPic(3));
			keyworld = 3;
			
			break;	
		default:
			break;
		}
        ChildGridAdapter childAdapter = new ChildGridAdapter(mContext, value, getChildItemPic(groupPosition),keyworld,po,tagsStringList);
        gridView.setAdapter(childAdapter);
        notifyDataSetChanged();
        return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return parentList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return parentList.size();
	}

	@Override
	public long getCombinedChildId(long groupId, long childId) {
		Log.i("chenjie","getCombinedChildId的groupId="+groupId+"childId="+childId);
		return super.getCombinedChildId(groupId, childId);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Group ids, like child ids, equal their positions.
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View view = View.inflate(mContext, R.layout.display_group_item, null);
		TextView mtv = (TextView) view.findViewById(R.id.group_tv);
		mtv.setText(parentList.get(groupPosition));

		return view;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Grid adapter for one group's child row; names supplies the labels and codes the numeric
	 * picture codes at the same positions, so codes needs at least getCount() entries.
	 */
	class ChildGridAdapter extends BaseAdapter{

		 private Context context;
		 private List<String> names;
		 private List<String> codes;
		 private int keyworld;//用来标记是哪一组
		 private Set<String> tagsStringList;
		 private Set<String> po;
		 ChildGridAdapter(Context context,List<String> names,List<String> codes,int keyworld,Set<String> po, Set<String> tagsStringList){
			 this.context = context;
			 this.names = names;
			 this.codes = codes;
			 this.keyworld = keyworld;
			 this.tagsStringList = tagsStringList;
			 this.po = po;
		 }
		@Override
		public int getCount() {
		return names.size();
		}
		@Override
		public Object getItem(int position) {
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view=LayoutInflater.from(context).inflate(R.layout.gradchilditem, null);
			final TextView textview=(TextView)view.findViewById(R.id.tvxx);
			view.findViewById(R.id.view_horizontal);
			view.findViewById(R.id.view_portrait);
            final CheckBox pic=(CheckBox)view.findViewById(R.id.picxx);
			textview.setText(names.get(position));
			Log.i("chenjie","codes="+codes);
			Log.i("cj", "po="+po);
			Log.i("modric", "tagsStringList="+tagsStringList);
			Log.i("chenjie", "position="+position);
			Log.i("chenjie", "codes.get(position)="+codes.get(position));
			markSelectedTags(codes, position);
			// The box is checked before the listener is attached, so this initial state does not
			// trigger click or cancelClick.
			switch (keyworld) {
			case 0:
				pic.setChecked(recode.get(position));
				break;
			case 1:
				pic.setChecked(recode2.get(position));
				break;
			case 2:
				pic.setChecked(recode3.get(position));
				break;
			case 3:
				pic.setChecked(recode4.get(position));
				break;
			default:
				break;
			}
			
			if(codes!=null){
				int code = Integer.parseInt(codes.get(position));
				// The code is parsed as an int and passed to Utils.getImage, and the result is
				// used as the checkbox background resource.
				pic.setBackgroundResource(Utils.getImage(code));
				
				pic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// When a box is checked, the first character of its code picks the flag
						// list and the group number (1–4) passed to click; for example, code "305"
						// at position 7 sets recode3 at 7 and calls click(3, 305, name, 7).
						// Nothing is recorded when onItemClick is null.
						if(pic.isChecked()){
							if(onItemClick != null){
								Log.i("chenjie", "记录位置="+codes.get(position));
								pic.setChecked(true);
								if(codes.get(position).substring(0, 1).equals("1")){
									Log.i("tiaobug", "进1");
									recode.set(position, true);
									
									// Only for group-1 codes, every entry of po is also parsed and
									// marked checked in recode.
									if(po!=null){
										for(String str:po){
											recode.set(Integer.parseInt(str), true);
										}
									}
									onItemClick.click(1, Integer.parseInt(codes.get(position)), names.get(position), position);
									Log.e("anshuai", "添加的"+codes.get(position)+"位置ID"+names.get(position)+"名字"+position+"位置");
								}else if(codes.get(position).substring(0, 1).equals("2")){
									Log.i("tiaobug", "进2");
									recode2.set(position, true);
									onItemClick.click(2, Integer.parseInt(codes.get(position)), names.get(position), position);
								}else if(codes.get(position).substring(0, 1).equals("3")){
									Log.i("tiaobug", "进3");
									recode3.set(position, true);
									onItemClick.click(3, Integer.parseInt(codes.get(position)), names.get(position), position);
								}else if(codes.get(position).substring(0, 1).equals("4")){
									Log.i("tiaobug", "进4");
									recode4.set(position, true);
									onItemClick.click(4, Integer.parseInt(codes.get(position)), names.get(position), position);
								}
								
								// Adding the code lets markSelectedTags mark the box again when
								// this grid is rebuilt.
								tagsStringList.add(codes.get(position));
							}
						}else{
							// Unchecking clears the matching flag and calls cancelClick with the
							// same group number as click.
							if(onItemClick != null){
								Log.i("anshuai", "记录取消位置="+codes.get(position));
								pic.setChecked(false);
								if(codes.get(position).substring(0, 1).equals("1")){
									recode.set(position, false);
									tagsStringList.remove(position+"");
									onItemClick.cancelClick(1, Integer.parseInt(codes.get(position)), names.get(position), position);
								}else if(codes.get(position).substring(0, 1).equals("2")){
									recode2.set(position, false);
									onItemClick.cancelClick(2, Integer.parseInt(codes.get(position)), names.get(position), position);
								}else if(codes.get(position).substring(0, 1).equals("3")){
									recode3.set(position, false);
									onItemClick.cancelClick(3, Integer.parseInt(codes.get(position)), names.get(position), position);
								}else if(codes.get(position).substring(0, 1).equals("4")){
									recode4.set(position, false);
									onItemClick.cancelClick(4, Integer.parseInt(codes.get(position)), names.get(position), position);
								}
							}
							// This removal runs whether or not a listener is set, so
							// markSelectedTags will not mark the code again when the view is
							// rebuilt.
							tagsStringList.remove(codes.get(position));
						}
						
					}
				});
			}

			return view;
		}
	 
	}
	/**
	 * Looks for a tag equal to the code at position and, on a match, sets that position true in
	 * the list chosen by the code's first digit; it only sets flags and never clears them, and a
	 * null or empty tag set does nothing.
	 */
	private void markSelectedTags(List<String> codes,int position){ 
		if (tagsStringList != null && tagsStringList.size() > 0) {
	        for (String str : tagsStringList) {
				if(codes.get(position).equals(str)){
					if (codes.get(position).substring(0, 1).equals("1")) {
						recode.set(position, true);
					} else if  (codes.get(position).substring(0, 1).equals("2")) {
						recode2.set(position, true);
					} else if (codes.get(position).substring(0, 1).equals("3")) {
						recode3.set(position, true);
					} else if (codes.get(position).substring(0, 1).equals("4")) {
						recode4.set(position, true);
					}
				}
			}
		}
		
		
	}
	
	/**
	 * Receives the group number 1–4 taken from the code's first digit, the parsed code, the item
	 * name and its grid position.
	 */
	public interface OnItemClick{

		public void click(int keyworld,int keyPic,String str,int position);
		
		public void cancelClick(int keyworld,int keyPic,String str,int position);
	}
	
}
