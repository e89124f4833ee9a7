/*
 * Holds one process-wide OkHttpClient that init builds with a 10 MB response cache under the
 * application's cache directory, 20-second connect and read timeouts, retry on connection failure,
 * and the platform's default hostname check. getInstance returns null until init has run, so init
 * must come first; EsscSDK's constructor calls it before any request is made.
 */
package com.pingan.ai.request.biap.net;

import android.app.Application;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

/**
 * 
 * @desc 网络请求工具类
 * 
 */
public class OkHttpUtils {

	private static OkHttpClient httpInstance;

	/** 超时时间 默认20s */
	public static int HTTP_CONNECT_TIMEOUT = 20 * 1000;
	/**
	 * These public values are read only inside init, so changing them after the client is built
	 * has no effect on it.
	 */
	public static int HTTP_READ_TIMEOUT = 20 * 1000;

	/**
	 * 缓存文件夹
	 */
	public static String RESPONSE_CACHE = "cache_name";
	/**
	 * 10M
	 */
	public static int RESPONSE_CACHE_SIZE = 10 * 1024 * 1024;

	/**
	 * Delegates each hostname check to HttpsURLConnection's default verifier.
	 */
	public static final HostnameVerifier HOSTNAME_VERIFIER = new HostnameVerifier() {
		@Override
		public boolean verify(String hostname, SSLSession session) {
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
		}
	};

	public static void init(Application application) {
		// Double-checked: any call after the client exists returns without taking the lock or
		// changing settings.
		if (httpInstance == null) {
			synchronized (OkHttpUtils.class) {
				if (httpInstance == null) {
					OkHttpClient.Builder builder = new OkHttpClient().newBuilder();

					/** 设置缓存 */
					final String cacheDirPath = application.getCacheDir().getAbsolutePath() + "/HttpCache/";
					File httpCacheDirectory = new File(cacheDirPath, RESPONSE_CACHE);
					builder.cache(new Cache(httpCacheDirectory, RESPONSE_CACHE_SIZE));

					/** 超时时间 */
					builder.connectTimeout(HTTP_CONNECT_TIMEOUT, TimeUnit.MILLISECONDS);
					builder.readTimeout(HTTP_READ_TIMEOUT, TimeUnit.MILLISECONDS);

					/** 错误重连 */
					builder.retryOnConnectionFailure(true);
					/** https按host校验 */
					builder.hostnameVerifier(HOSTNAME_VERIFIER);
					/** 建立自定义的client */
					httpInstance = builder.build();
				}
			}
		}
	}

	/**
	 * 获取assets下的全部文件流，若无则返回空列表
	 */
	private static List<InputStream> getAllCert(Application application) {
		String[] certNames;
		try {
			// Lists only the top level of assets; if listing fails the result is empty, and a file
			// that fails to open is skipped, so the list can be shorter than the names. The caller
			// must close the opened streams.
			certNames = application.getAssets().list("");
		} catch (IOException e) {
			certNames = new String[0];
		}
		List<InputStream> certs = new ArrayList<InputStream>(certNames.length);
		for (int i = 0; i < certNames.length; i++) {
			try {
				certs.add(application.getAssets().open(certNames[i]));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return certs;
	}

	public static OkHttpClient getInstance() {
		return httpInstance;
	}
}
