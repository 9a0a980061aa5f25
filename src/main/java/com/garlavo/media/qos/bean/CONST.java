/*
 * Shared constants for the QoS reporting code. It holds fixed string and int values, enums for
 * event type, app type, bitrate switch mode and player status, and two nested holders of key
 * names. Key names the fields that QosConfig stores in its map and reports. ServerKey names the
 * values that NLQosFactoryHelper reads from ConfigManager. STATUS values are the events that
 * VideoCounter.onEvent reacts to, and all fields here are static final, so none of them holds
 * changing state.
 */
package com.garlavo.media.qos.bean;

public class CONST {

	/**
	 * Protocol value that every QosConfig puts under Key.convention in its constructor.
	 */
	public static final String CONVENTION = "0.8.5";

	public static final String ENCODING_TYPE_UTF_8 = "utf-8";

	public static final String WINDOWS_MODE_FULLSCREEN = "fullscreen";

	public static final String WINDOWS_MODE_NORMAL = "normal";

	/**
	 * Switch types are the strings "0" and "1", not ints, so compare them as text.
	 */
	public static final String SWITCH_TYPE_AUTO = "0";// 自动切换

	public static final String SWITCH_TYPE_MANUL = "1";// 手动切换

	public static final int THREAD_PRIORITY_NORMAL = 5;

	public static final int DEFAULT_THREAD_MAX = 3;

	/**
	 * Stream types are ints, unlike the switch types: 0 for live and 1 for on demand.
	 */
	public static final int STREAM_TYPE_LIVE = 0;// 直播

	public static final int STREAM_TYPE_VOD = 1;// 点播

	public static final int VALUE_ZERO = 0;

	/**
	 * Stream length for live streams, which have no fixed duration; on-demand lengths are in
	 * milliseconds according to Key.streamLength.
	 */
	public static final int LIVE_STREAM_LENGTH = -1;

	/**
	 * The report carries these constants by their name(); QosConfig starts every report as
	 * HEARTBEAT.
	 */
	public enum EVENTTYPE {
		HEARTBEAT, STOP, ERROR
	}

	/**
	 * The lower-case constant names match the appType text values described under Key.appType.
	 */
	public enum APPTYPE {
		android_phone, // Android手机客户端
		android_pad // Android pad客户端
	}

	/**
	 * VideoCounter.getBitrateStatus returns UNKNOWN when no switch happened since the previous
	 * read.
	 */
	public enum BITRATE {
		MANUAL, // 人工切换码率
		AUTO, // 自动切码率
		UNKNOWN // 未知代表没有切换码率
	}

	/**
	 * Map keys for report fields, each equal to its own constant name.
	 */
	public static class Key {
		/**
		 * 设备ID
		 */
		public static final String clientID = "clientID";

		/**
		 * Android版本
		 */
		public static final String os = "os";

		/**
		 * "HEARTBEAT"表示心跳（heartbeat） "STOP"表示播放演示结束（stop） "ERROR"表示播放出错(error)
		 */
		public static final String eventType = "eventType";

		/**
		 * "android_pad”Android pad上的客户端 android_phone”Android手机上的客户端
		 */
		public static final String appType = "appType";

		/**
		 * 手机型号_手机制造商
		 */
		public static final String deviceType = "deviceType";

		/**
		 * "WiFi”手机使用WiFi联网 “Carrier”手机使用电信运营商数据网络联网
		 */
		public static final String networkType = "networkType";
		/**
		 * 应用版本号
		 */
		public static final String appVersion = "appVersion";

		/**
		 * 播放器版本
		 */
		public static final String player = "player";

		/**
		 * 服务器地址
		 */
		public static final String serverUrl = "serverUrl";

		public static final String streamURL = "streamURL";
		/**
		 * 比特率
		 */
		public static final String bitrate = "bitrate";
		/**
		 * 流的时长，单位毫秒（直播流默认值-1）
		 */
		public static final String streamLength = "streamLength";

		public static final String switchMethod = "switchMethod";
		/**
		 * 流描述如：(低码率,中码率,高码率等描述信息)
		 */
		public static final String streamDescription = "streamDescription";

		/**
		 * 流类型(0表示直播，1表示点播)
		 */
		public static final String streamType = "streamType";

		/**
		 * 带宽
		 */
		public static final String bandwidth = "bandwidth";

		public static final String windowMode = "windowMode";

		/**
		 * 播放时间
		 */
		public static final String playTime = "playTime";

		public static final String convention = "convention";

		/**
		 * 卡顿时长
		 */
		public static final String bufferLength = "bufferLength";

		public static final String bufferTime = "bufferTime";

		/**
		 * 上报间隔
		 */
		public static final String updateInterval = "updateInterval";

		public static final String siteID = "siteID";

		/**
		 * 产品ID
		 */
		public static final String productID = "productID";

		public static final String bytesLoaded = "bytesLoaded";

		public static final String bytesLoadedDelta = "bytesLoadedDelta";

		public static final String dropFrameCount = "dropFrameCount";

		public static final String awayTeam = "awayTeam";

		public static final String homeTeam = "homeTeam";

		public static final String gameDate = "gameDate";

		public static final String gameID = "gameID";

		/** 用户ID */
		public static final String userID = "userID";

		public static final String progType = "progType";

		public static final String progID = "progID";

		public static final String code = "code";

		public static final String viewID = "viewID";

		public static final String msgID = "msgID";

		public static final String cdnName = "cdnName";

		/** 是否开启Qos */
		public static final String enabled = "enabled";

		public static final String isAirPlay = "isAirPlay";

		/** AirPlay时长 */
		public static final String airPlayDuration = "airPlayDuration";
	}

	/**
	 * Player and activity lifecycle events for VideoCounter.onEvent. BUFFERING_START, COMPLETION,
	 * CLOSED and UNKNOWN reach its default branch and change nothing.
	 */
	public enum STATUS {
		/** 开始打开视频 */
		OPEN,

		/** 视频头信息解析完成 */
		PREPARED,

		/** 开始缓存 */
		BUFFERING_START,

		/** 结束缓存 */
		BUFFERING_STOP,

		/** 视频播放完成 */
		COMPLETION,

		/** 发生错误 */
		ERROR,

		/** 切换全屏 */
		FULLSCREEN,

		/**
		 * Both bandwidth events set VideoCounter's restore flag, so the open that follows measures
		 * no startup time.
		 */
		BANDWIDTH_MANUAL,

		BANDWIDTH_AUTO,

		/** 当前视频已经关闭 */
		CLOSED,

		/** 恢复视频的时候出错 */
		VIDEO_RESUME_FAILED,

		/** 恢复onResume */
		ACTIVITY_RESUME,
		/** 暂停onPause */
		ACTIVITY_PAUSE,

		/** 当前Activity 销毁 */
		ACTIVITY_DESTROY,

		/** 结束整个视频 */
		RELEASE,

		/** 未知状态*/
		UNKNOWN;
	}

	/**
	 * Names looked up in ConfigManager by NLQosFactoryHelper.initialize; qosPeriodTime may hold
	 * seconds or milliseconds, and formatPeriodTime sorts that out.
	 */
	public static class ServerKey {

		public static final String qosEnable = "qosEnable";

		public static final String qosServer = "qosServer";

		public static final String qosSiteID = "qosSiteID";

		public static final String qosProductID = "qosProductID";

		public static final String qosPeriodTime = "qosPeriodTime";

		public static final String appType = "appType";

	}


}
