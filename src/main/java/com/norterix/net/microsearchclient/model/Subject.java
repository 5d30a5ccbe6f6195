/*
 * Builds a new list of department entries on each call. Each map holds a display name under "item"
 * and a drawable resource id, boxed as an Integer, under "head".
 */
package com.norterix.net.microsearchclient.model;

import com.norterix.net.microsearchclient.R;

import java.util.ArrayList;
import java.util.HashMap;

public class Subject {
	public static ArrayList<HashMap<String, Object>> getSubject() {
		ArrayList<HashMap<String, Object>> listMaps = new ArrayList<HashMap<String, Object>>();
		String[] array = { "口腔科", "骨    科", "整形科", "妇产科", "男    科", "眼    科",
				"耳鼻喉", "皮肤科", "小儿科", "肝病科", "肛肠科", "结石科", "精神科", "糖尿病",
				"不孕不育", "全    科" };
		int[] head = { R.drawable.free_dental, R.drawable.free_orthopaedic,
				R.drawable.free_plastic, R.drawable.free_gynecology,
				R.drawable.free_male, R.drawable.free_eye, R.drawable.free_ent,
				R.drawable.free_dermatologist, R.drawable.free_pediatric,
				R.drawable.free_division, R.drawable.free_anorectal,
				R.drawable.free_stone_division, R.drawable.free_psychiatric,
				R.drawable.free_diabetes, R.drawable.free_infertility,
				R.drawable.free_general };
		// Pairs names and icons by index, e.g. "口腔科" with free_dental. Both arrays hold 16
		// entries, and a name added without an icon runs past the end of head. Some two-character
		// names contain inner spaces, which are stored unchanged.
		for (int i = 0; i < array.length; i++) {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("item", array[i]);
			hashMap.put("head", head[i]);
			listMaps.add(hashMap);
		}
		return listMaps;

	}
}
