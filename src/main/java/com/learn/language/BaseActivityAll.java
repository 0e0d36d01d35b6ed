/*
 * Supplies audio playback and record-permission handling for the screens that extend it. A single
 * MediaPlayer is kept in player. playRaw plays a bundled raw resource, and playFile plays a
 * recording from app storage, falling back to playAudio on an IOException. Both release any
 * previous player first, so only one plays at a time. resourceIdFor returns 0 unless
 * prefs.isNextVersion() is true, in which case playAudio plays nothing. The player is released on
 * completion and in onStop.
 */
package com.learn.language;

import android.Manifest;
import android.content.DialogInterface;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.language.learnczech.R;

import app.util.AppUtils;

import java.io.IOException;

/**
 * Base activity handling audio playback and the record permission request
 */
public class BaseActivityAll extends AdToolbarActivity
        implements MediaPlayer.OnCompletionListener{
    protected MediaPlayer player;
    /**
     * BaseActivity's play button hands this to playOrStop: true selects playback, false stops.
     */
    protected boolean ready = true;
    /**
     * configurePlayer reads this on Android M and later to play at 0.7 speed. Callers set it only
     * around a single play call.
     */
    protected boolean slowPlayback;

    private void onRetryPermission(DialogInterface dialogInterface, int i){
        requestRecordPermission();
    }

    private void onCancelPermission(boolean restartable, DialogInterface dialogInterface, int i){
        if(restartable){
            // With restartable set, the screen closes when the user declines; otherwise only the
            // dialog goes away.
            finish();
        } else {
            dialogInterface.dismiss();
        }
    }

    private void stopPlayer() {
        if(player != null){
            player.reset();
            player.release();
            player.setOnCompletionListener(null);
            // Clearing the field lets later calls test player != null to see whether a player is
            // loaded.
            player = null;
        }
    }

    private void configurePlayer(){
        // Attributes are set before start. Android 5.0 and later take AudioAttributes; older
        // versions take a stream type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes.Builder builder = new AudioAttributes.Builder();
            builder.setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC);
            AudioAttributes attributes = builder.build();
            player.setAudioAttributes(attributes);
            if(slowPlayback && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                PlaybackParams playbackParams = player.getPlaybackParams().setSpeed(0.7f);
                player.setPlaybackParams(playbackParams);
            }
        } else {
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }
    }

    private void playFile(String audio){
        try{
            String filePath = getFilesDir().getPath() + "/";
            // Example: audio "hello" resolves to the app's files directory plus "/hello.mp3".
            String path = filePath + audio + ".mp3";
            stopPlayer();
            player = new MediaPlayer();
            player.setDataSource(path);
            player.setOnCompletionListener(this);
            // prepare blocks until the file is ready, so start can follow at once.
            player.prepare();
            player.start();
        }catch (IOException e){
            Toast.makeText(this, getString(R.string.label_notification_record), Toast.LENGTH_SHORT).show();
            // A missing or unreadable recording falls back to the bundled clip of the same name.
            playAudio(audio);
        }
    }

    private void stopPlayerQuiet() {
        stopPlayer();
    }

    protected final void playRaw(int resourceId, MediaPlayer.OnCompletionListener listener){
        try {
            // A player left idle, as by a recording that failed to load, is released as well.
            if(player != null){
                stopPlayer();
            }
            // The URI names the raw resource by its numeric id within this package.
            String uriString = "android.resource://" + getPackageName() + "/raw/" + resourceId;
            // MediaPlayer.create returns an already prepared player, so it is configured and
            // started without calling prepare.
            player = MediaPlayer.create(this, Uri.parse(uriString));

            configurePlayer();
            player.setOnCompletionListener(listener);
            player.start();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    protected void playAudio(String resFile){
        try{
            if (isWrongPackage()){
                finish();
            }
            if(!AppUtils.isNullOrEmpty(resFile)){
                int resId = resourceIdFor(resFile);
                if(resId != 0){
                    playRaw(resId, this);
                } else if(prefs.isNextVersion()) {
                    Toast.makeText(this, getString(R.string.label_notification_next_version),
                            Toast.LENGTH_SHORT).show();
                }

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    protected int resourceIdFor(String audio) {
        // getIdentifier yields 0 when no raw resource has that name, and 0 is also returned when
        // isNextVersion is false. Callers treat 0 as nothing to play.
        if (prefs.isNextVersion()) {
            return getResources().getIdentifier(audio, "raw", getPackageName());
        }
        return 0;
    }

    protected void playOrStop(boolean isPlay, String audio){
        if(isPlay){
            playFile(audio);
        } else {
            stopPlayerQuiet();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        stopPlayer();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopPlayer();
    }

    protected void requestRecordPermission(){
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String permissions[] = {Manifest.permission.RECORD_AUDIO};
            // Request code 200 identifies this request in the permission result. Below Android M,
            // permissions are granted at install, so nothing is asked.
            requestPermissions(permissions, 200);
        }
    }

    protected void showPermissionDialog(boolean restartable){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("You need permission to record");
        // The dialog cannot be dismissed by tapping outside it, so the user must choose Try Again,
        // which asks again, or Cancel.
        builder.setCancelable(false);
        builder.setPositiveButton("Try Again",
                (dialogInterface, i)-> onRetryPermission(dialogInterface, i));
        builder.setNegativeButton("Cancel",
                (dialogInterface, i)-> onCancelPermission(restartable, dialogInterface, i));
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
