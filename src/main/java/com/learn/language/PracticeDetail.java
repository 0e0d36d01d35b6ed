/*
 * Runs a practice session of one exercise kind chosen by the "index" extra: 1 is listening choice,
 * 2 speaking, 3 reading and any other value writing. readIntentExtras starts a load through
 * AppUtils with this activity as the DataCallback, and onDataLoaded shuffles the items into
 * details, picks the first question and adds a matching PracticeBaseView under the id listening.
 * Answers from onAnswerChecked or either speech path all go through handleAnswer, which counts
 * them and shows feedback. Each Continue tap moves questionIndex on, wrapping to the start, until
 * ten answers were correct; then the statistic and daily goal count are saved and a dialog closes
 * the screen. details, questionIndex, prefs and the feedback views come from AnswerCheckActivity.
 */
package com.learn.language;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.view.ViewCompat;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.language.learnczech.R;
import com.learn.language.customview.ChoiceQuestionView;
import com.learn.language.customview.PracticeBaseView;
import com.learn.language.customview.ReadingPracticeView;
import com.learn.language.customview.SpeakingPracticeView;
import com.learn.language.customview.WritingPracticeView;
import com.learn.language.dto.BaseData;
import com.learn.language.dto.DetailDTO;

import app.database.WordDao;
import app.util.AppUtils;
import app.util.DataCallback;
import app.util.SpeechInput;
import app.util.SpeechResultListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Random;

/**
 * Practice session screen for listening, speaking, reading and writing exercises.
 */
