package com.norterix.net.microsearchclient.clinic.talk;

import com.norterix.net.microsearchclient.groupchat.entity.ClinicMessageEntity;

import java.util.Comparator;

/**
 * Orders messages by msg_id parsed as long. Returns only 1 or -1, never 0, so equal ids break the
 * Comparator contract.
 */
public class SortByChatId implements Comparator { 
	public int compare(Object o1, Object o2) {
		       int result = -1;
			   ClinicMessageEntity mClinicMessageEntity1 = (ClinicMessageEntity) o1;
			   ClinicMessageEntity mClinicMessageEntity2 = (ClinicMessageEntity) o2;
		        try {
		        	long sort_no1 = Long.parseLong(mClinicMessageEntity1.getMsg_id());
				    long sort_no2 = Long.parseLong(mClinicMessageEntity2.getMsg_id());
				    if (sort_no1 > sort_no2) {
						result = 1;
					 } 
				} catch (Exception e) {
				  result = -1;
				}
		        return result;
     } 
}
