/*
 * Wraps a Smack XMPP connection for an Android client: account registration, login, group chat
 * rooms, one-to-one chat, roster changes, avatars and room discovery. Every method takes the
 * connection from XmppTool.getConnection() on each call instead of keeping its own. Most methods
 * start a new thread and report the outcome by sending an integer code to Loginhandler, so the
 * caller reads results from that handler and not from return values. Shared fields carry results
 * between calls: queryAllFriends fills Entrieslist, createRoom sets JID, joinMultiUserChat sets
 * rMuc, and getFriendChat caches chats that sendMSGPerson reuses.
 */
package com.welvelix.client;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;

import com.welvelix.client.util.XmppTool;
import com.fennenor.util.FormatTools;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Registration;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.FormField;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.HostedRoom;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.packet.VCard;
import org.jivesoftware.smackx.provider.VCardProvider;

public class ClientUtil {
	/**
	 * Receives the result codes from every threaded method, so it must be assigned before any of
	 * them runs, or the worker thread fails while reporting.
	 */
	public Handler Loginhandler;
	/**
	 * Replaced with a new list on the worker thread by queryAllFriends, so it is complete only
	 * once code 4587 arrives.
	 */
	public List<RosterEntry> Entrieslist;
	/**
	 * Set to the room address before the room is created, so it keeps that value even when
	 * creation fails.
	 */
	public String JID = null;
	/**
	 * Keyed by the friend name exactly as passed, without the domain; getFriendChat reads and
	 * fills it.
	 */
	private Map<String, Chat> chatManage = new HashMap<String, Chat>();
	/**
	 * Cleared when a threaded join starts and assigned only after the join succeeds, just before
	 * code 1 is sent.
	 */
	public MultiUserChat rMuc;

