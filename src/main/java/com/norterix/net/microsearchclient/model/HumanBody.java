/*
 * Builds a new list of body-part entries on each call. Each entry is a map holding a display name
 * under "body_name" and its string id under "body_id".
 */
package com.norterix.net.microsearchclient.model;

import java.util.ArrayList;
import java.util.HashMap;

public class HumanBody {
	public static ArrayList<HashMap<String, Object>> getHumanBody() {
		ArrayList<HashMap<String, Object>> listMaps = new ArrayList<HashMap<String, Object>>();
		String[] BodyName = { "头部", "颈部", "胸部", "腹部", "腰部", "背部", "上肢", "下肢", "会阴部", "全身/皮肤", "男性生殖部", "女性生殖部",
				"心理", "脊柱", "骨", "关节", "肌肉" };
		String[] BodyId = { "107", "115", "119", "128", "138", "142", "143",
				"150", "157", "160", "163", "169", "178", "179", "181", "183",
				"184" };
 
		// Pairs the two arrays by index, e.g. "头部" with "107". Both arrays hold 17 entries, and a
		// name added without a matching id runs past the end of BodyId.
		for (int i = 0; i < BodyName.length; i++) {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("body_name", BodyName[i]);
			hashMap.put("body_id", BodyId[i]);
			listMaps.add(hashMap);
		}
		return listMaps;

	}
}
