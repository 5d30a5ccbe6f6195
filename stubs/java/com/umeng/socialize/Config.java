// Stand-in for the Umeng share SDK's Config: the editor switch the app sets; it has no effect here.
package com.umeng.socialize;

public class Config {
	public static boolean OpenEditor;
}
