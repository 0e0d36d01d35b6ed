/*
 * Runs a word-list screen on top of BaseActivityAll's player: a ListView of DetailDTO rows with
 * buttons for examples, single play, recording, play-all and slow play. position is the selected
 * row, shared by every button and by playAudio, and is clamped to the last index before use. mode
 * decides what a finished clip does: 1 advances through playNext, 2 stops and restores the icons.
 * Each tapped row is marked read at once and counted in needToUpdate, and onStop writes one
 * percent update. Subclasses call bindViews and deliver rows through showRows.
 */
package com.learn.language;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.language.learnczech.R;
import com.learn.language.dto.BaseData;
import com.learn.language.dto.DetailDTO;

import app.adapter.DetailAdapter;
import app.database.WordDao;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Base activity to show base layout activity
 */
public class BaseActivity extends BaseActivityAll
        implements View.OnClickListener, AdapterView.OnItemClickListener{
    /**
     * Rows shown by detailAdapter. showRows refills this list in place, so the adapter keeps
     * working on the same list object.
     */
    protected final ArrayList<DetailDTO> details = new ArrayList<>();
    protected DetailAdapter detailAdapter;
    protected ListView listView;
    protected ImageView btnExample, btnPlay, btnVoice, btnPlayAll, btnVolume;
    // mode: 1 plays the whole list, 2 plays a single item
    protected int mode, position = 0;
    /**
     * Counts the rows newly marked read since the last percent update. onStop writes it and resets
     * it to zero only after the write returns.
     */
    private int needToUpdate = 0;
    protected TextView emptyView;
    /**
     * Used only for slow playback below Android M. It is released before other playback starts and
     * in onStop.
     */
    protected SoundPool soundPool;

    private void releaseSoundPool(){
        if(soundPool != null){
            soundPool.release();
            soundPool = null;
        }
    }

    /**
     * Opens a fresh WordDao for each write, with ensureDatabase run before openDatabase. With
     * isUpdatePercent, needToUpdate is written against id; otherwise the row id is flagged read in
     * tableName. The dao is closed only when the write succeeds, and errors are printed and
     * dropped.
     */
    private void logRead(int id, String tableName, boolean isUpdatePercent){
        try {
            WordDao wordDao = new WordDao(this);
            wordDao.ensureDatabase();
            wordDao.openDatabase();

            if(isUpdatePercent){
                wordDao.updatePercent(tableName, needToUpdate, id);
            } else {
                wordDao.setRead(1, id, tableName);
            }
            wordDao.close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Unlike the base class's version, this one also puts the play, play-all and slow icons back
     * to their idle images.
     */
    private void stopPlayer() {
        if(player != null){
            player.reset();
            player.release();
            player.setOnCompletionListener(null);
            player = null;
            if(btnPlay != null){
                btnPlay.setImageResource(R.drawable.ic_play_footer);
            }
            if(btnPlayAll != null){
                btnPlayAll.setImageResource(R.drawable.ic_play_all);
            }
            if(btnVolume != null){
                btnVolume.setImageResource(R.drawable.ic_slow);
            }
        }
    }

    private void playSoundPool(int sound, float volume,SoundPool sp, int sampleId, int status){
        try {
            // The sample plays once at rate 0.7, which slows it down. Only sound and volume are
            // taken from the arguments.
            soundPool.play(sound, volume, volume, 1, 0, 0.7f);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void playNext(){
        try{
            // Wraps to the first row after the last one: with 5 rows, position 4 becomes 5 and
            // then 0.
            position = position + 1;
            if(position >= details.size()){
                position = 0;
            }
            int resId = resourceIdFor(details.get(position).audio);
            if(resId != 0){
                playRaw(resId, this);
            } else {
                // A row without a bundled clip is skipped by recursing to the next row.
                playNext();
            }

            if(detailAdapter != null){
                detailAdapter.setSelectedPosition(position);
                detailAdapter.notifyDataSetChanged();
                // Scrolls only when needed: back to the top after wrapping, or to the row when it
                // lies past the last visible one.
                if(position == 0){
                    listView.setSelection(0);
                } else if(listView.getLastVisiblePosition() < position + 1) {
                    listView.setSelection(position);
                }

            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void playAudio(String audio) {
        try{
            if (isWrongPackage()){
                finish();
            }

            // While rows exist, the audio argument is ignored and the clip comes from the selected
            // row. position is clamped first, e.g. 7 with 5 rows becomes 4.
            if(details != null && details.size() > 0){
                if(position >= details.size()){
                    position = details.size() - 1;
                }
                DetailDTO detail = details.get(position);
                audio = detail.audio;

            }
            if(!AppUtils.isNullOrEmpty(audio)){

                int resId =resourceIdFor(audio);
                if(resId != 0){
                    playRaw(resId, this);
                } else if(prefs.isNextVersion()) {
                    Toast.makeText(this, getString(R.string.label_notification_next_version),
                            Toast.LENGTH_SHORT).show();
                }
                if(detailAdapter != null){
                    detailAdapter.setSelectedPosition(position);
                    detailAdapter.notifyDataSetChanged();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.btnExample){
            if(details != null && details.size() > 0){
                // Joins every row id into one comma-separated list, e.g. ids 3, 7 and 9 give
                // "3,7,9". The size check guarantees a trailing comma exists to delete.
                StringBuilder builder = new StringBuilder();
                for (DetailDTO w: details) {
                    builder.append(w.id).append(",");
                }
                builder.deleteCharAt(builder.length() - 1);
                Intent intent = new Intent(this, ExampleActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("wordId", builder.toString());
                intent.putExtra("title", categoryName + " Examples");
                startActivity(intent);
            }
        } else if(id == R.id.btnPlay){
            mode = 2;
            if(player != null && player.isPlaying()) {
                stopPlayer();
            }
            releaseSoundPool();
            if(details != null && details.size() > 0){
                btnPlay.setImageResource(R.drawable.ic_pause_footer);
                if(position >= details.size()){
                    position = details.size() - 1;
                }
                DetailDTO detail = details.get(position);
                // With ready true, this plays the recorded file from app storage. A missing file
                // falls back to playAudio, which here plays the selected row's bundled clip.
                playOrStop(ready, detail.audio);
            }
        } else if(id == R.id.btnVoice){
            stopPlayer();
            releaseSoundPool();
            if(details != null && details.size() > 0){
                if(position >= details.size()){
                    position = details.size() - 1;
                }
                DetailDTO detail = details.get(position);
                Intent intent = new Intent(this, RecordActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Passes the row's text localized for the app's own language and for the user's
                // language list, plus its pinyin and audio name.
                intent.putExtra("korean", AppUtils.getLocalizedText(getString(R.string.lang), detail, true));
                intent.putExtra("korean1", detail.pinyin);
                intent.putExtra("english", AppUtils.getLocalizedText(prefs.getLanguageList(), detail, true));
                intent.putExtra("audio", detail.audio);
                startActivity(intent);
            }
        } else if(id == R.id.btnPlayAll){
            mode = 1;
            releaseSoundPool();
            // Works as a toggle: a tap while playing stops playback; otherwise playback starts at
            // the selected row and continues through onCompletion.
            if(player != null && player.isPlaying()){
                stopPlayer();
                btnPlayAll.setImageResource(R.drawable.ic_play_all);
            } else {
                if(details != null && details.size() > 0){
                    btnPlayAll.setImageResource(R.drawable.ic_pause_footer);
                    playAudio(null);
                }
            }
        } else if(id == R.id.btnVolume){
            mode = 2;
            if(player != null && player.isPlaying()) {
                stopPlayer();
            }
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                // configurePlayer reads the flag synchronously inside playRaw, so setting it
                // around this one call slows only this clip, to 0.7 speed.
                slowPlayback = true;
                playAudio(null);
                slowPlayback = false;
            } else {
                // Before Android M the player has no speed control, so the clip is loaded into a
                // SoundPool, which plays it at rate 0.7.
                releaseSoundPool();
                if(details != null && details.size() > 0){
                    if(position >= details.size()){
                        position = details.size() - 1;
                    }
                    DetailDTO detail = details.get(position);
                    String audio = detail.audio;
                    if(!AppUtils.isNullOrEmpty(audio)){

                        int resId =resourceIdFor(audio);
                        if(resId != 0){
                            loadSound(resId);
                        }
                    }

                }
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        try {
            // In play-all mode the finished player is released here without touching the icons,
            // and then playback chains to the next row.
            if(mode == 1){
                if(player != null){
                    player.reset();
                    player.release();
                    player.setOnCompletionListener(null);
                    player = null;
                }
                playNext();
            } else {
                // Single play ends by releasing the player and restoring the idle icons.
                stopPlayer();
            }
        } catch (Exception e){
            e.printStackTrace();
            stopPlayer();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts in single-play mode until play-all is tapped.
        mode = 2;
    }

    /**
     * Shows the loaded rows and selects the one with wordId (-1 selects none); null (a failed
     * load) keeps the rows shown.
     */
    protected void showRows(ArrayList<? extends BaseData> data, int wordId) {
        progressBar.setVisibility(View.GONE);
        if (data != null) {
            details.clear();
            // This is an unchecked cast, so callers must pass DetailDTO rows.
            details.addAll((Collection<? extends DetailDTO>) data);
            int index = AppUtils.indexOfId(details, wordId);
            if (index != -1) {
                position = index;
                detailAdapter.setSelectedPosition(index);
                listView.setSelection(index);
            }
            detailAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(details != null){
            details.clear();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(listView != null && listView.getAdapter() != null){
            listView.setAdapter(null);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        mode = 2;
        // Tapping the row that is already selected skips marking and reselection, except at
        // position 0, which always runs. Playback restarts either way.
        if(position == 0 || position != i) {
            position = i;
            DetailDTO detail = details.get(i);
            // Each row is written as read once. Later taps find isRead set to 1, so they neither
            // write nor count again.
            if(detail.isRead == 0){
                detail.isRead = 1;
                needToUpdate = needToUpdate + 1;
                // The table follows the adapter's mode: "example" rows or "korean" rows.
                String tableName = detailAdapter.isExampleMode() ? "example" : "korean";
                logRead(detail.id, tableName, false);
            }
            detailAdapter.setSelectedPosition(i);
            detailAdapter.notifyDataSetChanged();
        }

        if(player != null && player.isPlaying()){
            stopPlayer();
        }
        if(isWrongPackage()){
            finish();
        }
        playAudio(null);

    }

    @Override
    protected void onStop() {
        super.onStop();
        stopPlayer();
        releaseSoundPool();

        if(needToUpdate > 0) {
            try {
                // One percent update per visit: the list's subId is taken from the first row and
                // written with the accumulated count.
                int id = details.get(0).subId;

                String tableName = detailAdapter.isExampleMode() ? "example" : "korean";
                logRead(id, tableName, true);
                needToUpdate = 0;
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void loadSound(int resourceId){
        try {
            float volume;
            AudioManager audioManager = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
            if(audioManager != null){
                // The music stream's maximum volume index is used as the volume handed to
                // playback.
                volume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            } else {
                volume = 1.0f;
            }

            // API 21 and later use the builder with up to 25 streams; older versions use the
            // constructor with 10.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_GAME)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build();
                soundPool = new SoundPool.Builder()
                        .setMaxStreams(25)
                        .setAudioAttributes(audioAttributes)
                        .build();
            } else {
                soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
            }
            // Playback waits for the load to complete; the listener is set before the load starts,
            // so a fast load is not missed, and plays the sample id the callback reports.
            soundPool.setOnLoadCompleteListener((sp, id, status) -> playSoundPool(id, volume, sp, id, status));
            soundPool.load(this, resourceId, 1);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Called by AdManager when the interstitial it was asked to load failed; nothing waits on it here.
     */
    public void onInterstitialLoadFailed(){
    }

    protected void bindViews(){
        listView = findViewById(R.id.recycleView);
        // Must run after the layout holding these ids is set, since it looks the views up and
        // registers this activity as their click handler.
        listView.setOnItemClickListener(this);
        btnExample = findViewById(R.id.btnExample);
        btnPlay = findViewById(R.id.btnPlay);
        btnVoice = findViewById(R.id.btnVoice);
        btnPlayAll = findViewById(R.id.btnPlayAll);
        btnVolume = findViewById(R.id.btnVolume);
        emptyView = findViewById(R.id.tvEmpty);

        btnExample.setOnClickListener(this);
        btnPlay.setOnClickListener(this);
        btnVoice.setOnClickListener(this);
        btnPlayAll.setOnClickListener(this);
        btnVolume.setOnClickListener(this);
    }
}
