/*
 * Checks that AgoraEventHandler turns each engine callback into one tab-separated line, with a
 * name first and then values, which reaches UnityMessageReceiver through the loaded library. The
 * tests pin down field choice, field order, boolean encoding and the renamed callbacks.
 */
package io.agora.unity;

import static org.junit.Assert.assertEquals;

import io.agora.rtc.IRtcEngineEventHandler.AudioVolumeInfo;
import io.agora.rtc.IRtcEngineEventHandler.RemoteVideoStats;
import io.agora.rtc.IRtcEngineEventHandler.RtcStats;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.List;

/** Plays Unity's side: loads the native stand-in once, as Unity's plug-in loads its library. */
public class AgoraEventHandlerTest {
    private final AgoraEventHandler handler = new AgoraEventHandler();

    @BeforeClass
    public static void loadUnitySide() {
        // Loads the library named by the agora.unity.lib system property once for the class; if
        // the property is unset, the whole class fails before any test runs.
        System.load(System.getProperty("agora.unity.lib"));
    }

    @Before
    public void clearLines() {
        // The receiver's list is static, so lines left by an earlier test are drained and
        // discarded here.
        UnityMessageReceiver.takeLines();
    }

    @Test
    public void plainCallbacksArriveAsTabSeparatedLinesInOrder() {
        handler.onJoinChannelSuccess("lobby", 1234, 250);
        handler.onUserOffline(77, 1);
        handler.onConnectionLost();
        // Lines arrive in call order, and a callback without arguments is just its name with no
        // trailing tab.
        assertEquals(List.of("onJoinChannelSuccess\tlobby\t1234\t250", "onUserOffline\t77\t1", "onConnectionLost"),
                UnityMessageReceiver.takeLines());
    }

    @Test
    public void speakerListCarriesItsCountBeforeThePairs() {
        AudioVolumeInfo a = new AudioVolumeInfo();
        a.uid = 11;
        a.volume = 200;
        AudioVolumeInfo b = new AudioVolumeInfo();
        b.uid = 12;
        b.volume = 30;
        handler.onAudioVolumeIndication(new AudioVolumeInfo[] {a, b}, 180);
        handler.onAudioVolumeIndication(new AudioVolumeInfo[0], 0);
        // Two speakers give the count 2, then uid and volume for each speaker, then the total
        // volume 180. An empty array still sends count 0 before the total.
        assertEquals(List.of("onReportAudioVolumeIndications\t2\t11\t200\t12\t30\t180", "onReportAudioVolumeIndications\t0\t0"),
                UnityMessageReceiver.takeLines());
    }

    @Test
    public void booleansAreSentAsOneOrZero() {
        handler.onUserMuteAudio(42, true);
        handler.onUserMuteVideo(42, false);
        handler.onUserEnableVideo(43, true);
        // These lines carry names other than the Java callbacks: onUserMuteAudio arrives as
        // onAudioMutedByPeer.
        assertEquals(List.of("onAudioMutedByPeer\t42\t1", "onVideoMutedByPeer\t42\t0", "onVideoEnabledByPeer\t43\t1"),
                UnityMessageReceiver.takeLines());
    }

    @Test
    public void statsObjectsSendTheirChosenFields() {
        RtcStats stats = new RtcStats();
        stats.totalDuration = 60;
        stats.txBytes = 1000;
        stats.rxBytes = 2000;
        stats.txAudioKBitRate = 24;
        stats.rxAudioKBitRate = 32;
        stats.txVideoKBitRate = 400;
        stats.rxVideoKBitRate = 500;
        stats.users = 3;
        handler.onRtcStats(stats);
        // onLeaveChannel sends the same eight RtcStats fields as onRtcStats, but under the name
        // onLeftChannel.
        handler.onLeaveChannel(stats);
        RemoteVideoStats video = new RemoteVideoStats();
        video.uid = 9;
        video.delay = 80;
        video.width = 640;
        video.height = 360;
        video.receivedBitrate = 700;
        video.decoderOutputFrameRate = 15;
        video.rendererOutputFrameRate = 14;
        video.rxStreamType = 1;
        handler.onRemoteVideoStats(video);
        // The video line has seven values: uid, delay, width, height, bitrate, decoder rate 15,
        // then rxStreamType 1. The renderer rate of 14 is never sent.
        assertEquals(List.of("onReportRtcStats\t60\t1000\t2000\t24\t32\t400\t500\t3",
                "onLeftChannel\t60\t1000\t2000\t24\t32\t400\t500\t3",
                "onRemoteVideoStats\t9\t80\t640\t360\t700\t15\t1"), UnityMessageReceiver.takeLines());
    }
}
