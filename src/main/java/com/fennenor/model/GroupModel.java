package com.fennenor.model;

import com.fennenor.util.Utils;

import java.io.Serializable;

/**
 * Serializable bean for one group entry, all stored as strings, with one derived accessor:
 * getIsJoined turns the stored string into an int. It keeps both neighbor_name and neigbor_name as
 * independent fields, and setting one never changes the other.
 */
public class GroupModel implements Serializable {
	/**
	 * Changing this value makes instances serialized earlier fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = -6650539874458001014L;
	private String id;// 群Id
	private String name;// 群名称
	private String flag; // 群标记
	private String tag_id;
	private String describe;
	private String groupAdminUserId;
	private String joinUserNum;// 群成员数量
	private String isJoined;// 是否加入
	private String jid;
	private String neighbor_id;

	private String create_user_id;
	private String neighbor_name;
	/**
	 * Differs from neighbor_name by one letter; each has its own getter and setter, and both may
	 * be filled.
	 */
	private String neigbor_name;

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

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public String getGroupAdminUserId() {
		return groupAdminUserId;
	}

	public void setGroupAdminUserId(String groupAdminUserId) {
		this.groupAdminUserId = groupAdminUserId;
	}

	public String getJoinUserNum() {
		return joinUserNum;
	}

	public void setJoinUserNum(String joinUserNum) {
		this.joinUserNum = joinUserNum;
	}

	public int getIsJoined() {
		// The stored string is parsed only when Utils.isNum accepts it, and 0 is returned
		// otherwise; for example, after setIsJoined("1") this returns 1. The getter returns int
		// while the setter takes String.
		return Utils.isNum(isJoined) ? Integer.parseInt(isJoined) : 0;
	}

	public void setIsJoined(String isJoined) {
		this.isJoined = isJoined;
	}

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public String getNeighbor_id() {
		return neighbor_id;
	}

	public void setNeighbor_id(String neighbor_id) {
		this.neighbor_id = neighbor_id;
	}

	public String getCreate_user_id() {
		return create_user_id;
	}

	public void setCreate_user_id(String create_user_id) {
		this.create_user_id = create_user_id;
	}

	public String getNeighbor_name() {
		return neighbor_name;
	}

	public void setNeighbor_name(String neighbor_name) {
		this.neighbor_name = neighbor_name;
	}

	public String getNeigbor_name() {
		return neigbor_name;
	}

	public void setNeigbor_name(String neigbor_name) {
		this.neigbor_name = neigbor_name;
	}
	
}
