/*
 * Parses the xtalk extension by pulling parser events until the closing xtalk tag, rebuilding each
 * child element as an XML string. Start tags get the namespace declarations they add and their
 * escaped attributes, end tags are copied, and text content is dropped. The finished buffer is
 * stored in a new XtalkMessage.
 */
package com.norterix.net.microsearchclient.smack;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 聊天消息
 */
public class XtalkMessageProvider implements PacketExtensionProvider {

	@Override
	public PacketExtension parseExtension(XmlPullParser parser)
			throws Exception {
		XtalkMessage messageEvent = new XtalkMessage();
		StringBuffer buffer = new StringBuffer();
		boolean done = false;
		// Holds the namespaces already in scope at the xtalk element, so only declarations added
		// by deeper elements are written out.
		int oldNsCount = parser.getNamespaceCount(parser.getDepth());
		while (!done) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {

				buffer.append("" + '<' + parser.getName());
				int newNsStart = parser.getNamespaceCount(parser.getDepth());

				// For example, with 2 namespaces in scope and a child declaring one more,
				// newNsStart is 3 and only index 2 is written.
				for (int i = oldNsCount; i < newNsStart; ++i) {
					if (parser.getNamespacePrefix(i) != null) {
						buffer.append("  xmlns" + ":").append(
								parser.getNamespacePrefix(i)).append("=\"")
								.append(parser.getNamespaceUri(i)).append("\"");
					} else {
						buffer.append("  xmlns=\"").append(
								parser.getNamespaceUri(i)).append("\"");
					}
				}
				oldNsCount = newNsStart;

				for (int i = 0; i < parser.getAttributeCount(); ++i) {
					buffer.append(" ").append(parser.getAttributeName(i))
							.append("=");
					// Attribute values are escaped before being written.
					buffer.append("\"").append(escapeAttr(parser.getAttributeValue(i)))
							.append("\"");
				}

				// Elements are never self-closed; an empty child becomes an open and close pair.
				buffer.append('>');

			} else if (eventType == XmlPullParser.END_TAG) {
				// 文本内容不写入缓存
				if (parser.getName().equals(
						XtalkMessage.ELEMENT_NAME)) {
					done = true;
				} else {
					// Resets to the parent's count after a child closes, so a following sibling
					// writes its own declarations again.
					oldNsCount = parser.getNamespaceCount(parser.getDepth() - 1);
					buffer.append("</" + parser.getName() + ">");
				}
			}
		}
		messageEvent.setPacketContent(buffer);
		return messageEvent;
	}

	private static String escapeAttr(String value) {
		// The ampersand is replaced first so the entities added afterwards are not escaped twice;
		// for example a<b becomes a&lt;b.
		return value.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;");
	}

}
