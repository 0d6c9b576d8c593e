/*
 * Keeps the running application reachable through a static field and sets up the shared image
 * loader once at start. It keeps a static list of the screens registered with it, and it loads the
 * server addresses before anything calls the service.
 */
package com.melrafen.check.application;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;

import com.melrafen.check.utils.Constant;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.LinkedList;
import java.util.List;

/**
 * 应用入口：初始化图片加载，记录打开的界面，启动时读取服务器配置
 */
public class MyApplication extends Application {

	/**
	 * Set in onCreate, so null until the application object has been created.
	 */
	private static MyApplication instance;
	private static final List<Activity> activities = new LinkedList<>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public static MyApplication getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public static void finishActivity(Activity activity) {
		if (activity != null) {
			activities.remove(activity);
			activity.finish();
		}
	}

	/** 读取服务器配置，完成后发送消息 0 */
	public void initData(Handler handler) {
		// Runs on the caller's thread; message 0 is sent only after every address field has been
		// set.
		Constant.initServerData(this);
		handler.sendEmptyMessage(0);
	}
}
