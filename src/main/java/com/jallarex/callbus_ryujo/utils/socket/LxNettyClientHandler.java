/*
 * Handles one client connection of a bracketed, comma-separated text protocol over Netty 3. On
 * connect it stores the channel in a static field, where the heartbeat and reconnect threads also
 * read it, and sends a login frame carrying the phone number. Each inbound frame arrives with its
 * trailing ']' still attached. It is checked, then split into length, code, serial and content.
 * C002 frames are only logged, and C001 frames report the login result, with the login resent on
 * failure. Every other code is acknowledged with an M003 reply that echoes the code and serial,
 * and is then routed as a Message to an activity Handler.
 */
package com.jallarex.callbus_ryujo.utils.socket;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.jallarex.callbus_ryujo.control.activity.citycar.ActivityCityCarCallTaxiSuccess;
import com.jallarex.callbus_ryujo.control.activity.main.IntercityCarDetailsActivity;
import com.jallarex.callbus_ryujo.control.activity.order.OrderIntercityCarPayActivity;
import com.jallarex.callbus_ryujo.control.application.MyApplication;

import java.text.SimpleDateFormat;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;

/**
 * 解析接受到的心跳包
 * 
 */
@SuppressLint("SimpleDateFormat")
public class LxNettyClientHandler extends SimpleChannelUpstreamHandler {
    private static final String TAG = "SOCKET";
    private static final String TAG1 = "C103";
	/**
	 * This is the single current connection; reconnect and heartbeat threads poll it, and
	 * stopConnect sets it to null.
	 */
	public static Channel channel;
	/**
	 * These four fields are filled in by decode. A fresh handler is built for each pipeline, so
	 * their values last only for one connection.
	 */
	private String commandLength = "";
	private String commandCode = "";
	private String commandSerial = "";
	private String commandContent = "";
	private Boolean isLogin=false;
	
	/**
	 * It is static, so every handler instance shares the last reply result.
	 */
	private static Boolean isSend=false;
	
	@Override
    public void channelConnected(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
		// Any previous live channel is closed before the new one is adopted, so only one
		// connection is kept open.
		if(channel!=null&&channel.isConnected()){
			channel.close();
		}
        channel=e.getChannel();
        String serial = getSerial();
        Log.i("序号：", ""+serial);
        // With an empty phone number no login frame is sent, and the connection stays open without
        // a login.
        if(!MyApplication.phone_num.equals(null)&&!MyApplication.phone_num.equals("")){
        	System.out.println("[0038,M001,"+serial+","+MyApplication.phone_num+"]");
            channel.write("[0038,M001,"+serial+","+MyApplication.phone_num+"]");
        }
    }
	
	/**
	 * Both loop flags are cleared before closing, so neither thread reconnects or writes
	 * heartbeats afterwards; after that, sendMsg returns false.
	 */
	public static void stopConnect(){
		LxNettyClientThread.setConFalse();
		LxNettyHeartBeatThread.setIsConFalse();
		if(channel!=null){
			channel.close();
		}
		channel=null;
	}
    
