package com.fennenor.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fennenor.model.MSGModel;
import com.fennenor.util.Utils;

import java.util.ArrayList;
import java.util.List;

/** 本地聊天记录: 消息(按jid: 单聊为对方用户id, 群聊为房间jid), 对话的人, 未读数 */
public class DBdao extends SQLiteOpenHelper {

	// 只保存context, 数据库在第一次使用时才打开
	public DBdao(Context context) {
		super(context, "jinlin_chat.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table msg(_id integer primary key autoincrement, jid text, msg text, time text, fromwho text, avatar text, url text)");
		db.execSQL("create table person(jid text primary key, uid text, nickname text, photo text, time integer, num integer default 0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	// from: "0"我发出 "1"收到; msg和imageUrl有一个为null
	public void insert(String jid, String msg, String time, String from, String avatar, String imageUrl) {
		ContentValues cv = new ContentValues();
		cv.put("jid", jid);
		cv.put("msg", msg);
		cv.put("time", time);
		cv.put("fromwho", from);
		cv.put("avatar", avatar);
		cv.put("url", imageUrl);
		getWritableDatabase().insert("msg", null, cv);
	}

	// 对话的人: 每人一行, 空的昵称/头像不覆盖已有的, 记下最后对话时间
	public void insertPersonList(String otherUserId, String myUid, String nickname, String photo, String extra) {
		ContentValues cv = new ContentValues();
		cv.put("uid", myUid);
		if (nickname != null)
			cv.put("nickname", nickname);
		if (photo != null)
			cv.put("photo", photo);
		cv.put("time", Utils.getTime());
		SQLiteDatabase db = getWritableDatabase();
		if (db.update("person", cv, "jid=?", new String[] { otherUserId }) == 0) {
			cv.put("jid", otherUserId);
			db.insert("person", null, cv);
		}
	}

	// 每调用一次未读数加1
	public void insertNum(String otherId, String count) {
		getWritableDatabase().execSQL("update person set num=num+1 where jid=?", new Object[] { otherId });
	}

	// 对话列表: 我对话过的人, 最近的在前 {jid, 昵称, 未读数, 最后时间}
	public List<String[]> getPersonList(String myUid) {
		List<String[]> list = new ArrayList<String[]>();
		Cursor c = getReadableDatabase().rawQuery("select jid, nickname, num, time from person where uid=? order by time desc", new String[] { myUid });
		while (c.moveToNext())
			list.add(new String[] { c.getString(0), c.getString(1), c.getString(2), c.getString(3) });
		c.close();
		return list;
	}

	// 打开对话时未读数清零
	public void clearNum(String otherId) {
		getWritableDatabase().execSQL("update person set num=0 where jid=?", new Object[] { otherId });
	}

	// 聊天记录, 先旧后新
	public List<MSGModel> getNewModelList(String jid) {
		List<MSGModel> list = new ArrayList<MSGModel>();
		Cursor c = getReadableDatabase().rawQuery("select msg, time, fromwho, url, avatar from msg where jid=? order by _id", new String[] { jid });
		while (c.moveToNext())
			list.add(new MSGModel(jid, c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4)));
		c.close();
		return list;
	}

	// 群的文字消息(以群id为jid存的)
	public List<String> getNewsList(int groupId) {
		List<String> list = new ArrayList<String>();
		Cursor c = getReadableDatabase().rawQuery("select msg from msg where jid=? and msg is not null order by _id", new String[] { String.valueOf(groupId) });
		while (c.moveToNext())
			list.add(c.getString(0));
		c.close();
		return list;
	}
}
