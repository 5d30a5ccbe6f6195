// Stand-in for the Umeng share SDK's Weibo callback activity: a plain Activity, as no Weibo share happens.
package com.umeng.socialize.media;

import android.app.Activity;

public class WBShareCallBackActivity extends Activity {
}
