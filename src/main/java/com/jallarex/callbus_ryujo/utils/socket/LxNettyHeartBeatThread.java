/*
 * Writes the fixed frame "[0011,M002]" every 30 seconds to the shared channel while it is
 * writable; stopConnect clears the static flag, which ends the loop.
 */
package com.jallarex.callbus_ryujo.utils.socket;

/**
 * 心跳包发送控制
 *  
 */
public class LxNettyHeartBeatThread implements Runnable {
	private static volatile boolean isCon;

	public LxNettyHeartBeatThread() {
		this.isCon=true;
	}

	public static void setIsConFalse() {
		isCon = false;
	}

	public void run() {
		while (isCon) {
			if (LxNettyClientHandler.channel != null
					&& LxNettyClientHandler.channel.isWritable()){
				LxNettyClientHandler.channel
						.write("[0011,M002]");
			}
			try {
				Thread.sleep(30000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
