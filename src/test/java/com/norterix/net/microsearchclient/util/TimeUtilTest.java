package com.norterix.net.microsearchclient.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;

/**
 * The time strings other parts read back: XMPP sendTimes (SmackImpl), the picked lecture time
 * (ApplicantChairActivity), the hour the shop tabs parse, chat file names (ChatUtil).
 */
public class TimeUtilTest {

	@Test
	public void stringsAreReadBackByTheirReaders() {
		Calendar cal = Calendar.getInstance();
		// Seconds are 15 and millis 0, so the send-time round trip is exact and the minute-only
		// parse below loses exactly 15000 ms.
		cal.set(2016, Calendar.MAY, 1, 14, 30, 15);
		cal.set(Calendar.MILLISECOND, 0);
		long t = cal.getTimeInMillis();

		assertEquals(t, TimeUtil.strToLongTime(TimeUtil.getSendTime(t)));
		// This format has no seconds: "14:30" reads back as t minus 15 seconds.
		assertEquals(t - 15000, TimeUtil.LongStrToLongTime("2016年05月01日 14:30"));
		assertEquals(14, Integer.parseInt(TimeUtil.getHour(t)));
		assertTrue(TimeUtil.getYYYYTime(t).matches("\\d{14}"));

		// One minute apart gets no time header; one hour apart gets one.
		assertEquals("", TimeUtil.compareChatTime(t, t + 60 * 1000));
		assertNotEquals("", TimeUtil.compareChatTime(t, t + 60 * 60 * 1000));
	}
}
