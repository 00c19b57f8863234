/*
 * Serializable bean describing one group with its member list; every scalar is a String, so ids
 * and flags must be parsed by callers. When Gson maps this class, field names act as JSON keys, so
 * spellings such as neigbor_name must stay as they are.
 */
package com.fennenor.model;

import java.io.Serializable;
import java.util.List;

public class GroupDetailsModel implements Serializable{
	
	/**
	 * Fixed at 1; changing it makes instances serialized earlier fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	private String id;// 群Id
	private String name;// 群名称
	private String flag;// 是否所加群
	private String tag_id;// tag数据id
	private String neighbor_id;// 权属数据id
	private String describe;// 描述
	private String create_user_id;// 创建群主id
	private String jid;// 群jid
	private String neighbor_area_id;// 社区id
	private String neigbor_name;// 权属名称
	/**
	 * A separate value from create_user_id; neither is derived from the other here.
	 */
	private String groupAdminUserId;
	/**
	 * Null until setUserList runs; the getter hands back the stored list itself, not a copy.
	 */
	private List<GroupDetailsUseListModel> userList;// 群成员集合
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getFlag() {
		return flag;
	}
	public void setFlag(String flag) {
		this.flag = flag;
	}
	public String getTag_id() {
		return tag_id;
	}
	public void setTag_id(String tag_id) {
		this.tag_id = tag_id;
	}
	public String getNeighbor_id() {
		return neighbor_id;
	}
	public void setNeighbor_id(String neighbor_id) {
		this.neighbor_id = neighbor_id;
	}
	public String getDescribe() {
		return describe;
	}
	public void setDescribe(String describe) {
		this.describe = describe;
	}
	public String getCreate_user_id() {
		return create_user_id;
	}
	public void setCreate_user_id(String create_user_id) {
		this.create_user_id = create_user_id;
	}
	public String getJid() {
		return jid;
	}
	public void setJid(String jid) {
		this.jid = jid;
	}
	public String getNeighbor_area_id() {
		return neighbor_area_id;
	}
	public void setNeighbor_area_id(String neighbor_area_id) {
		this.neighbor_area_id = neighbor_area_id;
	}
	public String getNeigbor_name() {
		return neigbor_name;
	}
	public void setNeigbor_name(String neigbor_name) {
		this.neigbor_name = neigbor_name;
	}
	
	public String getGroupAdminUserId() {
		return groupAdminUserId;
	}
	public void setGroupAdminUserId(String groupAdminUserId) {
		this.groupAdminUserId = groupAdminUserId;
	}
	public List<GroupDetailsUseListModel> getUserList() {
		return userList;
	}
	public void setUserList(List<GroupDetailsUseListModel> userList) {
		this.userList = userList;
	}
	
}
