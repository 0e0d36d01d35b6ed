/*
 * Opens RecordActivity with the intent that lesson 1's voice button starts, with the premium flag
 * set for each test and cleared afterwards. The tests check the word's three texts, that recording
 * waits for RECORD_AUDIO under request code 200, the recorder's output path and its states,
 * playback of the original audio, and the dialog after a refusal that asks for the permission
 * again.
 */
package com.learn.language;

import static android.Manifest.permission.RECORD_AUDIO;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.language.learnczech.R;
import com.learn.language.dto.DetailDTO;

import app.database.TestDb;
import app.util.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class RecordActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private DetailDTO word;
    private RecordActivity screen;

    /** Opened by the voice button of lesson 1 on its first word. */
    @Before
    public void openFromLesson() throws Exception {
        // Gives every media source a 100 ms duration and no preparation delay, so playback can
        // proceed under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        AppPreferences.getInstance(context).setPremium(true);
        ArrayList<DetailDTO> words = TestDb.open(context).getDetailsBySubId(1);
        word = words.get(0);
        LessonActivity lesson = LessonActivityTest.open(LessonActivityTest.lesson(context, 1), words);
        lesson.findViewById(R.id.btnVoice).performClick();
        // The captured intent is used unchanged, so RecordActivity gets exactly the extras
        // LessonActivity puts.
        Intent voice = shadowOf(lesson).getNextStartedActivity();
        screen = Robolectric.buildActivity(RecordActivity.class, voice).setup().get();
    }

    @After
    public void showAdsAgain() {
        AppPreferences.getInstance(context).setPremium(false);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheWordAndRecordsItAfterThePermissionIsGranted() {
        // tvKorean is the view that shows the Czech text.
        assertEquals(word.czech, text(R.id.tvKorean));
        assertEquals(word.pinyin, text(R.id.tvPinyin));
        assertEquals(word.english, text(R.id.tvEnglish));
        screen.findViewById(R.id.btnRecord).performClick();
        // Without the permission, a tap only sends the request, and no recorder exists yet.
        assertEquals(200, shadowOf(screen).getLastRequestedPermission().requestCode);
        assertNull(screen.recorder);

        // The permission is granted on the application's shadow as well as reported through the
        // callback.
        shadowOf(screen.getApplication()).grantPermissions(RECORD_AUDIO);
        screen.onRequestPermissionsResult(200, new String[]{RECORD_AUDIO}, new int[]{PERMISSION_GRANTED});
        MediaRecorder recorder = screen.recorder;
        // The output path is the files directory, a slash, the word's audio name, then ".mp3".
        assertEquals(context.getFilesDir().getPath() + "/" + word.audio + ".mp3", shadowOf(recorder).getOutputPath());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
        assertEquals(screen.getString(R.string.lists_stop), text(R.id.btnRecord));

        // A second tap stops recording, and the recorder ends up released.
        screen.findViewById(R.id.btnRecord).performClick();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
        screen.findViewById(R.id.btnPlayOriginal).performClick();
        LessonActivityTest.assertPlays(screen, word.audio);
    }

    @Test
    public void refusalShowsTheDialogThatAsksAgain() {
        // Record is never tapped in this test, so the null last request shows that the refusal
        // alone sends no new request.
        screen.onRequestPermissionsResult(200, new String[]{RECORD_AUDIO}, new int[]{PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNull(screen.recorder);
        assertNull(shadowOf(screen).getLastRequestedPermission());
        // The positive button asks again with code 200 once the main looper has run.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(200, shadowOf(screen).getLastRequestedPermission().requestCode);
    }
}
