/*
 * Static entry points that route game requests to ad, payment, push and analytics helpers held in
 * static fields. init creates the push and ad helpers, so it has to run before getMfcToken,
 * onShowMessage, onShowMessage1, showRewardVideoAd and loadRewardVideoAd, because those methods
 * use the fields directly. The payment helper is instead created on first use by whichever payment
 * method runs first, and later calls reuse that one instance. logEvent needs no helper and sends
 * straight to Firebase Analytics.
 */
package com.cocos.game;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.gsls.gt.GT;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkManager{
	private static MaxAdHelper m_maxAdHelper;//MAX广告
	private static GooglePayHelper m_googlePayHelper;//谷歌支付
	private static MyFirebaseMessagingService m_myFirebaseMessaging;//推送

	/**
	 * 初始化sdk
	 * @param activity 活动
	 * @param context 上下文
	 */
	public static void init(AppActivity activity, Context context) {
		m_myFirebaseMessaging = new MyFirebaseMessagingService();
		m_myFirebaseMessaging.init(activity, context);
		m_maxAdHelper = new MaxAdHelper();
		m_maxAdHelper.init(activity);
	}

	/**
	 * 检测没有验证的订单
	 */
	public static void checkGooglePay(){
		if(m_googlePayHelper == null){
			m_googlePayHelper = new GooglePayHelper();
		}
		// Unlike the price requests, init runs here on every call, not only when the helper is
		// first created.
		m_googlePayHelper.init();
	}

	/**
	 * 结束谷歌支付
	 */
	public static void endGooglePay(){
		if(m_googlePayHelper == null){
			m_googlePayHelper = new GooglePayHelper();
		}
		m_googlePayHelper.endPay();
	}

	/**
	 * 获取推送token
	 */
	public static void getMfcToken(){
		String token = m_myFirebaseMessaging.getMFCToken();
		// A null token is reported as a failure with an empty string, so the callback never
		// receives null.
		m_myFirebaseMessaging.callRewardTokenCb(token != null, token != null ? token : "");
	}

	/**
	 * 谷歌支付
	 * @param productId 商品id
	 * @param developerPayload 透传
	 * @param isSubs 是否是订阅
	 */
	public static void googlePay(String productId, String developerPayload, boolean isSubs){
		if(m_googlePayHelper == null){
			m_googlePayHelper = new GooglePayHelper();
		}
		m_googlePayHelper.startPay(developerPayload, productId, isSubs);
	}

	/**
	 * 谷歌数据上传
	 * @param eventName 事件名称
	 * @param keyValue 数据
	 */
	public static void logEvent(String eventName, String keyValue){
		HashMap<String,String> keyMap = new HashMap<String,String>();
		Bundle bundle = new Bundle();
		try {
			// Example: '{"level":"3","mode":"hard"}' gives a bundle with level="3" and
			// mode="hard". If parsing fails, the exception is dropped and the event is still
			// logged with whatever keys were added before the failure, possibly none.
			JSONObject object = new JSONObject(keyValue);
			Iterator<String> iterator = object.keys();
			while(iterator.hasNext()) {
				String key = iterator.next();
				String value = object.getString(key);
				keyMap.put(key,value);
				bundle.putString(key,value);
			}
		}catch (JSONException e){

		}
		FirebaseAnalytics.getInstance(AppActivity.m_activity).logEvent(eventName, bundle);
	}

	/**
	 * 展示消息
	 */
	public static void onShowMessage(){
		GT.logt("测试","MyFirebaseMsgService");
		// Behaves the same as onShowMessage1 called with 0.
		m_myFirebaseMessaging.onMessageShow(0);
	}

	public static void onShowMessage1(int a){
		GT.logt("测试"+a,"MyFirebaseMsgService");
		m_myFirebaseMessaging.onMessageShow(a);
	}

	/**
	 * 请求商品价格
	 * @param payCodeStr 商品id以,分割
	 */
	public static void requestProductPrice(String payCodeStr){
		// String.split drops trailing empty entries, so "a,b," yields the ids a and b, while an
		// empty string yields one empty id.
		String[] strCodes = payCodeStr.split(",");
		ArrayList<String> payIds = new ArrayList<>();
		for(String payCode : strCodes){
			payIds.add(payCode);
		}
		// init runs only when this call creates the helper; an existing helper is reused as it is.
		if(m_googlePayHelper == null){
			m_googlePayHelper = new GooglePayHelper();
			m_googlePayHelper.init();
		}
		m_googlePayHelper.requestProductPrice(payIds);
	}

	/**
	 * 请求商品价格
	 * @param payCodeStr 商品id以,分割
	 */
	public static void requestProductPriceSubs(String payCodeStr){
		String[] strCodes = payCodeStr.split(",");
		ArrayList<String> payIds = new ArrayList<>();
		for(String payCode : strCodes){
			payIds.add(payCode);
		}
		if(m_googlePayHelper == null){
			m_googlePayHelper = new GooglePayHelper();
			m_googlePayHelper.init();
		}
		// Same flow as requestProductPrice, but asks for subscription prices.
		m_googlePayHelper.requestProductPriceSubs(payIds);
	}

	/**
	 * 显示激励视频广告
	 * @param callBack
	 */
	public static void showRewardVideoAd(String callBack){
		m_maxAdHelper.showAd();
	}

	/**
	 * 加载激励视频广告
	 */
	public static void loadRewardVideoAd(){
		m_maxAdHelper.loadAd();
	}

	/**
	 * 验证成功之后
	 * @param orderId 订单号
	 */
	public static void verifySuccess(String orderId){
		if(m_googlePayHelper == null){
			m_googlePayHelper = new GooglePayHelper();
		}
		m_googlePayHelper.verifySuccess(orderId);
	}
}
