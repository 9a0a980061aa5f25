/*
 * Builds the global QoS config from values stored in ConfigManager and passes it to NLQosFactory.
 * The shorter overloads pass a null user agent and, when not given, debug off. Debug mode is set
 * on the factory before the config is built and before the factory is initialized.
 */
package com.garlavo.media.qos.common;

import android.content.Context;

import com.garlavo.android.framework.application.config.ConfigManager;
import com.garlavo.media.qos.NLQosFactory;
import com.garlavo.media.qos.bean.CONST.Key;
import com.garlavo.media.qos.bean.CONST.ServerKey;
import com.garlavo.media.qos.bean.QosConfig;

public class NLQosFactoryHelper {
	
	public static void initialize( Context context){
		initialize(context,false);
	}
	
	public static void initialize( Context context,boolean isDebug){
	    initialize(context, null, isDebug);
	}
	
	/**
	 * 初始化
	 * @param userAgent Qos全局统一UserAgent
	 * @param isDebug 是否打印log
	 */
	public static void initialize( Context context, String userAgent, boolean isDebug){
		NLQosFactory.setDebugMode(isDebug);
		// The constructor fills the device facts; the chain then adds the ConfigManager values.
		final QosConfig config = new QosConfig(context).setEnabled(ConfigManager
				.getValue(ServerKey.qosEnable))
				.setServerUrl(ConfigManager.getValue(ServerKey.qosServer))
				.setSiteID(ConfigManager.getValue(ServerKey.qosSiteID))
				.setAppType(QosHelpUtil.getAppType(ConfigManager.getValue(ServerKey.appType)))
				.setProductID(ConfigManager.getValue(ServerKey.qosProductID))
				.setUpdateInterval(formatPeriodTime(ConfigManager.getValue(ServerKey.qosPeriodTime)))
                .setUserAgent(userAgent);
		
		// Buffer length is fixed at 5000 for every config built here.
		config.put(Key.bufferLength, String.valueOf(5000));
		NLQosFactory.initialize(config);
	}

	// 小于1000的值按秒处理，转换为毫秒
	private static String formatPeriodTime(String sPeriodTime) {
		// Stays 0 for null or non-numeric input, and setUpdateInterval then logs that QoS will not
		// start.
		int periodTime = 0;
		try {
			periodTime = Integer.valueOf(sPeriodTime);
			// Example: "30" becomes 30000 and "5000" stays 5000; negative values are multiplied as
			// well, so "-5" becomes -5000.
			if (periodTime < 1000) {
				periodTime *= 1000;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return String.valueOf(periodTime);

	}
}
