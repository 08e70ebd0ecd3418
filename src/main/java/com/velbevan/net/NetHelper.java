/*
 * Watches connectivity from a single background thread. Every three seconds it checks the device
 * network and, if that is up, probes the server with a GET on a fixed handler path. The outcome is
 * stored as NoNetWork, ServerNoConnect or NetOK in a volatile field that other threads read
 * through getNetState. Each probe runs on its own thread and is waited on for at most five
 * seconds, and a timeout or failure leaves NoNetWork. The loop runs only after the caller starts
 * the returned thread.
 */
package com.velbevan.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.velbevan.engineermanager_jlt.R;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class NetHelper extends Thread {
	private static NetHelper netHelper;
	private Context context;
	private volatile NetState netState;

	private NetHelper(Context context) {
		netState = NetState.NoNetWork;
		this.context = context;
	}

	/**
	 * The first caller's context is kept for the life of the instance, and later calls ignore
	 * their argument.
	 */
	public static NetHelper getNetHelper(Context context) {
		if (netHelper == null) {
			netHelper = new NetHelper(context);
		}
		return netHelper;
	}

	public NetState getNetState() {
		return this.netState;
	}

	public enum NetState {
		NoNetWork,ServerNoConnect, NetOK;
	}

	@Override
	public void run() {
		// The loop never ends; an interrupt only skips that round and the loop goes on.
		while (true) {
			try {
				Thread.sleep(3000);
				checkNetState();
			} catch (InterruptedException e) {
			}
		}
	}

	private synchronized void checkNetState() {
		this.netState = NetState.NoNetWork;
		if (!isNetworkConnected(context)) {
			this.netState = NetState.NoNetWork;
			return;
		}

		CheckHttp checkHttp = new CheckHttp();
		FutureTask<NetState> task = new FutureTask<NetState>(checkHttp);
		// 线程启动
		new Thread(task).start();
		this.netState = NetState.NoNetWork;
		try {
			// A probe still running after five seconds is abandoned rather than cancelled, and its
			// result is dropped.
			netState = task.get(5, TimeUnit.SECONDS);
		} catch (InterruptedException | ExecutionException | TimeoutException e) {
			netState = NetState.NoNetWork;
		}catch (Exception e) {
			netState = NetState.NoNetWork;
		}
	}

	public class CheckHttp implements Callable<NetState> {
		@Override
		public NetState call() throws Exception {
			HttpGet get = new HttpGet(String.format("%s%s", context
					.getResources().getString(R.string.server_url),
					"zonehandler.ashx"));
			// 建立客户端对象
			HttpClient client = new DefaultHttpClient();
			// 服务器返回的响应
			HttpResponse response = null;
			// The probe's own result; only checkNetState sets the shared state, so a late probe
			// cannot overwrite a later check.
			NetState state = NetState.NoNetWork;
			// 执行请求语句，获取服务器端的返回信息
			try {
				response = client.execute(get);
			} catch (IOException e) {
				state = NetState.ServerNoConnect;
			}
			// A non-200 reply counts as NoNetWork.
			if (response == null) {
				state = NetState.ServerNoConnect;
			}
			// 获取相应码
			else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				state = NetState.NetOK;
			}
			client.getConnectionManager().shutdown();
			return state;
		}

	}

	/**
	 * A missing context or no active network counts as disconnected.
	 */
	private boolean isNetworkConnected(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}
}
