/*
 * Empty subclass that takes all Weibo share-callback handling from the Umeng callback activity.
 */
package com.norterix.net.microsearchclient;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity{

}
