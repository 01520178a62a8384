/*
 * Supplies Netty 3 frame delimiters as one-element ChannelBuffer arrays, each holding a single
 * byte, for DelimiterBasedFrameDecoder.
 */
package com.jallarex.callbus_ryujo.utils.socket;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;

/**
 * 设置分割符
 * 
 */
public final class LxNettyClientDelimiters {

	 /**
     * nul
     */
    public static ChannelBuffer[] nulDelimiter() {
        return new ChannelBuffer[] {
           ChannelBuffers.wrappedBuffer(new byte[] {
              0 })
        };
    }
	
    /**
     * ]
     */
    public static ChannelBuffer[] lineDelimiter() {
        // This one is used by LxNettyClientThread, so inbound frames end at ']'.
        return new ChannelBuffer[] {
           ChannelBuffers.wrappedBuffer(new byte[] {
              93 })
        };
    }
 
    private LxNettyClientDelimiters() {
        // Unused
    }
}
