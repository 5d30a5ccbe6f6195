package com.norterix.net.microsearchclient.base;

import android.app.Activity;

/**
 * 界面基类
 */
public abstract class BaseActivity extends Activity {
}
