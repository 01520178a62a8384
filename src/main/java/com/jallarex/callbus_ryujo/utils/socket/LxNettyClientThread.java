/*
 * Keeps the client connected by polling every 5 seconds and reconnecting whenever the shared
 * channel is null or disconnected. All connections share one static ClientBootstrap, whose NIO
 * socket factory uses cached thread pools for boss and worker threads. Each pipeline encodes
 * outbound Strings as ISO-8859-1, splits inbound bytes into frames ending in ']', and passes them
 * to a fresh LxNettyClientHandler. The loop runs until setConFalse is called, which stopConnect
 * does.
 */
package com.jallarex.callbus_ryujo.utils.socket;

import com.jallarex.callbus_ryujo.control.application.MyApplication;

import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.concurrent.Executors;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.socket.nio.NioClientSocketChannelFactory;
import org.jboss.netty.handler.codec.frame.DelimiterBasedFrameDecoder;
import org.jboss.netty.handler.codec.string.StringEncoder;

public class LxNettyClientThread implements Runnable {
	/**
	 * It is static, so every instance shares one flag. Building any instance re-enables it, and
	 * clearing it stops the loop at its next check, up to 5 seconds later.
	 */
	private static volatile boolean isCon;
	public static ClientBootstrap bootstrap = new ClientBootstrap(
			new NioClientSocketChannelFactory(
					Executors.newCachedThreadPool(), 
					Executors.newCachedThreadPool()));

	public LxNettyClientThread() {
		this.isCon = true;
	}

	public static void setConFalse() {
		isCon = false;
	}

	public void run() {
		while (isCon) {
			if (LxNettyClientHandler.channel == null
					|| !LxNettyClientHandler.channel.isConnected()) {
				lianjie();
			}
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void lianjie() {
		bootstrap.setPipelineFactory(new ChannelPipelineFactory() {
			public ChannelPipeline getPipeline() throws Exception {
				ChannelPipeline pipeline = Channels.pipeline();
				pipeline.addLast("encode", new StringEncoder(Charset.forName("iso8859-1")));
				pipeline.addLast(
						"decode2",
						new DelimiterBasedFrameDecoder(60000, false, true,
								LxNettyClientDelimiters.lineDelimiter()));
				pipeline.addLast("handler", new LxNettyClientHandler());
				return pipeline;
			}
		});

		// 连接到远程主机的服务器，并返回future
		ChannelFuture future = bootstrap
				.connect(new InetSocketAddress(MyApplication.host, Integer.valueOf(MyApplication.port)));
		// This blocks the loop until the attempt ends; a failed connect is not inspected and is
		// simply retried on the next pass.
		future.awaitUninterruptibly();
	}
}
