package io.agora.unity;

import io.agora.rtc.IRtcEngineEventHandler;

/**
 * Turns each SDK callback into one tab-separated line and hands it to the native sendMessage. The
 * line starts with an event name and is followed by the callback's fields in a fixed order. The
 * receiver sees only this text, so the event name and field order make up the format. Renaming a
 * Java method changes nothing, but editing a name string or reordering fields changes what is
 * received.
 */
public class AgoraEventHandler extends IRtcEngineEventHandler {
    public static final String TAG = "AgoraEventHandler";

    private int networkQuality = 0;

    /**
     * Occurs when a user joins a specified channel.
     * The {@code joinChannel} method call is asynchronous. This callback notifies the
     * app when the user successfully joins the channel.
     * When the user successfully joins the channel, the SDK triggers the following
     * callbacks:
     * <li>
     * This callback notifies the developer that your local client has joined the channel using the assigned channel name.
     * The local client also receives the
     * {@code onLocalVideoStateChanged} (LOCAL_VIDEO_STREAM_STATE_CAPTURING, LOCAL_VIDEO_STREAM_ERROR_OK) callback.
     * </li>
     * <li>If there are other users in the channel, the SDK also reports the following to the newly joined user.</li>
     * <ul>
     * <li>The {@code onUserJoined} callback.</li>
     * <li>The {@code onUserEnableVideo} (true) callback if the remote users enable the video.</li>
     * <li>The {@code onUserMuteAudio} callback if the remote users mute their audio.</li>
     * <li>The {@code onUserMuteVideo} callback if the remote users mute their video.</li>
     * </ul>
     * @param channel Channel name assigned by the developer.
     * @param uid User ID. If you specify the {@code uid} in the {@code joinChannel} method,
     * this parameter denotes the ID you specified. If you do not specify the {@code uid},
     * this parameter denotes the {@code uid} the Agora server automatically assigned,
     * which is returned in this callback.
     * @param elapsed The total time (ms) from the user calling
     * {@code joinChannel} until the SDK triggers this callback.
     */
    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        // Fields are joined with tabs only, with no escaping. A channel name containing a tab
        // would shift every later field. A null channel is appended as the text "null". For
        // example, channel "lobby", uid 1234 and elapsed 250 give
        // "onJoinChannelSuccess\tlobby\t1234\t250".
        String msg = new String();
        msg += "onJoinChannelSuccess";
        msg += "\t";
        msg += channel;
        msg += "\t";
        msg += uid;
        msg += "\t";
        msg += elapsed;

