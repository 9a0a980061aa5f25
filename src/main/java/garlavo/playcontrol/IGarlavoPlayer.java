/*
 * Declares a media player contract together with the plain data holders its methods return. The
 * holders carry audio sample buffers, stream properties, seek ranges, download and playback
 * statistics, and playlist variant entries. Methods cover source setup, preparation, playback
 * control, seeking, bitrate selection, captions and volume. Player events reach callers as integer
 * codes through playerNotifyIF.OnNotify.
 */
package garlavo.playcontrol;

import android.view.Surface;

import java.util.ArrayList;

public interface IGarlavoPlayer {
	
	/**
	 * sampleData is preallocated at 0x8000 (32768) bytes; datalength says how many of them are
	 * valid. The type constants have no access modifier, so only code in this package can use
	 * them.
	 */
	public class sampleInfo {
		static final int SAMPLETYPE_UNKNOWN = 0;
		static final int SAMPLETYPE_PCM = 4;
		static final int SAMPLETYPE_SKIP = 7;
		static final int SAMPLETYPE_DISCONTINUITY = 8;
		static final int SAMPLETYPE_PEERDATA = 12;
		public int sampletype = SAMPLETYPE_UNKNOWN;
		public long pts = 0;
		public byte sampleData[] = new byte[0x8000];
		public int datalength = 0;
		public int channels = 0;
		public int samplerate = 0;
		public int bitpersample = 0;
		public int frameTag = 0;
	}
	
	/**
	 * All fields start as false or 0 until an implementation fills them in.
	 */
	public class streamInfo {
		public boolean bHasVideo;
		public boolean bHasAudio;
		public boolean bHasClosedCaption;
		public int iVideoWidth;
		public int iVideoHeight;
		public int ichannel;
		public int iSamplerate;
		public int ibitpersample;
	}
	
	/**
	 * Start and end bounds of the seekable range as returned by updateSeekRange.
	 */
	public class seekInfo {
		public long mSeekRangeStart;
		public long mSeekRangeEnd;
	}
	
	public class downloadInfo {
		public int totalnumber;
		public int downloadID;
	}
	
	public class AacImageInfo {
		public int imageType;
		public byte[] imageData;
		public int imageSize;
	}
	
	/**
	 * One playlist variant: program id, bandwidth and an absolute URL, all set by the constructor.
	 */
	public class m3u8item {
		public int programid = 0;
		public int bandwidth = 0;
		public String absurl = null;
		public m3u8item(int id, int bandwidth, String url) {
			programid = id;
			this.bandwidth = bandwidth;
			absurl = url;
		}
	}
	
	public class playInfo {
		public int audioSource_Length;
		public long audioposition;
		public long lastAudioPTS;
		public long lastVideoPTS;
		public int videoSource_Length;
		public int rgbList_length;
		public int pcmList_length;
		public int parsedSample;
		public int playedsample;
		public int dropedsample;
		public int downloadid;
		public long downloaddatasize;
		public long playingtime;
		public int streambitrate;
		public int convertdroppedframe;
		public int downloadspeed;
		public int parseID;
	}
	
	/**
	 * The what argument of OnNotify is one of these codes, numbered 0 to 13.
	 */
	public interface playerNotifyIF {
		public static final int PLAYING = 0;
		public static final int BUFFERING = 1;
		public static final int PREPARED = 2;
		public static final int PREPAREFAILED = 3;
		public static final int NOVIDEODISP = 4;
		public static final int NOAUDIODISP = 5;
		public static final int HAVEVIDEODISP = 6;
		public static final int HAVEAUDIODISP = 7;
		public static final int REACHEND = 8;
		public static final int ERROROCER = 9;
		public static final int SETSURFACE = 10;
		public static final int RENDERCC = 11;
		public static final int CLOSEDCAPTION = 12;
		public static final int PEERDATA = 13;
		
		public void OnNotify(int what, int arg1, int arg2);
	}
	
	/**
	 * Play-state codes, numbered from 1, for comparison with getPlayState results.
	 */
	public static final int PLAYSTATE_PLAYING = 1;
	public static final int PLAYSTATE_PAUSED = 2;
	public static final int PLAYSTATE_STOPPED = 3;
	
	public void prepareAsync();
	public void prepare(long seekpos);
	public void stop();
	/**
	 * Declaring finalize here makes each implementation's version an override of Object.finalize,
	 * which the garbage collector may also invoke.
	 */
	public void finalize();
	public int getPlayState();
	public void start();
	public void pause();
	public void resume();
	public int setDataSource(String url, int mDRMMode_param);
	public void setVideoSurface(final Surface surface);
    public boolean isLiveSource();
    public boolean isMbrDataSource();
    public void setHttpRequestHeader(String key, String value);
    public String getHttpResponesHeader(String parameter);
    public void setUserAgentValue(String useragentvalue);
    public String getCCTexts();
    public int getNativeVer();
    
    public long getCurrentConfigBitrate();
    public long getCurrentBitrate();
    /**
     * Bitrates are listed as Long values on the same scale that switchTo accepts as its long
     * argument.
     */
    public ArrayList<Long> getAvailableBitrate();
    public int switchTo(long desireconfigedbitrate);
    public void setOnNotifyListener(garlavo.playcontrol.IGarlavoPlayer.playerNotifyIF notifyIF);
    public streamInfo getStreamInfo();
    public int getDuration();
    public void aboutPrepare();
    public void selectClosedCaption(int subIndex);
    public sampleInfo getTimedMetaData();
    public void abortSetDataSource();
    public void setStereoVolume(float lv, float rv);
    /**
     * Seek positions are longs, matching the long bounds in seekInfo.
     */
    public int seekTo(long pos);
    public seekInfo updateSeekRange();
    public long getCurrentPosition();
    public downloadInfo getDownloadInfo();
    public playInfo getPlayInformation();
    public int getStreamBitrate();
}
