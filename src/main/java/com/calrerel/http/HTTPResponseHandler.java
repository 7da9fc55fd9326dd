package com.calrerel.http;

import com.google.gson.JsonSyntaxException;

import java.net.UnknownHostException;

/**
 * 请求返回数据接口
 *
 */
public interface HTTPResponseHandler {
	//请求返回信息
	void handleResult(String json) throws UnknownHostException, JsonSyntaxException;
	//连接出错
	void connectError();
	//超时
	void timeoutException();
	//其他异常
	void unKnown();

}
