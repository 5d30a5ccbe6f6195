// Replacement for smackx's XEP-0199 Ping (not in smackx 3.2.1), written from this app's calls: an IQ get
// carrying <ping xmlns='urn:xmpp:ping'/>.
package org.jivesoftware.smackx.ping.packet;

import org.jivesoftware.smack.packet.IQ;

public class Ping extends IQ {

	public Ping() {
		setType(IQ.Type.GET);
	}

	@Override
	public String getChildElementXML() {
		return "<ping xmlns='urn:xmpp:ping'/>";
	}
}