    @Override
    public void messageReceived(ChannelHandlerContext ctx, MessageEvent e)
            throws Exception {
        ChannelBuffer buf = (ChannelBuffer) e.getMessage();  
        // The whole backing array of the frame buffer is decoded as UTF-8; the frame still has its
        // leading '[' and trailing ']'.
        String msg = new String(buf.array(),"utf-8");
        System.out.println(msg);
        // The check comes before decode, so that decode's fixed indexes 2 and 3 are not read past
        // the end of the array.
        if (!isWellFormed(msg)) {
        	Log.i(TAG, "malformed------" + msg);
        	return;
        }
        decode(msg);
        String serial = getSerial();
        Log.i("序号：", ""+serial);
        // For an inbound "[0050,C113,77,abc]", the reply is "[0048,M003,<new serial>,C113,77,1]".
        String reply="[0048,M003,"+serial+","+commandCode+","+commandSerial+",1]";
        if(commandCode.equals("C002")){
        	Log.i(TAG, "heart------" + msg);
        }else if(commandCode.equals("C001")){
        	Log.i(TAG, "login------" + msg);
        	// Only the exact content "1" counts as a successful login; any other value triggers
        	// the resend.
        	if(commandContent.equals("1")){
            	Log.i(TAG, "loginSuccess------"+msg);
           	}else{
        		Log.i(TAG, "loginFaild------" + msg);
        		// Login is resent while a write is refused and the channel is still up. sendMsg fails
        		// only while the channel is null or disconnected, so a dropped channel ends the loop.
        		do {
        			isLogin=sendMsg("[0038,M001,"+serial+","+MyApplication.phone_num+"]");
				} while (!isLogin&&channel!=null&&channel.isConnected());
        	}
        }else{
        	Log.i(TAG1, commandCode+"------common------" + msg);
        	// A refused reply is resent in the same way as the login, until it is accepted or the
        	// channel is gone.
        	do {
    			isSend=sendMsg(reply);
            	Log.i(TAG, "reply------" + reply);
			} while (!isSend&&channel!=null&&channel.isConnected());
        	// The reply is queued, unless the channel dropped, before the screen is notified.
        	backToActivity(commandCode, commandContent);
        }
    }
    
    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) 
            throws Exception {
        // Exceptions are only printed. Reconnecting is left to LxNettyClientThread, which
        // reconnects when the channel is disconnected.
        System.out.println("exceptionCaught:"+e.getCause());
     }
    
    @Override
    public void channelDisconnected(ChannelHandlerContext ctx,
    		ChannelStateEvent e) throws Exception {
    	 System.out.println("channel disconnected ！");
	}
    
    @Override
    public void channelClosed(ChannelHandlerContext ctx, ChannelStateEvent e)
    		throws Exception {
    	System.out.println("channel closed !");
    }
    
    
    /**
     * True means only that the write was handed to a connected channel, not that the peer received
     * it.
     */
    public static boolean sendMsg(String str){
    	Boolean send=false;
		if (channel!=null&&channel.isConnected()) {
			channel.write(str);
			send=true;
		}
		return send;
    }
    
    private String getSerial(){
    	// The serial is yyMMdd followed by an 8-digit random number. (random*9+1) lies in [1,10),
    	// so times 10000000 it gives 10000000 to 99999999; for example, random 0.5 gives 55000000.
    	SimpleDateFormat sf = new SimpleDateFormat("yyMMdd");
    	String currentTime = sf.format(System.currentTimeMillis());
    	String serial=currentTime+((int)((Math.random()*9+1)*10000000));
    	return serial;
    }
    
    /**
     * A frame needs at least two fields, and any code other than C002 needs four. "[0011,C002]"
     * passes, while "[0040,C101,9]" and "[0040,C101,9,]" fail, because split drops trailing empty
     * strings.
     */
    private boolean isWellFormed(String msg){
   	 if (msg == null || msg.length() < 2) {
   		 return false;
   	 }
   	 // substring(1, length-1) drops the outer '[' and ']', which the frame decoder keeps.
   	 String[] strs= msg.substring(1, msg.length()-1).split(",");
   	 if (strs.length < 2) {
   		 return false;
   	 }
   	 return strs[1].equals("C002") || strs.length >= 4;
    }
    
    private void decode(String msg){
   	 String[] strs= msg.substring(1, msg.length()-1).split(",");
   	 commandLength=strs[0];
   	 commandCode=strs[1];
   	 // For C002 frames, the serial and content from the previous frame are kept in place.
   	 if(!commandCode.equals("C002")){
   		 commandSerial=strs[2];
   		 commandContent=strs[3];
   	 }
    }
    
    private void backToActivity(String commandCode,String commandContent){
    	if(commandCode.equals("C101")){
        	Log.i(TAG, "C101------"+commandContent);
       	 }else if(commandCode.indexOf("C2")!=-1){
       		Log.i(TAG, "市内" + commandCode + "------common------" + commandContent);
       		Log.i(TAG1, "市内" + commandCode + "------common------" + commandContent);
       		 Message msg = new Message();  
	         Bundle b = new Bundle();
	         msg.what=0;
	         b.putString("commandCode", commandCode);
	         b.putString("commandContent",commandContent);
	         msg.setData(b);
       		 ActivityCityCarCallTaxiSuccess.handlercalltaxisuccess.sendMessage(msg);     
       	 }else{
       		Log.i(TAG, "城际" + commandCode + "------common------" + commandContent);
       		Log.i(TAG1, "城际" + commandCode + "------common------" + commandContent);
       		 Message msg = new Message();  
	         Bundle b = new Bundle();
	         msg.what=0;
	         b.putString("commandCode", commandCode);
	         b.putString("commandContent",commandContent);
	         msg.setData(b);
	         
	         // C113 goes to the pay screen only while MyApplication.payActivity is 1; otherwise it
	         // goes to the details screen like other intercity codes.
	         if (commandCode.equals("C113") && MyApplication.payActivity == 1) {
				OrderIntercityCarPayActivity.handler.sendMessage(msg);
			} else {
				IntercityCarDetailsActivity.handlerInterDetails.sendMessage(msg);
			}
       		 
       	 }
    }
}
