/*
 * Callbacks for readiness and for finishing with a time and file path.
 */
package com.norterix.net.microsearchclient.listent;

public interface AudioListener {
    void wellPrepared();
	void onFinish(float time, String filePath);
}
