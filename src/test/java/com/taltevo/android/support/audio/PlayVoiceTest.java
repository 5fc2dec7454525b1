/*
 * Exercises voice comments under a forum topic. Bob records a clip with the input's record button,
 * plays it back and sends it, and Ann plays it from the comment list. Other tests cover the audio
 * mode while listening and the dropping of a clip released too soon. openAnnsPostAsBob fixes the
 * player's clip length, has Ann post and opens the post as Bob. record presses and releases the
 * button and puts bytes at the recorder's path.
 */
package com.taltevo.android.support.audio;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.view.View;

import com.taltevo.android.R;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.forum.ForumTesting;
import com.taltevo.android.forum.widget.ForumInputView;
import com.taltevo.android.testing.Guards;
import com.taltevo.android.testing.SocialTesting;
import com.taltevo.android.testing.StandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import java.io.FileOutputStream;

import standin.server.ForumEndpoints;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * A voice comment: Bob records a clip under a topic (the microphone leaves it in the file the
 * recorder names), listens to it, sends it; Ann plays it from the comment list (downloaded first).
 * The phone's player knows every clip as 3 s long.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayVoiceTest {

    private StandInServer server;
    /**
     * Topic id of the post that openAnnsPostAsBob creates, used to reopen the post and to find its
     * comments.
     */
    private long id;

    @After
    public void stop() {
        // The player comes from the app and outlives each test, so playback is stopped here along
        // with the server.
        TaltevoApp.getPlayVoice().stopPlay();
        server.stop();
    }

    @Test
    public void recordAVoiceComment_listenToIt_andTheNeighbourPlaysIt() throws Exception {
        Activity detail = openAnnsPostAsBob();
        ForumInputView input = SocialTesting.find(detail, ForumInputView.class);
        PlayVoice player = TaltevoApp.getPlayVoice();

        record(input);
        // The row of record functions becomes visible once a clip is recorded.
        assertEquals(View.VISIBLE, input.mLlRecordFunctions.getVisibility());
        // Waits until the button takes taps again; the next tap plays the recorded clip.
        Guards.waitForTap(input.mBtnRecord);
        input.mBtnRecord.performClick();
        assertTrue(player.isPlaying());
        // This matches the 3 s set in openAnnsPostAsBob.
        assertEquals(3000, player.getAudioDuration());

        detail.findViewById(R.id.btn_record_send).performClick();
        // Sending stops playback.
        assertTrue(!player.isPlaying());
        // The server keys comments as "topic-" plus the topic id, for example topic-7.
        StandIn.waitFor(() -> server.part(ForumEndpoints.class).comments.containsKey("topic-" + id));

        ForumTesting.logOn(server, ForumTesting.ANN);
        Activity annsDetail = SocialTesting.open("zl://post/d?forumId=1&topicId=" + id);
        View control = SocialTesting.find(annsDetail, android.support.v7.widget.RecyclerView.class).findViewById(R.id.tv_voice_control);
        StandIn.waitFor(() -> control != null && control.isShown());
        // Tapping first downloads the clip for Ann, so the test polls until the shared player is
        // playing.
        control.performClick();
        StandIn.waitFor(player::isPlaying);
    }

    @Test
    public void listeningThenStopping_givesThePhonesAudioModeBack() throws Exception {
        Activity detail = openAnnsPostAsBob();
        ForumInputView input = SocialTesting.find(detail, ForumInputView.class);
        AudioManager audio = (AudioManager) detail.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

        record(input);
        Guards.waitForTap(input.mBtnRecord);
        input.mBtnRecord.performClick();
        // While the clip plays, the phone is in communication mode.
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        Guards.waitForTap(input.mBtnRecord);
        input.mBtnRecord.performClick();
        // Stopping puts the mode back to normal with the speaker off.
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        assertFalse(audio.isSpeakerphoneOn());
    }

    /** Ann's post, opened by Bob, with clips of 3 s. */
    private Activity openAnnsPostAsBob() throws Exception {
        // Makes the shadow player report 3000 ms for any source, so a clip's length does not
        // depend on the bytes that record writes.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        server = ForumTesting.start();
        id = ForumTesting.post(server, ForumTesting.ANN, "subject", "晚上的音乐会", "content", "有人一起去吗");
        ForumTesting.logOn(server, ForumTesting.BOB);
        return SocialTesting.open("zl://post/d?forumId=1&topicId=" + id);
    }

    /** Records a clip with the input's record button (press, wait, release) and gives it audio. */
    private static void record(ForumInputView input) throws Exception {
        input.mBtnRecord.performClick();
        // This wait between press and release is what lets the clip be kept, unlike the quick
        // release in aClipShorterThanTwoSeconds_isDropped.
        Guards.waitForClip(input.mBtnRecord);
        input.mBtnRecord.performClick();
        // Writes bytes into the file at the recorder's path, so the clip has content to play and
        // to send.
        try (FileOutputStream clip = new FileOutputStream(input.mBtnRecord.getAudioPath())) {
            clip.write(new byte[]{0, 0, 0, 24, 102, 116, 121, 112, 77, 52, 65, 32});
        }
    }

    @Test
    public void aClipShorterThanTwoSeconds_isDropped() throws Exception {
        server = ForumTesting.start();
        long id = ForumTesting.post(server, ForumTesting.ANN, "subject", "晚上的音乐会", "content", "有人一起去吗");
        ForumTesting.logOn(server, ForumTesting.BOB);
        Activity detail = SocialTesting.open("zl://post/d?forumId=1&topicId=" + id);
        ForumInputView input = SocialTesting.find(detail, ForumInputView.class);

        input.mBtnRecord.performClick();
        // Kept to check that the dropped clip's file is deleted and that its path is not reused.
        String clip = input.mBtnRecord.getAudioPath();
        Guards.waitForTap(input.mBtnRecord);
        input.mBtnRecord.performClick();
        // A quick release gets the too-short toast.
        assertEquals(detail.getString(R.string.toast_record_too_short), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(clip).exists());
        // No clip was kept, so the record functions stay hidden.
        assertEquals(View.INVISIBLE, input.mLlRecordFunctions.getVisibility());
        Guards.waitForTap(input.mBtnRecord);
        input.mBtnRecord.performClick();
        // A new recording gets a new path.
        assertNotEquals(clip, input.mBtnRecord.getAudioPath());
        // Cancels the second recording, so the server holds no comment for the topic.
        input.mBtnRecord.cancelRecord();
        assertFalse(server.part(ForumEndpoints.class).comments.containsKey("topic-" + id));
    }
}
