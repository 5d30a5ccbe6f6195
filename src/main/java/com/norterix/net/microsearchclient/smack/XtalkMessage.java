/*
 * Carries an xtalk packet extension whose content is the raw XML rebuilt by XtalkMessageProvider.
 * The element name and namespace are fixed constants.
 */
package com.norterix.net.microsearchclient.smack;

import org.jivesoftware.smack.packet.PacketExtension;

/**
 * 聊天消息
 */
public class XtalkMessage implements PacketExtension {
	public static final String NAME_SPACE = "urn:xmpp:xtalk:dd";
	public static final String ELEMENT_NAME = "xtalk";
	// 消息包缓存
	private StringBuffer packetContent = null;

	public StringBuffer getPacketContent() {
		return packetContent;
	}

	public void setPacketContent(StringBuffer _packetContent) {
		this.packetContent = _packetContent;
	}

	@Override
	public String getElementName() {
		return ELEMENT_NAME;
	}

	@Override
	public String getNamespace() {
		return NAME_SPACE;
	}

	/**
	 * The buffer is returned as stored, so it must be set before serializing; a null buffer throws
	 * NullPointerException.
	 */
	@Override
	public String toXML() {
		return this.packetContent.toString();
	}

}
