/*
 * Lets the learner compare their own pronunciation with a word's sound. The word's texts and audio
 * name come in the intent. The record button toggles a MediaRecorder that writes AAC into the
 * app's files directory under the audio name, and two buttons play that file or the original
 * sound. Any playback, and leaving the screen, stop a running recording first.
 */
package com.learn.language;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.language.learnczech.R;

/**
 * Shows a word, records the learner saying it to <filesDir>/<audio>.mp3 and plays that recording
 * or the original sound.
 */
public class RecordActivity extends BaseActivityAll implements View.OnClickListener {
    /**
     * Non-null only between a start and stopRecording. onClick reads it to decide whether the
     * record button starts or stops.
     */
    protected MediaRecorder recorder;
    private TextView btnRecord;
    private String audio;

    private void startRecording() {
        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            // The same path that playOrStop reads back.
            recorder.setOutputFile(getFilesDir().getPath() + "/" + audio + ".mp3");
            recorder.prepare();
            recorder.start();
            // The button takes its recording look only after start succeeded, so a failure leaves
            // it idle.
            btnRecord.setSelected(true);
            btnRecord.setText(R.string.lists_stop);
        } catch (Exception e) {
            e.printStackTrace();
            // A failure in any setup step releases the half-built recorder and resets the button.
            stopRecording();
        }
    }

    private void stopRecording() {
        if (recorder != null) {
            try {
                // stop throws when no audio was captured yet, as on a very quick second tap. The
                // catch lets release still run.
                recorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            recorder.release();
            // Cleared so the next tap on record builds a new recorder.
            recorder = null;
        }
        // Reset even with no recorder, so it can be called from every button and from onStop.
        btnRecord.setSelected(false);
        btnRecord.setText(R.string.lists_record);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.record_activity);
        setupToolbar(getString(R.string.lists_voice));
        findAdLayout();
        Bundle extras = getIntent().getExtras();
        ((TextView) findViewById(R.id.tvKorean)).setText(extras.getString("korean"));
        ((TextView) findViewById(R.id.tvPinyin)).setText(extras.getString("korean1"));
        ((TextView) findViewById(R.id.tvEnglish)).setText(extras.getString("english"));
        audio = extras.getString("audio");
        btnRecord = findViewById(R.id.btnRecord);
        btnRecord.setOnClickListener(this);
        findViewById(R.id.btnPlayRecord).setOnClickListener(this);
        findViewById(R.id.btnPlayOriginal).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnRecord) {
            if (recorder != null) {
                stopRecording();
            } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                    == PackageManager.PERMISSION_GRANTED) {
                startRecording();
            } else {
                requestRecordPermission();
            }
        } else if (id == R.id.btnPlayRecord) {
            // Recording stops before playback, so the file is finished and the microphone is
            // released.
            stopRecording();
            playOrStop(player == null, audio);
        } else if (id == R.id.btnPlayOriginal) {
            stopRecording();
            playAudio(audio);
        }
    }

    /**
     * A granted request records at once, since it came from a tap on record; a refusal shows the
     * dialog that can ask again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 200) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startRecording();
            } else {
                showPermissionDialog(false);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen ends a running recording, so the microphone is not held in the
        // background.
        stopRecording();
    }
}
