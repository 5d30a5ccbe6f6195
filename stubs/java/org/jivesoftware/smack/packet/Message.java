// smack's Message as this app was built against it, written here (it shadows the class in smack-3.2.1.jar):
// the members of smack 3.2.1's Message that smack, smackx and the app call, plus the app's own fields
// (xmppChatType, bodyType, userId, ...) carried as smack packet properties, which smack 3.2.1 writes in
// toXML and PacketParserUtils reads back.
package org.jivesoftware.smack.packet;

import org.jivesoftware.smack.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Only part of smack 3.2.1's Message is here: getBodies, removeBody, getBodyLanguages and the
 * matching subject methods are absent.
 */
public class Message extends Packet {

	private Type type = Type.normal;
	private String thread;
	private String language;
	private final List<Subject> subjects = new ArrayList<Subject>();
	private final List<Body> bodies = new ArrayList<Body>();

	public Message() {
	}

	public Message(String to) {
		setTo(to);
	}

	public Message(String to, Type type) {
		setTo(to);
		setType(type);
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		if (type == null) {
			throw new IllegalArgumentException("Type cannot be null.");
		}
		this.type = type;
	}

	public String getSubject() {
		return getSubject(null);
	}

	public String getSubject(String language) {
		Subject s = find(subjects, determineLanguage(language));
		return s == null ? null : s.subject;
	}

	public void setSubject(String subject) {
		if (subject == null) {
			subjects.remove(find(subjects, determineLanguage(null)));
			return;
		}
		addSubject(null, subject);
	}

	public Subject addSubject(String language, String subject) {
		language = determineLanguage(language);
		// The subject of the same language is dropped first, so each language keeps one subject.
		// Smack 3.2.1 adds to a hash set, where several subjects of one language can stand and the
		// getter returns the first it meets.
		subjects.remove(find(subjects, language));
		Subject s = new Subject(language, subject);
		subjects.add(s);
		return s;
	}

	public String getBody() {
		return getBody(null);
	}

	public String getBody(String language) {
		Body b = find(bodies, determineLanguage(language));
		return b == null ? null : b.message;
	}

	public void setBody(String body) {
		if (body == null) {
			bodies.remove(find(bodies, determineLanguage(null)));
			return;
		}
		addBody(null, body);
	}

	public Body addBody(String language, String body) {
		language = determineLanguage(language);
		// As with subjects, only one body per language is kept here, unlike smack 3.2.1.
		bodies.remove(find(bodies, language));
		Body b = new Body(language, body);
		bodies.add(b);
		return b;
	}

	public String getThread() {
		return thread;
	}

	public void setThread(String thread) {
		this.thread = thread;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	private String determineLanguage(String language) {
		language = "".equals(language) ? null : language;
		if (language != null) {
			return language;
		}
		return this.language != null ? this.language : DEFAULT_LANGUAGE;
	}

	private static <T extends Text> T find(List<T> texts, String language) {
		for (T t : texts) {
			if (language.equals(t.language)) {
				return t;
			}
		}
		return null;
	}

	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder("<message");
		if (getXmlns() != null) {
			buf.append(" xmlns=\"").append(getXmlns()).append('"');
		}
		if (language != null) {
			buf.append(" xml:lang=\"").append(language).append('"');
		}
		attribute(buf, "id", getPacketID());
		attribute(buf, "to", getTo());
		attribute(buf, "from", getFrom());
		if (type != Type.normal) {
			attribute(buf, "type", type.toString());
		}
		buf.append('>');
		String lang = determineLanguage(null);
		for (Subject s : subjects) {
			element(buf, "subject", s.language.equals(lang) ? null : s.language, s.subject);
		}
		for (Body b : bodies) {
			element(buf, "body", b.language.equals(lang) ? null : b.language, b.message);
		}
		if (thread != null) {
			element(buf, "thread", null, thread);
		}
		if (type == Type.error && getError() != null) {
			buf.append(getError().toXML());
		}
		buf.append(getExtensionsXML());
		return buf.append("</message>").toString();
	}

