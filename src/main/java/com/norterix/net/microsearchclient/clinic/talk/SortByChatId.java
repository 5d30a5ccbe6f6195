package com.norterix.net.microsearchclient.clinic.talk;

import com.norterix.net.microsearchclient.groupchat.entity.ClinicMessageEntity;

import java.util.Comparator;

/**
 * Orders messages by msg_id parsed as long. Ids that cannot be parsed sort before all others and
 * compare equal to each other.
 */
public class SortByChatId implements Comparator { 
	public int compare(Object o1, Object o2) {
		       int result = -1;
			   ClinicMessageEntity mClinicMessageEntity1 = (ClinicMessageEntity) o1;
			   ClinicMessageEntity mClinicMessageEntity2 = (ClinicMessageEntity) o2;
		        try {
		        	long sort_no1 = parseId(mClinicMessageEntity1.getMsg_id());
				    long sort_no2 = parseId(mClinicMessageEntity2.getMsg_id());
				    result = sort_no1 < sort_no2 ? -1 : (sort_no1 == sort_no2 ? 0 : 1);
				} catch (Exception e) {
				  result = -1;
				}
		        return result;
     } 

	private static long parseId(String id) {
		try {
			return Long.parseLong(id);
		} catch (Exception e) {
			return Long.MIN_VALUE;
		}
	}
}