	/**
	 * Sends an in-band registration IQ and waits for the reply with the same packet ID. Code 1
	 * means the server accepted it, and code 0 covers every other outcome: no connection, no
	 * reply, an error reply or an exception.
	 */
	public void regist(final String account, final String password) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					XMPPConnection connection = XmppTool.getConnection();
					if (connection == null) {
						Loginhandler.sendEmptyMessage(0);
						return;
					}
					Registration reg = new Registration();
					reg.setType(IQ.Type.SET);
					reg.setTo(connection.getServiceName());
					Map<String, String> attr = new HashMap<String, String>();
					attr.put("username", account);// 注意这里createAccount注册时，参数是username，不是jid，是“@”前面的部分。
					attr.put("password", password);
					attr.put("android", "geolo_createUser_android");// 标志是android手机创建的
					reg.setAttributes(attr);
					// The collector is created before the packet is sent so a fast reply cannot
					// arrive before anything is listening for it.
					PacketFilter filter = new AndFilter(new PacketIDFilter(reg.getPacketID()), new PacketTypeFilter(IQ.class));
					PacketCollector collector = connection.createPacketCollector(filter);
					connection.sendPacket(reg);
					// Blocks this worker for up to Smack's reply timeout; null means the server
					// did not answer in time.
					IQ result = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
					collector.cancel();// 停止请求results（是否成功的结果）
					if (result == null) {
						Log.e("RegistActivity", "No response from server.");
						Loginhandler.sendEmptyMessage(0);
					} else if (result.getType() == IQ.Type.RESULT) {
						Loginhandler.sendEmptyMessage(1);// 服务器端注册成功
					} else {
						// Both branches log and send 0, so the handler gets the same code for a
						// conflict as for any other error.
						if (result.getError().toString().equalsIgnoreCase("conflict(409)")) {
							Log.e("RegistActivity", "IQ.Type.ERROR: " + result.getError().toString());
							Loginhandler.sendEmptyMessage(0);
						} else {
							Log.e("RegistActivity", "IQ.Type.ERROR: " + result.getError().toString());
							Loginhandler.sendEmptyMessage(0);
						}
					}
				} catch (Exception e) {
					Log.e("chatbug", "Exception");
					e.printStackTrace();
					Loginhandler.sendEmptyMessage(0);
				}
			}
		});
		t.start();

	}

	/**
	 * Logs in on a worker thread. Code 1001 is sent on success and also on IllegalStateException,
	 * and 1002 on XMPPException. When there is no connection, or on any other exception, no code
	 * is sent.
	 */
	public void LoginOpenfire(final String name, final String psd) {
		Log.e("wangxu", "name=" + name);
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					XMPPConnection connection = XmppTool.getConnection();
					if (connection != null) {
						connection.login(name, psd);
						Loginhandler.sendEmptyMessage(1001);
						Log.d("Hubery", "LoginOpenfire 成功");
					}
				} catch (XMPPException e) {
					e.printStackTrace();
					Log.d("Hubery", "LoginOpenfire 失败");
					Loginhandler.sendEmptyMessage(1002);
				} catch (IllegalStateException e) {
					e.printStackTrace();
					Loginhandler.sendEmptyMessage(1001); // XmppTool已经登录
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("chatbug", "登陆Exception");
				}
			}
		});
		t.start();
	}

	public void createRoom(final String roomName) {
		// 3.创建会议室
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				XMPPConnection connection = XmppTool.getConnection();
				if (connection != null) {
					try {
						// Create a MultiUserChat using an XMPPConnection for a
						// room
						MultiUserChat muc = new MultiUserChat(connection, roomName + "@conference." + connection.getServiceName());
						JID = roomName + "@conference." + connection.getServiceName();
						// The room name also serves as the creator's nickname; the room is usable
						// only after the configuration form below is submitted.
						muc.create(roomName);
						Form form = muc.getConfigurationForm();
						Form submitForm = form.createAnswerForm();
						Iterator<FormField> fields = form.getFields(); // 获得表单中的所有项
						while (fields.hasNext()) {
							FormField field = fields.next();
							// Copies the server's default for each visible field that has a
							// variable, so the submitted form is complete; the explicit answers
							// below then override those defaults.
							if (!"hidden".equals(field.getType()) && field.getVariable() != null) {
								submitForm.setDefaultAnswer(field.getVariable());
							}
						}
						List<String> owners = new ArrayList<String>();
						owners.add(connection.getUser());// 设置该房间的拥有者为当前用户。
						// In Smack, setAnswer on a variable the server's form does not contain
						// throws IllegalArgumentException, which the generic catch turns into code
						// 0.
						submitForm.setAnswer("muc#roomconfig_roomowners", owners);
						submitForm.setAnswer("muc#roomconfig_persistentroom", true);// 创建的会议室是否是持久聊天室，即将要被保存下来的
						submitForm.setAnswer("muc#roomconfig_membersonly", false);// 是否仅对成员开放
						submitForm.setAnswer("muc#roomconfig_allowinvites", true);// 允许非成员邀请别人
						submitForm.setAnswer("muc#roomconfig_enablelogging", true);// 记录会话内容
						submitForm.setAnswer("x-muc#roomconfig_reservednick", true);// 仅允许使用注册的nick登陆
						submitForm.setAnswer("x-muc#roomconfig_canchangenick", false);// 允许占有者更改昵称
						submitForm.setAnswer("x-muc#roomconfig_registration", false);// 允许用户注册房间
						submitForm.setAnswer("muc#roomconfig_passwordprotectedroom", true);
						// 发送已完成的表单（有默认值）到服务器来配置聊天室
						muc.sendConfigurationForm(submitForm);
						Loginhandler.sendEmptyMessage(1);
					} catch (XMPPException e) {
						Loginhandler.sendEmptyMessage(0);
						e.printStackTrace();
					} catch (NullPointerException e) {
						Log.e("chatbug", "NullPointerException");
						Loginhandler.sendEmptyMessage(0);
					} catch (Exception e) {
						Log.e("chatbug", "Exception");
						Loginhandler.sendEmptyMessage(0);
					}
				}
			}
		});
		t.start();
	}

	/**
	 * Joins a room on a worker thread, asking for up to 50 past messages. roomsName must be the
	 * full room address and user is the nickname. Code 1 is sent on success and 0 on failure; with
	 * no connection no code is sent.
	 */
	public void joinMultiUserChat(final String user, final String password, final String roomsName) {
		// Cleared on the caller's thread before the worker starts, so reading rMuc before code 1
		// arrives gives null.
		rMuc = null;
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					XMPPConnection connection = XmppTool.getConnection();
					if (connection != null) {
						// join the room through the XMPPConnection
						MultiUserChat muc = new MultiUserChat(connection, roomsName);
						DiscussionHistory history = new DiscussionHistory();
						history.setMaxStanzas(50);
						muc.join(user, password, history, SmackConfiguration.getPacketReplyTimeout());
						rMuc = muc;
						Loginhandler.sendEmptyMessage(1);
						System.out.println("会议室加入成功........");
					}

				} catch (XMPPException e) {
					Loginhandler.sendEmptyMessage(0);
					e.printStackTrace();
					System.out.println("会议室加入失败........");
				}  catch (Exception e) {
					Loginhandler.sendEmptyMessage(0);
					Log.e("chatbug", "加入会议室Exception");
				}
			}
		});
		t.start();
	}

	/**
	 * Blocking variant for callers already off the main thread. It waits up to the reply timeout,
	 * asks for 10 past messages and returns the room, or null on no connection or failure. It
	 * clears the rMuc field but never assigns it.
	 */
	public MultiUserChat joinMultiUserChatService(String user, String password, String roomsName) {
		rMuc = null;
		try {
			XMPPConnection connection = XmppTool.getConnection();
			if (connection != null) {
				// join the room through the XMPPConnection
				MultiUserChat muc = new MultiUserChat(connection, roomsName);
				DiscussionHistory history = new DiscussionHistory();
				history.setMaxStanzas(10);
				muc.join(user, password, history, SmackConfiguration.getPacketReplyTimeout());
				System.out.println("会议室加入成功........");
				return muc;
			}

		} catch (XMPPException e) {
			e.printStackTrace();
			System.out.println("会议室加入失败........");

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("chatbug", "加入会议室Exception");
		}
		return null;
	}
	// 发送会议室消息
	public void SendMSG(final String string, final MultiUserChat rMuc) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Log.d("Hubery","SendMSG === " + string );
					if (rMuc != null) {
						rMuc.sendMessage(string);
						Loginhandler.sendEmptyMessage(200);
					} else {
						Log.e("kaka","rMuc为空");
						Loginhandler.sendEmptyMessage(206);
					}
				} catch ( XMPPException e) {
					e.printStackTrace();
					Loginhandler.sendEmptyMessage(201);
				} catch (NullPointerException e) {
					e.printStackTrace();
					Loginhandler.sendEmptyMessage(200);
				} catch (Exception e) {
					Log.e("chatbug", "Exception");
					Loginhandler.sendEmptyMessage(2011);
				} 
			}
		});
		t.start();

	}

	/**
	 * The chat is looked up on the caller's thread. If getFriendChat returns null because there is
	 * no connection, the send throws on the worker and code 2001 is reported, the same as a send
	 * failure; 2000 means sent.
	 */
	public void sendMSGPerson(final String string, String friend) {
		final Chat chat = getFriendChat(friend, null);
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					chat.sendMessage(string);
					Loginhandler.sendEmptyMessage(2000);
				} catch (XMPPException e) {
					Loginhandler.sendEmptyMessage(2001);
					e.printStackTrace();
				} catch (Exception e) {
					Log.e("chatbug", "Exception");
					Loginhandler.sendEmptyMessage(2001);
				}
			}
		});
		t.start();
	}

	/**
	 * Its processPacket has an empty body, so registering it has no effect on incoming packets.
	 */
	public class multiListener implements PacketListener {

		@Override
		public void processPacket(Packet packet) {
		}
	}

	// 8.退出：删除当前账号
	public void loginOut() {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					XMPPConnection connection = XmppTool.getConnection();
					if (connection != null) {
						Loginhandler.sendEmptyMessage(3);
						connection.getAccountManager().deleteAccount();
					}
				} catch (Exception e) {
					Log.e("wangxu", e.toString());
					Loginhandler.sendEmptyMessage(4);
					Log.e("chatbug", "Exception");
				}
			}
		});
		t.start();

	}
	
	/**
	 * Occupant addresses have the form room@service/nick, and parseResource keeps the nick. For
	 * example, "r@c/ann" and "r@c/bob" give "ann,bob", and an empty room gives "".
	 */
	public static String findMulitUser(MultiUserChat muc) {
		String uids = "";
		Iterator<String> it = muc.getOccupants();
		while (it.hasNext()) {
			// 遍历出聊天室人员名称
			String name = StringUtils.parseResource(it.next());
			Log.e("wangxu",name);
			// 聊天室成员名字
			if (uids.equals("")) {
				uids = name;
			} else {
				uids = uids + "," + name;
			}
			
		}
		return uids;
	}
	
	/**
	 * Same nick extraction as findMulitUser, but keeps the names as separate list entries in
	 * occupant order.
	 */
	public static List<String> findMulitUserName(MultiUserChat muc) {
		List<String> listUser = new ArrayList<String>();
		Iterator<String> it = muc.getOccupants();
		while (it.hasNext()) {
			// 遍历出聊天室人员名称
			String name = StringUtils.parseResource(it.next());
			listUser.add(name);
		}
		return listUser;
	}
	
	/**
	 * Returns the cached chat for this friend, or creates one for friend@service and caches it.
	 * The listener applies only when a chat is created, so a cached chat keeps its first listener.
	 * Returns null with no connection and caches nothing.
	 */
	public Chat getFriendChat(String friend, MessageListener listenter)   
	{  
		XMPPConnection connection = XmppTool.getConnection();
		if (connection != null) {
			
			//从缓存中查找是否已经存在该好友的聊天对象  
			for(String key : chatManage.keySet())
			{  
				if (key.equals(friend))   
		 			return chatManage.get(key);  
			}  
			    
			//如果没有，则创建新的聊天对象  
			Chat friendChat = connection.getChatManager().createChat(friend + "@" + connection.getServiceName(), listenter);  
			    
			//将新的好友列聊天对象缓存起来  
			chatManage.put(friend, friendChat);  
			    
			    return friendChat;  
		
		}
		
		return null;		
	}   

	
	/**
	 * userName goes to createEntry unchanged, so it must already be a full address; name is the
	 * display nickname and no groups are set. Code 433 means success and 442 an exception; with no
	 * connection no code is sent.
	 */
	public void addFriend(final String userName,final String name){
		Thread t=new Thread(new Runnable() {
			@Override
			public void run() {
				try{
					XMPPConnection connection = XmppTool.getConnection();
					if (connection != null) {
						Roster roster = connection.getRoster();
						roster.createEntry(userName, name, null);
						Loginhandler.sendEmptyMessage(433);
						
					}
					}catch(Exception e){
						Log.e("wangxu", e.toString());
						Loginhandler.sendEmptyMessage(442);
					}
			}
		});
		t.start();//开启线程
	}
	/**
	 * Copies the roster into Entrieslist, then sends 4587; on an exception it sends 4588.
	 */
	public void queryAllFriends() {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					XMPPConnection connection = XmppTool.getConnection();// 获得连接
					if (connection != null) {
						Roster roster = connection.getRoster();// 得到花名册
						// The list is replaced before copying, so a failure part way leaves an
						// empty or partial list.
						Entrieslist = new ArrayList<RosterEntry>();
						Collection<RosterEntry> rosterEntry = roster.getEntries();// 获取花名册的所有条目

						Iterator<RosterEntry> i = rosterEntry.iterator();
						while (i.hasNext()) {// 判断是否还有下一个
							Entrieslist.add(i.next());
						}
						Loginhandler.sendEmptyMessage(4587);// 发送消息
					}
				} catch (Exception e) {
					Log.e("wangxu", e.toString());
					Loginhandler.sendEmptyMessage(4588);
				}
			}
		});
		t.start();
	}
	
	public Drawable getUserImage(String user) {
		ByteArrayInputStream bais = null;
		Drawable drawble = null;
		try {
			XMPPConnection connection = XmppTool.getConnection();
			VCard vcard = new VCard();
			// Registers the vCard parser on every call so the vCard reply can be parsed.
			ProviderManager.getInstance().addIQProvider("vCard", "vcard-temp", new VCardProvider());
			vcard.load(connection, user.contains("@") ? user : user + "@" + connection.getServiceName());
			if(vcard == null || vcard.getAvatar() == null) return drawble;
			bais = new ByteArrayInputStream(vcard.getAvatar());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Decoding happens outside the try, only once avatar bytes have been read.
		if(bais != null) drawble = FormatTools.getInstance().InputStream2Drawable(bais);
		return drawble; 
	}
	
	// 好友管理 删除好友
	public void deleteFriend(final String userName) {// userName可以是完整JID或用户名
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					XMPPConnection connection = XmppTool.getConnection();
					if (connection != null) {
						Roster roster = connection.getRoster();// 在客户端花名册
						String bareJid;
						if (userName.contains("@")) {
							// For example, "ann@chat/phone" becomes "ann@chat".
							bareJid = StringUtils.parseBareAddress(userName);// 全JID中获得好友的JID(花名册按它存)
							RosterEntry entry = roster.getEntry(bareJid);
							roster.removeEntry(entry);
						} else {
							RosterEntry entry = roster.getEntry(userName + "@" + connection.getServiceName());
							roster.removeEntry(entry);
						}
						Loginhandler.sendEmptyMessage(7788);
					}
				} catch (Exception e) {
					Log.e("wangxu", e.toString());
					Loginhandler.sendEmptyMessage(7744);
				}
			}
		});
		t.start();
	}
	
	
	/**
	 * Blocking two-level discovery: first the items hosted by the server, then the rooms hosted by
	 * each of those. Code 1999 is sent whenever discovery finishes without an exception, even when
	 * the list is empty. On an exception the partial list is returned and no code is sent.
	 */
	public ArrayList<String> getAllMettings(){
		ArrayList<String> jidList = new ArrayList<String>();
		XMPPConnection connection = XmppTool.getConnection();
		if(connection != null){
			try {
				if(!MultiUserChat.getHostedRooms(connection, connection.getServiceName()).isEmpty()){
					for(HostedRoom service : MultiUserChat.getHostedRooms(connection, connection.getServiceName())){
						for(HostedRoom room : MultiUserChat.getHostedRooms(connection, service.getJid())){
							if(room.getJid().indexOf("@") > 0)
								jidList.add(room.getJid());
						}
					}
				}
				Loginhandler.sendEmptyMessage(1999);
			} catch (XMPPException e) {
				e.printStackTrace();
			}catch (NullPointerException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		return jidList;
	}
}
