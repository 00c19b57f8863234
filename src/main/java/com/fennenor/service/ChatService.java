package com.fennenor.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Base64;
import android.util.Log;

import com.welvelix.client.ClientUtil;
import com.welvelix.client.util.XmppTool;
import com.fennenor.sql.DBdao;
import com.fennenor.util.SettingUtils;
import com.fennenor.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.OfflineMessageManager;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 这是单人聊天新消息接受的方法
 * */
public class ChatService extends Service implements PacketListener {
    public static int ALLRIGHT = 409098;
    /**
     * Created during construction with the service itself as context, so it is available before
     * onCreate runs.
     */
    private DBdao dao = new DBdao(this);
    /**
     * One Intent serves every broadcast this service sends, so extras put by an earlier message
     * stay on it and go out with later broadcasts unless a later message overwrites the same key.
     */
    private Intent intent = new Intent();
    private ClientUtil clientUtil = new ClientUtil();
    /**
     * Assigned on the background thread started in onCreate. It stays null until then, and stays
     * null for good if XmppTool returns no connection, which onDestroy checks for.
     */
    private XMPPConnection connection;
    private PacketFilter filter;
    private PacketListener myListener;//接受单人聊天消息
    private ArrayList<String> allMettings;
    /**
     * Returned from onBind so that clients in the same process can call getService and reach this
     * instance directly.
     */
    public final IBinder mBinder = new LocalBinder();
    private MultiUserChat rMuc;   //用于群聊时的会议室接口
    /**
     * Zero means no message has been time-stamped yet; getTime compares the current time against
     * it and then overwrites it on every call.
     */
    private long date; //保存最后一次好友(群)消息的时间(毫秒)
    private String type;
    private String chanId;
    private String chanName;
    private String msg_shou;
    private String imagePath;
    /**
     * Gains one entry for each JSON chat message and is sent whole in the "number" broadcast, so
     * its size counts those messages since the service was created.
     */
    private ArrayList<String> numData = new ArrayList<String>();
    private int groupSize;
    /**
     * Read once from settings in onCreate, falling back to "-1" when no user id is stored.
     */
    private String uid;//个人用户名
    public class LocalBinder extends Binder {
        public ChatService getService() {
            return ChatService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public void onCreate() {
        super.onCreate();
        // Because the same Intent object is reused, this package restriction stays in force for
        // every later sendBroadcast.
        intent.setPackage(getPackageName()); // 广播只发给本应用
        uid = SettingUtils.getInstance(ChatService.this).getValue("user_id", "-1");
        // Listener setup happens on a separate thread, so onCreate returns before connection is
        // assigned, and other methods may still see it as null.
        new Thread(new Runnable() {
            @Override
            public void run() {
                connection = XmppTool.getConnection();
                if(null != connection){
                    filter = new UChangePacketFilter();
                    connection.createPacketCollector(filter);
                    myListener = new PacketListener() {
                        @Override
                        public void processPacket(Packet packet) {
                            if (packet instanceof Message) {
                                Message msg = (Message) packet;
                                if (msg.getType().equals(Message.Type.chat)) {
                                    Log.i("kaka", "chat 2 " + "body=" + msg.getBody());
                                    Log.i("kaka", "chat 2 " + "fom=" + msg.getFrom());
                                    String from = msg.getFrom();
                                    // The sender id runs from fixed position 10 up to the "__n"
                                    // marker, so senders whose marker is missing (-1) or starts
                                    // before position 10 are dropped. For example,
                                    // "abcdefghij42__nx@h" gives nIndex 12 and otherId "42".
                                    int nIndex = from.indexOf("__n");
                                    if (nIndex < 10) {
                                        return;
                                    }
                                    String otherId = from.substring(10, nIndex);
                                    dao.insertPersonList(otherId,uid,null, Utils.GetUserAvatar(otherId),null);
                                    if(!Utils.IsNull(otherId)) {
                                        String time = getTime(); // 存的和广播的是同一个时间
                                        // The decoded bytes are turned into text with the platform
                                        // default charset.
                                        byte[] b = Base64.decode(msg.getBody(), Base64.DEFAULT);
                                        String body = new String(b);
                                        Log.e("kaka", "msg2=" + body);
                                        if (body.startsWith("<-&-huihuang-&->")) {
                                            int urlStart = body.indexOf("http://");
                                            Log.e("imgtrace", "urlStart=" + urlStart);
                                            int urlEnd = body.indexOf("-_-||^");
                                            Log.e("imgtrace", "urlEnd=" + urlEnd);
                                            Log.e("svctrace", imagePath + "=service的imagePath");
                                            if (urlStart < 0 || urlEnd < urlStart) {
                                                return;
                                            }
                                            imagePath = body.substring(urlStart, urlEnd);
                                            // Image messages are stored with no text and the URL
                                            // in the last column; text messages are stored the
                                            // other way round below.
                                            dao.insert(otherId, null, time, "1", Utils.GetUserAvatar(otherId), imagePath);
                                            intent.putExtra("count", imagePath);
                                        } else {
                                            //获取用户ID及名称做记录
                                            Log.e("svctrace", msg_shou + "=service的msg");
                                            dao.insert(otherId, body, time, "1", Utils.GetUserAvatar(otherId), null);
                                            intent.putExtra("count", body);

                                        }
                                        dao.insertNum(otherId, "aaa");
                                        // "uid" and "from" both carry the sender id, and "count"
                                        // carries either the message text or the image URL chosen
                                        // above.
                                        intent.putExtra("uid", otherId);
                                        intent.putExtra("size", "aaa");
                                        intent.putExtra("from", otherId);
                                        intent.putExtra("time", time);
                                        intent.setAction("com.ljq.activity.CountService");
                                        sendBroadcast(intent);
                                    }

                                }
                            }
                        }
                    };
                    // The listener only sees packets UChangePacketFilter accepts, and of those it
                    // handles only chat-type messages.
                    connection.addPacketListener(myListener,filter);
                    // Incoming messages on this chat are only logged.
                    connection.getChatManager().createChat(uid, new MessageListener() {
                        public void processMessage(Chat chat, Message message) {
                            Log.i("kaka", message.getFrom() + "说:" + message.getBody());
                        }
                    });
                    // Announces this client as online once the listeners are attached.
                    Presence presence = new Presence(Presence.Type.available);
                    connection.sendPacket(presence);
                }else{
                    Log.e("kaka","connection为null");
                }
            }
        }).start();
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    Log.e("imgtrace","===================完毕================");
                } catch (Exception e) {
                    Log.e("kaka","connection为空");
                    e.printStackTrace();
                }
            }
        }).start();

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 当程序断开时
     */
    public void onDestroy() {
        super.onDestroy();
        // 连接可能从未建立
        if (connection != null) {
            connection.getChatManager().removeChatListener(chatManagerListener);
            connection.removePacketListener(myListener);
            connection.disconnect();
        }
        stopSelf();
    }

    /**
     * Reads the messages the server stored while offline and logs each one, then deletes them from
     * the server, so they cannot be fetched again afterwards.
     */
    private void getMsg() {
        OfflineMessageManager offlineManager = new OfflineMessageManager(connection);
        Iterator<Message> it;
        try {
            it = offlineManager.getMessages();
            Log.e("kaka", "离线count=" + offlineManager.getMessageCount());
            Map<String, List<Message>> offlineMsgs = new HashMap<String, List<Message>>();
            while (it.hasNext()) {
                Message message = it.next();
                Log.e("kaka", "离线msg=" + message.getBody());
                Log.e("kaka", "离线msg...from=" + message.getFrom());
            }

            offlineManager.deleteMessages();
        } catch (XMPPException e) {
            Log.e("kaka", "XMPPException离线异常");
            e.printStackTrace();
        }
    }


    /**
     * Returns a time string only on the first call or when more than 60 seconds have passed since
     * the previous call, and otherwise an empty string. Because date is reset on every call, the
     * gap is measured from the last message, not the last stamp. For calls at 0 s, 30 s and 100 s
     * the results are a stamp, "" and a stamp, since 100 - 30 = 70 > 60.
     */
    private String getTime() {

        String time = "";
        if (date == 0) {
            date = new Date().getTime();
            time = Utils.getTime() + "";
        } else {
            if (new Date().getTime() - date > 60 * 1000) {
                time = Utils.getTime() + "";
            }
            date = new Date().getTime();
        }


        // When this block runs, date has just been set to the current time above, so its 60-second
        // test does not pass and the value returned is the one from the first block.
        if (date == 0) {
            date = new Date().getTime();
            time = new SimpleDateFormat("yyyy-MM-dd HH:mm")
                    .format(new Date());
        } else {
            if (new Date().getTime() - date > 60 * 1000) {
                time = new SimpleDateFormat("yyyy-MM-dd HH:mm")
                        .format(new Date());
            }
            date = new Date().getTime();
        }
        return time;
    }


    /**
     * The service's own PacketListener callback ignores Message packets and only logs the
     * namespace of Presence packets.
     */
    public void processPacket(Packet packet) {

        if (packet instanceof Message) {

        } else if (packet instanceof Presence) {
            String xmlString = packet.getXmlns();
            Log.e("kaka", xmlString + "==");
        }

    }

    /**
     * Handles group chat messages. The sender's nickname is the resource part of the from address
     * and the room is its local part, so "room7@conf/42" gives from "42" and fromRoomName "room7".
     * Messages whose nickname equals uid are skipped; the rest are stored under the room name plus
     * the conference suffix and broadcast with action groupService.
     */
    public class PackgeListener implements PacketListener {

        public void processPacket(Packet packet) {
            // Assumes every packet delivered here is a Message.
            Message message = (Message) packet;
            String from = StringUtils.parseResource(message.getFrom());
            String fromRoomName = StringUtils.parseName(message.getFrom());
            byte[] b = Base64.decode(message.getBody(), Base64.DEFAULT);
            // Kept in a field shared with the one-to-one listener, so the two listeners overwrite
            // each other's last text.
            msg_shou = new String(b);
            Log.e("kaka","message.getThread()="+message.getThread());
            Log.e("kaka","message.getBody()="+message.getBody());
            Log.e("kaka","msg="+msg_shou);
            Log.e("kaka", "from=" + from);
            Log.e("kaka","to="+message.getTo());
            Log.e("kaka", "message.getXmlns()=" + message.getXmlns());
            Log.e("kaka", "I see =" + message.getFrom());
            Log.e("kaka", "getSubject =" + message.getSubject());
            Log.e("kaka", "message.getType()=" + message.getType());
            Log.e("kaka", "message.getPacketID()=" + message.getPacketID());
            Log.e("kaka","fromRoomName="+fromRoomName);
            if(!from.equals(uid)){
                if(msg_shou.startsWith("<-&-huihuang-&->")){
                    int urlStart = msg_shou.indexOf("http://");
                    Log.e("imgtrace", "urlStart=" + urlStart);
                    int urlEnd = msg_shou.indexOf("-_-||^");
                    Log.e("imgtrace", "urlEnd=" + urlEnd);
                    if (urlStart < 0 || urlEnd < urlStart) {
                        return;
                    }
                    String pic_url = msg_shou.substring(urlStart, urlEnd);
                    // A numeric nickname is taken as a user id and gets that user's avatar; other
                    // nicknames are stored with none.
                    if(Utils.isNum(from)){
                        dao.insert(fromRoomName+"@conference.im.example", null, getTime(), "1", Utils.GetUserAvatar(from),pic_url);
                    }else{
                        dao.insert(fromRoomName+"@conference.im.example", null, getTime(), "1", null,pic_url);
                    }
                    intent.putExtra("msg",pic_url);
                }else{
                    // When the nickname is empty, nothing is stored and no new "msg" extra is set,
                    // yet the broadcast below still goes out with whatever "msg" the shared Intent
                    // held.
                    if(!Utils.IsNull(from)){
                        Log.i("kaka",msg_shou+"=msg");
                        if(Utils.isNum(from)){
                            dao.insert(fromRoomName+"@conference.im.example", msg_shou, getTime(), "1", Utils.GetUserAvatar(from),null);
                        }else{
                            dao.insert(fromRoomName+"@conference.im.example", msg_shou, getTime(), "1", null,null);
                        }
                        intent.putExtra("msg",msg_shou);
                    }
                }
                intent.putExtra("from",from);
                intent.putExtra("jid",fromRoomName+"@conference.im.example");
                intent.setAction("com.ljq.activity.groupService");
                sendBroadcast(intent);
            }
        }
    }

    // 接受单人聊天消息 -------------------------------
    /*
     * 单人消息说了什么*/
    class TaxiChatManagerListener implements ChatManagerListener {
        /**
         * Attaches a message listener to each chat passed in by the chat manager.
         */
        public void chatCreated(Chat chat, boolean arg1) {

            // 主动加入此好友的聊天监听
            chat.addMessageListener(new MessageListener() {
                public void processMessage(Chat chat, Message msg) {
                    Log.i("geren", "进去了接受方法");
                    String user = StringUtils.parseName(connection.getUser());
                    Log.i("geren", "user=" + user);
                    String from = msg.getFrom();
                    Log.i("geren", "from=" + from);
                    int nIndex = from.indexOf("@");
                    if (nIndex < 0) {
                        return;
                    }
                    // The sender id is the part before "@", so "42@host/res" gives "42"; addresses
                    // without "@" are ignored.
                    String otherId  = from.substring(0,nIndex);
                    String body = msg.getBody();
                    dao.insertPersonList(otherId,uid,null, Utils.GetUserAvatar(otherId),null);
                    // Only a message that has a sender and a body shaped like a JSON object is
                    // processed; the actual text is the Base64-encoded value of its "messageType"
                    // field.
                    boolean bodyStart = body.startsWith("{");
                    boolean bodyEnd = body.endsWith("}");
                    boolean noSender = Utils.IsNull(from);
                    try {
                        if (!noSender && bodyStart && bodyEnd) {
                            JSONObject jsonObject = new JSONObject(body);
                            type = jsonObject.getString("messageType");
                            Log.e("per",body+"接收到的信息0");
                            Log.e("per",type+"接收到的信息1");
                            Log.e("per",chanId+"接收到的信息2");
                            Log.e("per",chanName+"接收到的信息3");
                            byte[] b = Base64.decode(type,Base64.DEFAULT);
                            msg_shou = new String(b);
                            Log.e("imgtrace","收到的信息=" + msg_shou);
                            // The "number" broadcast goes out before the text is examined. The
                            // same Intent is then reused for CountService, so that second
                            // broadcast also carries "number".
                            numData.add("num");
                            intent.putExtra("number",numData);
                            intent.putExtra("from",otherId);
                            intent.setAction("com.ljq.activity.number");
                            sendBroadcast(intent);
                            if(msg_shou.startsWith("<-&-huihuang-&->")){
                                int urlStart = msg_shou.indexOf("http://");
                                Log.e("imgtrace", "urlStart=" + urlStart);
                                int urlEnd = msg_shou.indexOf("-_-||^");
                                Log.e("imgtrace", "urlEnd=" + urlEnd);
                                Log.e("svctrace", imagePath + "=service的imagePath");
                                // Returning here skips only the CountService broadcast, because
                                // the "number" broadcast has already been sent.
                                if (urlStart < 0 || urlEnd < urlStart) {
                                    return;
                                }
                                imagePath = msg_shou.substring(urlStart, urlEnd);
                                intent.putExtra("count",imagePath);
                            }else{
                                Log.e("svctrace",msg_shou+"=service的msg");
                                intent.putExtra("count",msg_shou);

                            }
                            intent.putExtra("uid",otherId);
                            // getTime is called again just for the broadcast, so within a minute
                            // of the previous call the time extra is empty.
                            intent.putExtra("time", getTime());
                            intent.setAction("com.ljq.activity.CountService");
                            sendBroadcast(intent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }
    /**
     * The same instance is removed from the chat manager in onDestroy.
     */
    private TaxiChatManagerListener chatManagerListener = new TaxiChatManagerListener();

}
