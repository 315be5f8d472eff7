/*
 * Sets up the process-wide services when the application starts. It publishes this Application
 * through a static accessor, initializes and opens the SQLite helper (init before open), then
 * configures the global image loader. The loader caches images in an LRU memory cache sized at one
 * eighth of the maximum heap, and on disk in the external cache directory, falling back to the
 * internal cache directory.
 */
package com.caldato.baseapp;

import android.app.Application;

import com.caldato.baseapp.sqlite.DBUtil;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

public class App extends Application {
	private static App sInstance;

	public static App getInstance() {
		return sInstance;
	}

	@Override
	public void onCreate() {
		// Set before super.onCreate so that code reached from the rest of onCreate, such as
		// AppContext.getInstance, sees this instance and not null.
		sInstance = this;
		super.onCreate();

		DBUtil.init(this);
		DBUtil.open(this);

		initImageLoader();
	}

	/**
	 * @return the external cache dir (the cache dir when there is none), created if needed
	 */
	public File getAppExternalCacheDir() {
		File dir = getExternalCacheDir();
		if (dir == null) {
			dir = getCacheDir();
		}
		dir.mkdirs();
		return dir;
	}

	private void initImageLoader() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.memoryCache(new LruMemoryCache((int) (Runtime.getRuntime().maxMemory() / 8)))
				.diskCache(new UnlimitedDiskCache(getAppExternalCacheDir()))
				.defaultDisplayImageOptions(options)
				.build();
		ImageLoader.getInstance().init(config);
	}
}