	private static void attribute(StringBuilder buf, String name, String value) {
		if (value != null) {
			buf.append(' ').append(name).append("=\"").append(StringUtils.escapeForXML(value)).append('"');
		}
	}

	private static void element(StringBuilder buf, String name, String language, String text) {
		buf.append('<').append(name);
		if (language != null) {
			buf.append(" xml:lang=\"").append(language).append('"');
		}
		buf.append('>').append(StringUtils.escapeForXML(text)).append("</").append(name).append('>');
	}

	// ---- this app's fields, as packet properties

	private String text(String name) {
		return (String) getProperty(name);
	}

	private void text(String name, String value) {
		if (value == null) {
			deleteProperty(name);
		} else {
			setProperty(name, value);
		}
	}

	public String getXmppChatType() {
		return text("xmppChatType");
	}

	public void setXmppChatType(String xmppChatType) {
		text("xmppChatType", xmppChatType);
	}

	public String getBodyType() {
		return text("bodyType");
	}

	public void setBodyType(String bodyType) {
		text("bodyType", bodyType);
	}

	public String getUserId() {
		return text("userId");
	}

	public void setUserId(String userId) {
		text("userId", userId);
	}

	public String getMyName() {
		return text("myName");
	}

	public void setMyName(String myName) {
		text("myName", myName);
	}

	public String getAvatarUrl() {
		return text("avatarUrl");
	}

	public void setAvatarUrl(String avatarUrl) {
		text("avatarUrl", avatarUrl);
	}

	public String getVoiceDuration() {
		return text("voiceDuration");
	}

	public void setVoiceDuration(String voiceDuration) {
		text("voiceDuration", voiceDuration);
	}

	public String getSendTimes() {
		return text("sendTimes");
	}

	public void setSendTimes(String sendTimes) {
		text("sendTimes", sendTimes);
	}

	public String getGroupId() {
		return text("groupId");
	}

	public void setGroupId(String groupId) {
		text("groupId", groupId);
	}

	public String getGroupname() {
		return text("groupname");
	}

	public void setGroupname(String groupname) {
		text("groupname", groupname);
	}

	public String getGroupAvatarUrl() {
		return text("groupAvatarUrl");
	}

	public void setGroupAvatarUrl(String groupAvatarUrl) {
		text("groupAvatarUrl", groupAvatarUrl);
	}

	public String getIdentity() {
		return text("identity");
	}

	public void setIdentity(String identity) {
		text("identity", identity);
	}

	public String getRoomID() {
		return text("roomID");
	}

	public void setRoomID(String roomID) {
		text("roomID", roomID);
	}

	public String getIs_ongoing() {
		return text("is_ongoing");
	}

	public void setIs_ongoing(String is_ongoing) {
		text("is_ongoing", is_ongoing);
	}

	// ---- nested types

	public enum Type {
		normal, chat, groupchat, headline, error;

		/** The type named, or normal when the name is null or unknown. */
		public static Type fromString(String name) {
			try {
				return Type.valueOf(name);
			} catch (Exception e) {
				return normal;
			}
		}
	}

	/**
	 * Subject and Body here have no equals or hashCode, so two with the same language and text
	 * stay distinct objects. Smack 3.2.1 compares them by language and text.
	 */
	private static class Text {
		final String language;

		Text(String language) {
			this.language = language;
		}

		public String getLanguage() {
			return language;
		}
	}

	public static class Subject extends Text {
		private final String subject;

		Subject(String language, String subject) {
			super(language);
			this.subject = subject;
		}

		public String getSubject() {
			return subject;
		}
	}

	public static class Body extends Text {
		private final String message;

		Body(String language, String message) {
			super(language);
			this.message = message;
		}

		public String getMessage() {
			return message;
		}
	}
}
