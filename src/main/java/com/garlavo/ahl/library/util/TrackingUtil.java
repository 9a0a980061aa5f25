/*
 * Builds tracking media parameter objects from a video request: a program-style set for on-demand
 * playback and a game set with an explicitly given publish point. Both add the publish point id
 * and type, and game entries add a "ppGs"/"ppGt" code pair chosen by whether the video is live.
 */
package com.garlavo.ahl.library.util;

import com.garlavo.ahl.library.player.AHLVideoResuest;
import com.garlavo.ahl.library.player.PublishPointSupport;
import com.garlavo.android.tracking.core.param.media.NLTrackingMediaGameParams;
import com.garlavo.android.tracking.core.param.media.NLTrackingMediaParams;
import com.garlavo.android.tracking.core.param.media.NLTrackingMediaProgramParams;

/**
 * rest跟踪统计工具类
 *
 */
public class TrackingUtil {

	public static enum StreamType {
		LIVE, VIDEO;

		/**
		 * LIVE gives "0"; VIDEO or null gives "1".
		 */
		public static String getStreamType(StreamType streamType) {
			return LIVE == streamType ? "0" : "1";
		}
	}

	public static NLTrackingMediaParams newTrackingMediaParams(AHLVideoResuest request) {
		NLTrackingMediaProgramParams params = new NLTrackingMediaProgramParams();
		// Stays empty when the request type is null; GAME requests use the game id, all others the
		// program id.
		String programid = "";
		if(request.getType()!=null){
			if(request.getType().equals(PublishPointSupport.TYPE.GAME)){
				programid = request.getGameID();
			}else{
				programid = request.getProgramID();
			}
		}
		request.getPpt().getId();
		// Media status is always "VOD" and streamType always "1" here, even for a live game.
		params.setId(programid)
				.setName(request.getVideoDescription())
				.setMediaStatus("VOD")
				.setPublishPoint(request.getVideoUrl())
				.put("streamType", StreamType.getStreamType(StreamType.VIDEO));
		params.put("ppId", request.getPpt().getId());
		// For a live game ppGs is "1" and ppGt "0"; otherwise "3" and "1". Non-game requests only
		// get ppType.
		if(request.getType()!=null && request.getType().equals(PublishPointSupport.TYPE.GAME)){
			params.put("ppType", request.getPpt().getType());
			if(request.isVideoLive()){
				params.put("ppGs", "1");
				params.put("ppGt", StreamType.getStreamType(StreamType.LIVE));
			}else{
				params.put("ppGs", "3");
				params.put("ppGt", StreamType.getStreamType(StreamType.VIDEO));
			}
		}else{
			params.put("ppType", request.getPpt().getType());
		}

		return params;
	}

	/**
	 * Marks the entry as a game, uses the given ppt as publish point instead of the request URL,
	 * and fixes gameStatus "3", streamType "0" and ppType "game".
	 */
	public static NLTrackingMediaParams newTrackingMediaParams(AHLVideoResuest gamePlay,String ppt) {
		NLTrackingMediaGameParams params = new NLTrackingMediaGameParams();
		params.setIsGame(true);
		params.setId(gamePlay.getGameID())
				.setName(gamePlay.getVideoDescription())
				.setPublishPoint(ppt)
				.put("gameStatus", "3")
				.put("streamType",
					StreamType.getStreamType(StreamType.LIVE))
				.put("GameId", gamePlay.getGameID());
		params.put("ppId", gamePlay.getPpt().getId());
		params.put("ppType", "game");
		if (gamePlay.isVideoLive()) {
			params.put("ppGs", "1");
			params.put("ppGt", StreamType.getStreamType(StreamType.LIVE));
		} else {
			params.put("ppGs", "3");
			params.put("ppGt", StreamType.getStreamType(StreamType.VIDEO));
		}

		return params;
	}
}