        sendMessage(msg);
    }

    /**
     * Occurs when a user re-joins the channel.
     * The SDK triggers this callback when the user rejoins the channel
     * after being disconnected due to network problems.
     * @param channel Channel name assigned by the developer.
     * @param uid User ID. If you specify the {@code uid} in the {@code joinChannel} method,
     * this parameter denotes the ID you specified. If you do not specify the {@code uid},
     * this parameter denotes the {@code uid} the Agora server automatically assigned,
     * which is returned in this callback.
     * @param elapsed The total time (ms) since {@code joinChannel} until the SDK triggers this callback.
     */
    @Override
    public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
        String msg = new String();
        // The event name sent here differs from the SDK method name. The receiver keys on
        // "onRejoinedChannel".
        msg += "onRejoinedChannel";
        msg += "\t";
        msg += channel;
        msg += "\t";
        msg += uid;
        msg += "\t";
        msg += elapsed;

        sendMessage(msg);
    }

    /**
     * Occurs when the user role switches in the interactive
     * live streaming.
     * @param oldRole Old role.
     * @param newRole New role.
     */
    @Override
    public void onClientRoleChanged(int oldRole, int newRole) {
        String msg = new String();
        msg += "onClientRoleChanged";
        msg += "\t";
        msg += oldRole;
        msg += "\t";
        msg += newRole;

        sendMessage(msg);
    }

    /**
     * Reports a warning during SDK runtime.
     * @param warn Warning code.
     */
    @Override
    public void onWarning(int warn) {
        String msg = new String();
        msg += "onWarning";
        msg += "\t";
        msg += warn;

        sendMessage(msg);
    }

    /**
     * Reports an error during SDK runtime.
     * @param err Error code.
     */
    @Override
    public void onError(int err) {
        String msg = new String();
        msg += "onError";
        msg += "\t";
        msg += err;

        sendMessage(msg);
    }

    /**
     * Reports a callback for an API call.
     * @param api The API method that was executed.
     * @param err Result code of the call.
     */
    public void onApiCallExecuted(String api, int err) {
        // A null api name is appended as the text "null", not skipped, so the error code always
        // stays in the third field.
        String msg = new String();
        msg += "onApiExecuted";
        msg += "\t";
        msg += api;
        msg += "\t";
        msg += err;

        sendMessage(msg);
    }

    /**
     * Reports that the camera has been turned on and is ready
     * to capture video.
     */
    @Override
    public void onCameraReady() {
        String msg = new String();
         msg += "onCameraReady";

        sendMessage(msg);
    }

    /**
     * Occurs when the video stops playing.
     */
    @Override
    public void onVideoStopped() {
        String msg = new String();
        msg += "onVideoStopped";

        sendMessage(msg);
    }

    /**
     * Reports the statistics of the audio stream from each remote
     * user/host.
     * @param uid User ID of the speaker.
     * @param quality
     * Audio quality of the user.
     * @param delay
     * Time delay (ms) of sending the audio packet from the
     * sender to the receiver, including the time delay of the
     * audio sampling pre-processing, transmission, and
     * the jitter buffer.
     */
    @Override
    public void onAudioQuality(int uid, int quality, short delay, short lost) {
        String msg = new String();
        msg += "onAudioQualityOfPeer";
        msg += "\t";
        msg += uid;
        msg += "\t";
        msg += quality;
        msg += "\t";
        // The fields are uid, quality, delay and lost, in that order.
        msg += delay;
        msg += "\t";
        msg += lost;

        sendMessage(msg);
    }

    /**
     * Occurs when the user leaves the channel.
     * When the app calls the {@code leaveChannel} method, the SDK
     * uses this callback to notify the app when the user leaves
     * the channel. This callback contains statistics of the call for display.
     * @param stats Call statistics.
     */
    @Override
    public void onLeaveChannel(RtcStats stats) {
        // Sends the same eight fields in the same order as onRtcStats, under the name
        // "onLeftChannel". A change to one should be matched in the other. A null stats object
        // throws NullPointerException.
        String msg = new String();
        // Sent under the name "onLeftChannel".
        msg += "onLeftChannel";
        msg += "\t";
        msg += stats.totalDuration;
        msg += "\t";
        msg += stats.txBytes;
        msg += "\t";
        msg += stats.rxBytes;
        msg += "\t";
        msg += stats.txAudioKBitRate;
        msg += "\t";
        msg += stats.rxAudioKBitRate;
        msg += "\t";
        msg += stats.txVideoKBitRate;
        msg += "\t";
        msg += stats.rxVideoKBitRate;
        msg += "\t";
        msg += stats.users;

        sendMessage(msg);
    }


    /**
     * Reports the statistics of the current call.
     * @param stats AgoraRtcStats object containing the statistics, including:
     * <p>Duration: Total call time, in seconds.</p>
     * <p>txBytes: Total number of bytes transmitted.</p>
     * <p>rxBytes: Total number of bytes received.</p>
     */
    @Override
    public void onRtcStats(RtcStats stats) {
        // Uses the same field layout as onLeaveChannel. The fields are duration, tx/rx bytes,
        // tx/rx audio kbit rate, tx/rx video kbit rate, and users.
        String msg = new String();
        // Sent under the name "onReportRtcStats".
        msg += "onReportRtcStats";
        msg += "\t";
        msg += stats.totalDuration;
        msg += "\t";
        msg += stats.txBytes;
        msg += "\t";
        msg += stats.rxBytes;
        msg += "\t";
        msg += stats.txAudioKBitRate;
        msg += "\t";
        msg += stats.rxAudioKBitRate;
        msg += "\t";
        msg += stats.txVideoKBitRate;
        msg += "\t";
        msg += stats.rxVideoKBitRate;
        msg += "\t";
        msg += stats.users;

        sendMessage(msg);
    }

    /**
     * Reports the volume information about users.
     * By default, this callback is disabled. You can enable the callback by calling {@code enableAudioVolumeIndication}.
     * Once this callback is enabled and users send streams in the channel, the SDK triggers this callback
     * at the set time interval regardless of whether any user speaks in the channel.
     * @param speakers
     * speakers is an array containing the following members:
     * <ul>
     * <li>uid: User ID of the speaker.</li>
     * <li>volume: The volume of the speaker. Range: (0-255).</li>
     * </ul>
     * @param totalVolume 
     * The mixing volume after the SDK mixes the volume of local users.
     * The total volume of the local users.
     * Range: (0-255).
     */
    @Override
    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
        // The count is written before the pairs so a reader knows how many uid/volume pairs come
        // before the trailing totalVolume. With two speakers, the message is
        // "onReportAudioVolumeIndications\t2\tuidA\tvolA\tuidB\tvolB\ttotal". With an empty array,
        // it is "onReportAudioVolumeIndications\t0\ttotal". A null array throws
        // NullPointerException here.
        String msg = new String();
        msg += "onReportAudioVolumeIndications";
        msg += "\t";
        msg += speakers.length;

        for(int i = 0; i < speakers.length; ++i) {
            AudioVolumeInfo info = speakers[i];

            msg += "\t";
            msg += info.uid;
            msg += "\t";
            msg += info.volume;
        }

        msg += "\t";
        msg += totalVolume;

        sendMessage(msg);
    }

    /**
     * Reports the last-mile network quality of the local user before the user joins the channel.
     * <p>
     * Last mile refers to the connection between the local device and Agora's edge server.
     * After the application calls the {@code enableLastmileTest} method,
     * the SDK triggers this callback to report the result of the uplink and downlink last-mile network probe test.
     * </p>
     * @param quality
     * The quality of the uplink network, rated by the Agora Real-time Communication (RTC) engine.
     * Values range from 0 (Unknown) to 6 (Down). See {@code QualityType}.
     */
    @Override
    public void onLastmileQuality(int quality) {
        String msg = new String();
        msg += "onLastMileQuality";
        msg += "\t";
        msg += quality;

        sendMessage(msg);
    }


    /**
     * Reports the last-mile network quality of each user in the channel.
     * Each interval, the SDK triggers two callbacks, reporting the result of the local user and
     * the result of all remote users separately.
     * @param uid
     * <p>User ID.</p>
     * <p>The network quality of remote user specified by this ID.</p>
     * <p>This callback reports the network quality of local user specified by 0. </p>
     * @param txQuality
     * Uplink transmission quality rating of the user.This value is normalized by QualityType.
     * <ul>
     * <li>0: The quality is unknown.</li>
     * <li>1: The quality is excellent.</li>
     * <li>2: The quality is quite good, but the bitrate may be slightly lower than excellent.</li>
     * <li>3: Users can feel the communication slightly impaired.</li>
     * <li>4: Users cannot communicate smoothly.</li>
     * <li>5: The quality is so bad that users can barely communicate.</li>
     * <li>6: The network is disconnected and users cannot communicate at all.</li>
     * </ul>
     * @param rxQuality
     * <ul>
     * <li>Downlink transmission quality rating of the user. This value is normalized by QualityType.</li>
     * <li>0 : The quality is unknown.</li>
     * <li>1 : The quality is excellent.</li>
     * <li>2 : The quality is quite good, but the bitrate may be slightly lower than excellent.</li>
     * <li>3 : Users can feel the communication slightly impaired.</li>
     * <li>4 : Users cannot communicate smoothly.</li>
     * <li>5 : The quality is so bad that users can barely communicate.</li>
     * <li>6 : The network is disconnected and users cannot communicate at all.</li>
     * </ul>
     */
    @Override
    public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
        String msg = new String();
        // uid 0 is the local user and is passed through unchanged. Each interval therefore
        // produces one line for uid 0 and separate lines for remote users.
        msg += "onNetworkQualityOfPeer";
        msg += "\t";
        msg += uid;
        msg += "\t";
        msg += txQuality;
        msg += "\t";
        msg += rxQuality;

        sendMessage(msg);
    }

    /**
     * Occurs when a remote user joins the channel.
     * - In the {@code COMMUNICATION} profile, this callback indicates that a remote user joins the channel. The Agora
     * SDK also triggers this callback to inform the local user about an existing remote user when
     * the local user joins the channel.
     * - In the {@code LIVE_BROADCASTING} profile, this callback indicates that the host joins the channel. The Agora
     * SDK also triggers this callback to inform the local user about an existing host when the
     * local user, as an audience member, joins the channel.
     * @param uid User ID of the user joining the channel.
     * @param elapsed The time elapsed (in ms) from the local user calling
     * {@code joinChannel} until this callback is triggered.
     */
    @Override
    public void onUserJoined(int uid, int elapsed) {
        String msg = new String();
        msg += "onUserJoined";
        msg += "\t";
        msg += uid;
        msg += "\t";
        msg += elapsed;

        sendMessage(msg);
    }

    /**
     * Occurs when a user leaves the channel.
     * This callback notifies the client that a user leaves the channel.
     * There are two reasons for users to become offline:
     * <ul>
     * <li>
     * Leave: the user leaves the channel intentionally.
     * </li>
     * <li>
     * Dropped: The client does not receive a packet from the remote user within a certain period of time.
     * </li>
     * </ul>
     * @param uid 
     * The ID of the user who leaves the channel or goes offline.
     * @param reason 
     * Reason why the user is offline.
     */
    @Override
    public void onUserOffline(int uid, int reason) {
        String msg = new String();
        msg += "onUserOffline";
        msg += "\t";
        msg += uid;
        msg += "\t";
        msg += reason;

        sendMessage(msg);
    }

    /**
     * Occurs when a remote user stops or resumes sending the audio streams.
     * If the remote user stops sending the audio stream, the SDK triggers this callback to report the user ID
     * to the app. If the remote user resumes sending the audio stream, the SDK also triggers this callback.
     * @param uid The user ID.
     * @param muted Whether the remote user stops sending the audio stream:
     * <ul>
     * <li>true: The remote user has stopped sending the audio stream.</li>
     * <li>false: The remote user has resumed sending the audio stream.</li>
     * </ul>
     */
    @Override
    public void onUserMuteAudio(int uid, boolean muted) {
        String msg = new String();
        msg += "onAudioMutedByPeer";
        msg += "\t";
        msg += uid;
        msg += "\t";
        // The boolean is sent as 1 or 0, not "true" or "false". A muted peer 42 gives
        // "onAudioMutedByPeer\t42\t1".
        msg += muted ? 1 : 0;

        sendMessage(msg);
    }

    /**
     * Occurs when a remote user stops or resumes sending the video streams.
     * If the remote user stops sending the video stream, the SDK triggers this callback to report the user ID
     * to the app. If the remote user resumes sending the video stream, the SDK also triggers this callback.
     * @param uid The user ID.
     * @param muted Whether the remote user stops sending the video stream:
     * <ul>
     *     <li>true: The remote user has stopped sending the video stream.</li>
     *     <li>false: The remote user has resumed sending the video stream.</li>
     * </ul>
     */
    @Override
    public void onUserMuteVideo(int uid, boolean muted) {
        String msg = new String();
        msg += "onVideoMutedByPeer";
        msg += "\t";
        msg += uid;
        msg += "\t";
        // Sent as 1 or 0, in the same way as onUserMuteAudio.
        msg += muted ? 1 : 0;

        sendMessage(msg);
    }

    /**
     * Occurs when a remote user enables or disables the video module.
     */
    @Override
    public void onUserEnableVideo(int user_id, boolean enabled) {
        String msg = new String();
        msg += "onVideoEnabledByPeer";
        msg += "\t";
        msg += user_id;
        msg += "\t";
        // Sent as 1 or 0, in the same way as the mute callbacks.
        msg += enabled ? 1 : 0;

        sendMessage(msg);
    }

    /**
     * Reports the statistics of the video stream from a remote user.
     * @param stats Statistics of the remote video stream.
     */
    @Override
    public void onRemoteVideoStats(RemoteVideoStats stats) {
        // uid comes first, followed by delay, width, height, received bitrate, decoder output frame
        // rate (frames received and decoded) and stream type. Only these seven fields are sent.
        String msg = new String();
        msg += "onRemoteVideoStats";
        msg += "\t";
        msg += stats.uid;
        msg += "\t";
        msg += stats.delay;
        msg += "\t";
        msg += stats.width;
        msg += "\t";
        msg += stats.height;
        msg += "\t";
        msg += stats.receivedBitrate;
        msg += "\t";
        msg += stats.decoderOutputFrameRate;
        msg += "\t";
        msg += stats.rxStreamType;

        sendMessage(msg);
    }

    /**
     * Reports the statistics of the local video stream.
     * @param stats Statistics of the local video stream.
     */
    @Override
    public void onLocalVideoStats(LocalVideoStats stats) {
        // Only the sent bitrate and frame rate are forwarded from the local stats.
        String msg = new String();
        msg += "onLocalVideoStats";
        msg += "\t";
        msg += stats.sentBitrate;
        msg += "\t";
        msg += stats.sentFrameRate;

        sendMessage(msg);
    }

    /**
     * Occurs when the first video frame is received.
     * @param uid User ID of the remote user sending the video stream.
     * @param width Width (pixels) of the video frame.
     * @param height Height (pixels) of the video stream.
     * @param elapsed Time elapsed (ms) from the local user calling {@code joinChannel} until the SDK triggers this callback.
     */
    @Override
    public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {
        String msg = new String();
        // Sent under the name "onFirstRemoteVideoFrameRendered", which differs from the SDK method
        // name.
        msg += "onFirstRemoteVideoFrameRendered";
        msg += "\t";
        msg += uid;
        msg += "\t";
        msg += width;
        msg += "\t";
        msg += height;
        msg += "\t";
        msg += elapsed;

        sendMessage(msg);
    }

    /**
     * Reports the first local video frame.
     */
    @Override
    public void onFirstLocalVideoFrame(int width, int height, int elapsed) {
        String msg = "";
        msg += "onFirstLocalVideoFrame";
        msg += "\t";
        msg += width;
        msg += "\t";
        msg += height;
        msg += "\t";
        msg += elapsed;        

        sendMessage(msg);
    }

    /**
     * Occurs when the first remote video is decoded.
     * @param uid User ID of the remote user sending the video stream.
     * @param width Width (pixels) of the video stream.
     * @param height Height (pixels) of the video stream.
     * @param elapsed Time elapsed (ms) from the local user calling {@code joinChannel} until the SDK triggers this callback.
     */
    @Override
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
        String msg = "";
        // Sent as "onFirstRemoteVideoFrameDecoded". This keeps it distinct from the rendered-frame
        // event, which has the same field layout.
        msg += "onFirstRemoteVideoFrameDecoded";
        msg += "\t";
        msg += uid;
        msg += "\t";
        msg += width;
        msg += "\t";
        msg += height;
        msg += "\t";
        msg += elapsed;        

        sendMessage(msg);
    }

    /**
     * Occurs when the video size or rotation of a specified user changes.
     * @param uid User ID of the remote user or local user (0) whose video size or rotation changes.
     * @param width New width (pixels) of the video.
     * @param height New height (pixels) of the video.
     * @param rotation New rotation of the video [0 to 360).
     */
    @Override
    public void onVideoSizeChanged(int uid, int width, int height, int rotation) {
        String msg = new String();
        // uid 0 refers to the local video. Rotation is passed as received, with no normalisation.
        msg += "onVideoSizeChanged";
        msg += "\t";
        msg += uid;
        msg += "\t";
        msg += width;
        msg += "\t";
        msg += height;
        msg += "\t";
        msg += rotation;

        sendMessage(msg);
    }

    /**
     * Occurs when the local user loses connection with the Agora
     * server.
     */
    @Override
    public void onConnectionLost() {
        String msg = "";
        msg += "onConnectionLost";

        sendMessage(msg);
    }

    /**
     * Occurs when the connection to the Agora server is interrupted.
     */
    @Override
    public void onConnectionInterrupted() {
        String msg = "";
        msg += "onConnectionInterrupted";

        sendMessage(msg);
    }

    public void onRefreshRecordingServiceStatus(int code) {
        String msg = new String();
        msg += "onRefreshRecordingServiceStatus";
        msg += "\t";
        msg += code;

        sendMessage(msg);
    }

    /**
     * Occurs when an error occurs in the transmission of the real-time message.
     */
    @Override
    public void onStreamMessageError(int uid, int streamId, int err, int missed, int cached) {
        // uid, stream id, error code, missed count and cached count are sent in that order.
        String msg = new String();
        msg += "onStreamMessageError";
        msg += "\t";
        msg += uid;
        msg += "\t";
        msg += streamId;
        msg += "\t";
        msg += err;
        msg += "\t";
        msg += missed;
        msg += "\t";
        msg += cached;

        sendMessage(msg);
    }

    /**
     * Reports that the media engine has been loaded and video preview can begin.
     */
    @Override
    public void onMediaEngineLoadSuccess() {
        String msg = "";
        msg += "onMediaEngineLoaded";

        sendMessage(msg);
    }

    /**
     * Reports that the start call request is successfully sent out.
     */
    @Override
    public void onMediaEngineStartCallSuccess() {
        String msg = "";
        msg += "onMediaEngineStartCallSuccess";

        sendMessage(msg);
    }

    /**
     * Occurs when audio mixing finishes.
     */
    @Override
    public void onAudioMixingFinished() {
        String msg = "";
        // The receiver keys on "onMediaEngineMixedAudio", not on the SDK method name.
        msg += "onMediaEngineMixedAudio";

        sendMessage(msg);
    }

    public void onRequestChannelKey() {
        String msg = "";
        msg += "onRequestChannelKey";

        sendMessage(msg);
    }

    /**
     * Occurs when the local audio route changes.
     * <br>The SDK triggers this callback when the local audio route switches to an earpiece, speakerphone, headset, or Bluetooth
     * device. Use this callback to troubleshoot issues when a user encounters no audio while on a call.
     * @param routing Audio output routing of the user.
     */
    @Override
    public void onAudioRouteChanged(int routing) {
        String msg = "";
        msg += "onAudioRouteChanged";
        msg += "\t";
        msg += routing;

        sendMessage(msg);
    }

    // Maps quality codes EXCELLENT .. DOWN to a score from "5" down to "0".
    static String getQualityDesc(int quality) {
        String qualityDesc = "unknown";

        switch (quality) {
        case Quality.EXCELLENT:
            qualityDesc = "5";
            break;
        case Quality.GOOD:
            qualityDesc = "4";
            break;
        case Quality.POOR:
            qualityDesc = "3";
            break;
        case Quality.BAD:
            qualityDesc = "2";
            break;
        case Quality.VBAD:
            qualityDesc = "1";
            break;
        case Quality.DOWN:
            qualityDesc = "0";
            break;
        }

        return qualityDesc;
    }

    /**
     * Every callback ends here. This is a native method, so its JNI implementation must be loaded
     * before the SDK fires any event; otherwise the first call throws UnsatisfiedLinkError.
     */
    private native void sendMessage(String msg);

    /**
     * Stream message payloads are not forwarded, so no message is sent for them. Only transmission
     * failures reach the receiver, through onStreamMessageError.
     */
    @Override
    public void onStreamMessage(int uid, int streamId, byte[] data) {
        // Do nothing
    }
}
