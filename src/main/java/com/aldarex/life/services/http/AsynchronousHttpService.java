/*
 * Each instance sends one request from its own thread once start() is called. As a daemon, that
 * thread does not hold the JVM open at shutdown.
 */
package com.aldarex.life.services.http;

/**
 * 异步HTTP服务：在单独的线程中用SynchronousHttpService发送请求，调用方不等待结果
 */
public class AsynchronousHttpService extends Thread {

	private String requestURL;

	public AsynchronousHttpService(String requestURL) {
		this.requestURL = requestURL;
		setDaemon(true);
	}

	@Override
	public void run() {
		new SynchronousHttpService(requestURL).sendRequest();
	}
}
