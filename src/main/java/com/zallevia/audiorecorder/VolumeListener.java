/*
 * Callback that receives an integer volume value from its caller.
 */
package com.zallevia.audiorecorder;

public interface VolumeListener{
	
	public void getVolume(int volume);  
	

}