public class PracticeDetail extends AnswerCheckActivity
        implements View.OnClickListener, DataCallback, PracticeBaseView.PracticeListener {

    // ─── Activity-specific state ──────────────────────────────────────────────

    private String correctAnswer;
    /**
     * The item now asked; loadNextQuestion sets it, and playAudio and the save step read it.
     */
    private DetailDTO currentItem;
    private TextView translationView;
    private TextView tvPinyin;
    private TextView chooseText;
    private TextView answerCheck;
    /**
     * Last recognized or partial speech text; loadNextQuestion resets it to null for each
     * question.
     */
    private String userAnswer;
    private LinearProgressIndicator progressIndicator;
    /**
     * Exercise kind from the "index" extra; it picks the question view, the menu item's visibility
     * and whether a SpeechInput is built.
     */
    private int mode;
    /**
     * Chooses the hold-to-talk SpeechInput when true, or the system recognizer activity when
     * false; the menu item toggles it.
     */
    private boolean tapEnabled;
    private String questionType;
    /**
     * Correct answers so far; it drives the progress indicator and ends the session once it
     * reaches 10 on a Continue tap.
     */
    private int correctCount = 0;
    private SpeechInput speechInput = null;
    private int mistakeCount = 0;
    /**
     * The "point" extra; saveResult stores it plus one.
     */
    private int pointValue = 0;
    /**
     * The "mistake" extra; saveResult stores it plus one only when the session had no mistakes,
     * otherwise -1.
     */
    private int savedMistakes = 0;
    /**
     * First id from the "ids" extra, or -1 when none was given, in which case the current item's
     * subId is saved instead.
     */
    private int currentId = -1;
    /**
     * Counts the one-word answers skipped in a row in reading mode, so the skip recursion stops
     * after one full pass over details.
     */
    private int skipped = 0;
    /**
     * Registered as a field initializer so it exists before the activity starts, since launchers
     * must be registered before the STARTED state.
     */
    ActivityResultLauncher<Intent> speechLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    this::onSpeechActivityResult);

    // ─── Lifecycle ────────────────────────────────────────────────────────────

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // The layout must be set before bindViews looks up views, and views must be bound
            // before readIntentExtras calls setupToolbar and begins loading; any exception is
            // printed and the screen stays open.
            super.onCreate(savedInstanceState);
            setContentView(R.layout.practice_detail);
            bindViews();
            readIntentExtras();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ─── Options menu ─────────────────────────────────────────────────────────

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.quiz, menu);
        // action_quiz3 is only shown in speaking mode
        menu.findItem(R.id.action_quiz3).setVisible(mode == 2);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The view gets the value from before the toggle, and the field is flipped afterwards for
        // the next mic press.
        if (item.getItemId() == R.id.action_quiz3) {
            SpeakingPracticeView view = findViewById(R.id.listening);
            view.setTextViewTap(tapEnabled);
            tapEnabled = !tapEnabled;
        }
        return super.onOptionsItemSelected(item);
    }

    // ─── Questions ────────────────────────────────────────────────────────────

    public void loadNextQuestion() {
        // questionIndex must already be within details, since callers wrap it to 0 before calling.
        currentItem = details.get(questionIndex);
        userAnswer = null;

        // The expected answer is the item's text in the app language; the translation row uses the
        // user's chosen list language.
        correctAnswer = AppUtils.getLocalizedText(getString(R.string.lang), currentItem, true);
        translationView.setText(AppUtils.getLocalizedText(prefs.getLanguageList(), currentItem, true));

        if (AppUtils.isNotBlank(prefs.isShowRomanization(), currentItem.pinyin)) {
            tvPinyin.setVisibility(View.VISIBLE);
            tvPinyin.setText(currentItem.pinyin);
        } else {
            tvPinyin.setVisibility(View.GONE);
        }

        // Suppress duplicate translation rows when both sides are the same language
        if (("english".equals(getResources().getString(R.string.lang))
                && "english".equals(prefs.getLanguageList()))
                || getString(R.string.lang).equals(prefs.getLanguageList())) {
            translationView.setVisibility(View.GONE);
            tvPinyin.setVisibility(View.GONE);
        }

        // Reading mode: the pinyin becomes the answer for these languages; single-word answers are skipped
        if (mode == 3) {
            // For these languages the native text moves into the romanization row so it stays
            // visible, while the romanization becomes what the user must type.
            if ("thailand".equals(getString(R.string.lang))
                    || "chinese".equals(getString(R.string.lang))
                    || "japan".equals(getString(R.string.lang))
                    || "cantonese".equals(getString(R.string.lang))) {
                tvPinyin.setText(correctAnswer);
                correctAnswer = currentItem.pinyin;
            }
            // Questions whose cleaned answer has one word or fewer are skipped, wrapping from the
            // last item back to index 0, and the next one is loaded recursively. After a whole
            // round of skips the question stays, so a list of one-word answers still shows one.
            if (AppUtils.cleanText(correctAnswer).split(" ").length <= 1 && skipped < details.size()) {
                skipped++;
                // With 4 items, index 3 wraps to 0 and index 1 becomes 2.
                questionIndex = (questionIndex >= details.size() - 1) ? 0 : ++questionIndex;
                loadNextQuestion();
            }
            // Reset in every frame after the recursion returns, so the next Continue starts a
            // fresh skip count.
            skipped = 0;
        }
    }

    public void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String ids = extras.getString("ids");
            int subId = extras.getInt("subId");
            // Missing int extras read as 0, so a missing "index" gives writing mode.
            mode = extras.getInt("index");
            pointValue = extras.getInt("point");
            savedMistakes = extras.getInt("mistake");
            String favId = extras.getString("favId");
            categoryName = extras.getString("cateName");
            setupToolbar(categoryName);
            System.out.println("ids " + ids);
            System.out.println("favId " + favId);
            // Reading mode uses its own task code and passes either the ids list or the subId as
            // text; only whether favId is present matters for the other modes.
            if (mode == 3) {
                if (ids == null) {
                    AppUtils.runTaskWithText(this, 11, String.valueOf(subId));
                } else {
                    AppUtils.runTaskWithText(this, 11, ids);
                    // For "12, 7" this takes 12 as the id to save results under.
                    currentId = Integer.parseInt(ids.split(",")[0].trim());
                }
            } else if (ids == null) {
                if (favId != null) {
                    AppUtils.runTaskWithText(this, 4, "");
                } else {
                    AppUtils.runTask(this, 6, subId);
                }
            } else {
                AppUtils.runTaskWithText(this, 7, ids);
                currentId = Integer.parseInt(ids.split(",")[0].trim());
            }
        }
        // speechInput stays null when not speaking or when no recognizer is available, which is
        // why every use checks for null.
        if (mode == 2 && SpeechRecognizer.isRecognitionAvailable(this)) {
            speechInput = new SpeechInput(this, new SpeechResultListener() {
                @Override
                public void onResults(ArrayList<String> results) {
                    // Empty or null results are ignored and nothing is graded; partial results
                    // below only store text.
                    if (results != null && results.size() > 0) {
                        userAnswer = results.get(0);
                        boolean isCorrect = AppUtils.isSimilar(correctAnswer, userAnswer);
                        answerCheck.setText(String.format(getString(R.string.label_your_answer), userAnswer));
                        answerCheck.setVisibility(View.VISIBLE);
                        handleAnswer(isCorrect);
                    }
                }

                @Override
                public void onPartialResults(String text) {
                    userAnswer = text;
                }
            });
        }
    }

    /**
     * Only the first, best candidate is graded, as in the in-app recognizer path, since a
     * recognizer may return more than the one asked for.
     */
    private void onSpeechResults(ArrayList<String> results) {
        // A null list grades nothing, while an empty list is graded as an empty answer.
        if (results != null) {
            userAnswer = results.isEmpty() ? "" : results.get(0).trim();
            boolean isCorrect = AppUtils.isSimilar(correctAnswer, userAnswer);
            answerCheck.setText(String.format(getString(R.string.label_your_answer), userAnswer));
            answerCheck.setVisibility(View.VISIBLE);
            handleAnswer(isCorrect);
        }
    }

    private void handleAnswer(boolean isCorrect) {
        // A wrong answer only adds a mistake; the progress indicator moves only on correct answers
        // and shows the correct count, e.g. 3 after three right answers.
        if (!isCorrect) {
            mistakeCount++;
        } else if (correctCount <= 10) {
            correctCount++;
            progressIndicator.setProgress(correctCount);
        }
        showFeedback(isCorrect, correctAnswer);
    }

    protected void showFeedback(boolean isCorrect, String answer) {
        // The correct answer is always shown in the hint, whatever the result, before the shared
        // result view is revealed.
        hintText.setText(String.format(getString(R.string.label_correct_answer), answer));
        showResult(isCorrect);
        continueButton.setText(getString(R.string.label_text_continue));
    }

    // ─── Data loading ─────────────────────────────────────────────────────────

    @Override
    public void onDataLoaded(ArrayList<? extends BaseData> data) {
        if (data != null && data.size() > 0) {
            // Seeding with nanoTime gives a different question order each session.
            Collections.shuffle(data, new Random(System.nanoTime()));
            details.addAll((Collection<? extends DetailDTO>) data);
            // The first question is loaded before the view is built, because the views below take
            // correctAnswer in setData.
            loadNextQuestion();

            PracticeBaseView questionView;
            if (mode == 1) {
                questionType = "listening";
                chooseText.setText(getString(R.string.label_text_choose_answer));
                questionView = new ChoiceQuestionView(this);
                ((ChoiceQuestionView) questionView).setData(details, correctAnswer);
            } else if (mode == 2) {
                questionType = "speaking";
                chooseText.setText(getString(R.string.label_text_speak_sentence));
                questionView = new SpeakingPracticeView(this);
                ((SpeakingPracticeView) questionView).setupTouchListener();
            } else if (mode == 3) {
                questionType = "reading";
                chooseText.setText(getString(R.string.label_text_translate_sentence));
                questionView = new ReadingPracticeView(this);
                ((ReadingPracticeView) questionView).setData(details, correctAnswer);
            } else {
                questionType = "writing";
                chooseText.setText(getString(R.string.label_text_translate_sentence));
                questionView = new WritingPracticeView(this);
                ((WritingPracticeView) questionView).setData(correctAnswer);
            }
            // The fixed id lets onClick, the menu and addQuestionView's constraints find this view
            // again.
            questionView.setId(R.id.listening);
            addQuestionView(questionView);
        } else {
            // Null or empty data shows a dialog that finishes the activity; the loading bar is
            // hidden in both cases.
            showNoDataDialog();
        }
        progressBar.setVisibility(View.GONE);
    }

    // ─── Clicks and listener callbacks ────────────────────────────────────────

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tvContinue) {
            setFeedbackVisible(false);
            if (correctCount < 10) {
                // With 5 items, index 4 wraps to 0 and index 2 becomes 3.
                questionIndex = (questionIndex < details.size() - 1) ? ++questionIndex : 0;
                loadNextQuestion();
                // The view is refreshed with the new correctAnswer and clicks are turned back on;
                // the speaking view needs no reset.
                View questionView = findViewById(R.id.listening);
                if (mode == 1) {
                    ((ChoiceQuestionView) questionView).setData(details, correctAnswer);
                    ((ChoiceQuestionView) questionView).setEnableClick(true);
                } else if (mode == 2) {
                    // nothing to reset for speaking view
                } else if (mode == 3) {
                    ((ReadingPracticeView) questionView).setData(details, correctAnswer);
                    ((ReadingPracticeView) questionView).setEnableClick(true);
                } else {
                    ((WritingPracticeView) questionView).setData(correctAnswer);
                    ((WritingPracticeView) questionView).setEnableClick(true);
                }
            } else {
                // Saving uses the id from the extras when one was given, else the subId of the
                // last item shown.
                saveResult(currentId == -1 ? currentItem.subId : currentId);
                updateStudyCount();
                showCompletionDialog();
            }
        } else if (id == R.id.btnPlay) {
            playAudio();
        }
    }

    @Override
    public void onAnswerChecked(boolean isCorrect) {
        handleAnswer(isCorrect);
    }

    @Override
    public void onMicPressed() {
        // From API 23 each press asks for the microphone permission and the start happens in
        // onRequestPermissionsResult; older versions start at once, by tapEnabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 100);
        } else if (tapEnabled) {
            if (speechInput != null) {
                speechInput.start();
            }
        } else {
            startSpeechRecognition();
        }
    }

    @Override
    public void onMicReleased() {
        if (speechInput != null) {
            speechInput.stop();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {
            // Denial or an empty result array shows the permission dialog.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (tapEnabled) {
                    if (speechInput != null) {
                        speechInput.start();
                    }
                } else {
                    startSpeechRecognition();
                }
            } else {
                showPermissionDialog(false);
            }
        }
    }

    // ─── Speech and audio ─────────────────────────────────────────────────────

    private void startSpeechRecognition() {
        // The prompt uses the app-language text, so in reading mode it can differ from the
        // romanized correctAnswer.
        String prompt = AppUtils.getLocalizedText(getString(R.string.lang), currentItem, true);
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // Free-form speech, recognized as Czech.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // Offline recognition is asked for only when no network is available and the extra exists,
        // from API 23.
        if (!AppUtils.isNetworkAvailable(this) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            intent.putExtra(RecognizerIntent.EXTRA_PREFER_OFFLINE, true);
        }
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "cs-CZ");
        // Only one candidate is requested, and onSpeechResults grades the first anyway.
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                String.format(getString(R.string.speech_prompt), prompt));
        try {
            speechLauncher.launch(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), getString(R.string.speech_not_supported), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    private void onSpeechActivityResult(ActivityResult result) {
        // Cancelled results, or results with no data, grade nothing and leave the question open.
        if (result.getResultCode() == RESULT_OK) {
            Intent data = result.getData();
            if (data != null) {
                onSpeechResults(data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS));
            }
        }
    }

    public void playAudio() {
        int resId = resourceIdFor(currentItem.audio);
        // A resource id of 0 means no audio was found, so nothing plays.
        if (resId != 0) {
            playRaw(resId, this);
        }
    }

    // ─── View scaffolding ─────────────────────────────────────────────────────

    public void bindViews() {
        findAdLayout();
        progressBar = findViewById(R.id.progressBar);
        chooseText = findViewById(R.id.tvChoose);
        translationView = findViewById(R.id.tvEnglish);
        tvPinyin = findViewById(R.id.tvPinyin);
        ImageView btnPlay = findViewById(R.id.btnPlay);
        btnPlay.setOnClickListener(this);

        // The feedback views from the base class must be bound before they are hidden and before
        // the continue button gets this listener.
        bindFeedbackViews();
        answerCheck = findViewById(R.id.tvEnglishTest);
        setFeedbackVisible(false);
        continueButton.setOnClickListener(this);
        progressIndicator = findViewById(R.id.progressBar2);
    }

    protected void addQuestionView(PracticeBaseView questionView) {
        ConstraintLayout root = findViewById(R.id.relativeLayout);
        // A height of MATCH_CONSTRAINT lets the constraints below set the height.
        questionView.setLayoutParams(new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT));
        // The view is added before the ConstraintSet is cloned so the clone includes it and its
        // constraints can be applied.
        root.addView(questionView);
        ConstraintSet constraints = new ConstraintSet();
        constraints.clone(root);
        // The view's bottom sits 8 above the ad area and its top 12 below the progress indicator.
        constraints.connect(R.id.listening, ConstraintSet.BOTTOM, R.id.includeAds, ConstraintSet.TOP, 8);
        constraints.connect(R.id.listening, ConstraintSet.TOP, R.id.progressBar2, ConstraintSet.BOTTOM, 12);
        constraints.applyTo(root);
        // A negative translation Z draws the question view beneath sibling views at the default
        // elevation.
        ViewCompat.setTranslationZ(questionView, -2.0F);
    }

    // ─── Dialogs ──────────────────────────────────────────────────────────────

    protected void showCompletionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        builder.setTitle("Congratulations!!!");
        builder.setIcon(AppUtils.getDrawable(this, R.drawable.ic_launcher));
        // The plural form is used only above one, so 0 gives "0 mistake!" and 2 gives "2
        // mistakes!".
        builder.setMessage("You have completed the quiz with " + mistakeCount
                + (mistakeCount > 1 ? " mistakes!" : " mistake!"));
        // The dialog can't be dismissed without Done, which finishes the activity.
        builder.setCancelable(false);
        builder.setPositiveButton("Done", (dialog, which) -> finish());
        builder.create().show();
    }

    protected void showNoDataDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("No data, please try another part!");
        builder.setCancelable(false);
        builder.setPositiveButton("Ok", (dialog, which) -> finish());
        builder.create().show();
    }

    // ─── Save helpers ─────────────────────────────────────────────────────────

    /** Persists the session statistic for the given sub-category. */
    private void saveResult(int subId) {
        WordDao dao = new WordDao(this);
        try {
            dao.ensureDatabase();
            dao.openDatabase();
            // The mistake argument is savedMistakes plus one for a session without mistakes, e.g.
            // 2 becomes 3, and -1 otherwise.
            dao.updateStatistic(questionType, pointValue + 1, subId, mistakeCount == 0 ? savedMistakes + 1 : -1);
            dao.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing again in finally also covers the case where an earlier step threw before
                // the close inside try.
                dao.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** Increments today's study count and records when the daily goal is reached. */
    private void updateStudyCount() {
        String key = AppUtils.getTodayKey();
        prefs.setGoalCount(key, prefs.getGoalCount(key) + 1);
        // The goal is marked complete only when the count equals the parsed target exactly, e.g. a
        // target of "3" when the count goes from 2 to 3; later sessions that day go past it and
        // don't mark it again.
        if (prefs.getGoalCount(key) == Integer.parseInt(prefs.getGoalTarget())) {
            prefs.setGoalComplete(AppUtils.getRecentDates(this, false));
        }
    }
}
