/*
 * Runs a vocabulary quiz in which each loaded item is asked three times in a row: as a four-way
 * multiple choice, then by tapping shuffled letter tiles, then by speaking. Intent extras pick
 * which AppUtils load runs, and the results arrive in onDataLoaded, which fills the inherited
 * details list and shows the first question. updateQuestionMode picks the mode from questionIndex
 * % 3. Each input path writes userAnswer and enables the check button, and checkAnswer compares it
 * with expectedAnswer and updates score. Skip and continue advance questionIndex until a finish
 * dialog offers a restart or an exit.
 */
package com.learn.language;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;

import app.adapter.WordAdapter;

import app.util.AppUtils;
import app.util.DataCallback;
import app.util.SpeechInput;
import app.util.SpeechResultListener;

import com.language.learnczech.R;
import com.learn.language.customview.StaggeredTextGridView;
import com.learn.language.dto.BaseData;
import com.learn.language.dto.DetailDTO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Shares the inherited questionIndex, details, prefs and feedback views with its base class, and
 * every handler here finds the current item through questionIndex.
 */
public class QuizActivity1 extends AnswerCheckActivity implements DataCallback, WordAdapter.OnWordClickListener, View.OnClickListener {
    /**
     * Set on ACTION_DOWN and cleared only in stopListening, so repeated down events while the
     * microphone is held start recognition just once.
     */
    protected boolean isListening = false;
    private TextView chooseView;
    private TextView englishView;
    private TextView pinyinView;
    private TextView scoreView;
    private TextView highView;
    private TextView plusView;
    private TextView skipView;
    private TextView titleView;
    private TextView answerView1;
    private TextView answerView2;
    private TextView answerView3;
    private TextView answerView4;
    private TextView englishTestView;

    /**
     * currentItem is details[questionIndex] and is set by showQuestion. expectedAnswer is its text
     * in the app's language with periods removed and trimmed. userAnswer is whatever input path
     * wrote last, and it is reset to null for each question.
     */
    private DetailDTO currentItem;
    private String expectedAnswer;
    private String userAnswer;
    private boolean isCorrect;

    private ImageView microImage;
    private TextView tapHint;

    /**
     * Gains 5 per correct check and loses 3 per wrong one, never going below 0 that way. It also
     * loses 1 per revealed letter with no floor, so hints can push it negative.
     */
    private int score = 0;
    /**
     * Value shown in plusView after a check. It stays -3 even when the floor cut less: with score
     * 2, a wrong answer gives score 0 but still shows -3.
     */
    private int lastDelta = 0;
    /**
     * True only in mode 2 (questionIndex % 3 == 2). checkAnswer uses it for fuzzy matching, skip
     * uses it to stop listening, and it decides whether the microphone-mode menu item is visible.
     */
    private boolean speakingMode;
    /**
     * False by default, which uses the system recognizer activity through speechLauncher. True
     * uses the in-app SpeechInput helper. The quiz3 menu item flips it.
     */
    private boolean voiceMode;

    /**
     * Stays null when the device reports no speech recognition, so every use checks for null
     * first.
     */
    private SpeechInput speechHelper = null;
    private TextView deleteView;
    private TextView suggestView;
    private TextView answerInput;
    /**
     * typedText and selectedIndices change together: each tile tap appends one character and its
     * tile position, and each delete removes the last of both, so the last index always belongs to
     * the last typed character.
     */
    private StringBuilder typedText;
    private StaggeredTextGridView letterGrid;
    private WordAdapter letterAdapter;
    private List<String> letters;
    private List<Integer> selectedIndices;
    private Menu optionsMenu;

    /**
     * Registered as a field initializer, so registration happens while the activity is
     * constructed, before it starts, as the Activity Result API requires.
     */
    ActivityResultLauncher<Intent> speechLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    this::onSpeechResult);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up views. initViews must run before
        // readIntentExtras, which attaches listeners to the check, skip and continue views.
        setContentView(R.layout.quiz_activity1);
        initViews();
        readIntentExtras();
    }

    public void initViews() {
        setupToolbar("Quiz");
        findAdLayout();
        progressBar = findViewById(R.id.progressBar);
        chooseView = findViewById(R.id.tvChoose);
        englishView = findViewById(R.id.tvEnglish);
        pinyinView = findViewById(R.id.tvPinyin);
        scoreView = findViewById(R.id.tvScore);
        highView = findViewById(R.id.tvHigh);
        plusView = findViewById(R.id.tvPlus);
        titleView = findViewById(R.id.tvTitle);
        ImageView playButton = findViewById(R.id.btnPlay);
        playButton.setOnClickListener(this);

        // These views are bound before the set*Visible calls below, which touch all of them. Here
        // updateMenuItem finds optionsMenu still null, so it does nothing.
        bindAnswerButtons();
        initMicrophone();
        bindInputViews();

        bindFeedbackViews();
        // Check stays disabled until some input path records an answer.
        setCheckEnabled(false);

        skipView = findViewById(R.id.tvSkip);

        setFeedbackVisible(false);
        setChoiceVisible(false);
        setSpeakVisible(false);
        setTypeVisible(false);

        englishTestView = findViewById(R.id.tvEnglishTest);
    }

    public void readIntentExtras() {
        checkButton.setOnClickListener(this);
        skipView.setOnClickListener(this);
        continueButton.setOnClickListener(this);
        Bundle extras = getIntent().getExtras();
        // Exactly one load runs per launch. ids win over favId, and only when both are absent does
        // subId pick the load; Bundle.getInt gives 0 when it is missing. Results come back through
        // onDataLoaded because this activity is passed as the DataCallback. Without extras nothing
        // loads and the title and high score stay unset.
        if (extras != null) {
            String ids = extras.getString("ids");
            int subId = extras.getInt("subId");
            String favId = extras.getString("favId");
            if (ids != null) {
                AppUtils.runTaskWithText(this, 7, ids);
            } else if (favId != null) {
                AppUtils.runTaskWithText(this, 4, "");
            } else {
                AppUtils.runTask(this, 6, subId);
            }
            categoryName = extras.getString("cateName");
            setTitle("Quiz " + categoryName);
            // The key joins a fixed prefix with the category name, so each category keeps its own
            // best score. showFinishDialog reads and writes the same key.
            highView.setText(String.valueOf(prefs.getHighScore("QuizActivity" + categoryName)));
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initMicrophone() {
        tapHint = findViewById(R.id.tvTap);

        microImage = findViewById(R.id.imgMicro);
        microImage.setOnClickListener(this);
        // Press starts the frame animation and recognition, and release stops both. Returning true
        // consumes every touch event on the image.
        microImage.setOnTouchListener((v, event) -> {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    if (!isListening) {
                        // The cast requires the microphone background to be an AnimationDrawable.
                        AnimationDrawable frameAnimation = (AnimationDrawable) microImage.getBackground();
                        frameAnimation.start();
                        isListening = true;
                        startListening();
                    }
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    stopListening();
                    break;
                }
            }
            return true;
        });

        if (SpeechRecognizer.isRecognitionAvailable(this)) {
            // Both callbacks overwrite userAnswer and enable checking, so a partial result can
            // already be checked. A final result that is null or empty keeps the earlier
            // userAnswer.
            speechHelper = new SpeechInput(this, new SpeechResultListener() {
                @Override
                public void onResults(ArrayList<String> results) {
                    if (results != null && results.size() > 0) {
                        userAnswer = results.get(0);
                    }
                    isCorrect = true;
                    setCheckEnabled(true);
                }

                @Override
                public void onPartialResults(String text) {
                    userAnswer = text;
                    isCorrect = true;
                    setCheckEnabled(true);
                }
            });
        }
    }

    private void bindInputViews() {
        deleteView = findViewById(R.id.tvDel);
        suggestView = findViewById(R.id.tvSug);
        answerInput = findViewById(R.id.editAnswer);
        // TYPE_NULL keeps the soft keyboard away, so the field changes only through tile taps,
        // delete and hints.
        answerInput.setInputType(InputType.TYPE_NULL);
        letterGrid = findViewById(R.id.staggeredTextView);
        deleteView.setOnClickListener(this);
        suggestView.setOnClickListener(this);
    }

    private void startListening() {
        // On Android 6.0 and above, each press first asks for RECORD_AUDIO and returns.
        // Recognition then starts from onRequestPermissionsResult once permission is granted. Only
        // older versions start recognition here directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // request code 100 is handled in onRequestPermissionsResult
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 100);
            return;
        }
        if (voiceMode) {
            if (speechHelper != null) {
                speechHelper.start();
            }
        } else {
            startSpeechIntent();
        }
    }

    private void stopListening() {
        // Rewinds the animation to its first frame so the icon looks idle again. It clears
        // isListening so the next press can start. The helper is stopped whenever it exists,
        // whichever mode started listening.
        AnimationDrawable frameAnimation = (AnimationDrawable) microImage.getBackground();
        frameAnimation.stop();
        frameAnimation.selectDrawable(0);
        isListening = false;
        if (speechHelper != null) {
            speechHelper.stop();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Uses the same mode branch as startListening once permission is granted. A denial, or an
        // empty result array from a cancelled request, shows the permission dialog.
        if (requestCode == 100) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (voiceMode) {
                    if (speechHelper != null) {
                        speechHelper.start();
                    }
                } else {
                    startSpeechIntent();
                }
            } else {
                showPermissionDialog(false);
            }
        }
    }

    private void onSpeechResult(ActivityResult result) {
        // Only RESULT_OK is handled, so a cancelled recognition leaves userAnswer and the check
        // button as they were.
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            if (data != null) {
                ArrayList<String> textList = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                setRecognizedText(textList);
            }
            isCorrect = true;
            setCheckEnabled(true);
        }
    }

    private void restartQuiz(DialogInterface dialog, int which) {
        // Starts over from the first item in choice mode. details keeps its order and is not
        // reloaded or reshuffled, and the stored high score is untouched.
        questionIndex = 0;
        score = 0;
        lastDelta = 0;
        scoreView.setText("0");
        plusView.setText("0");
        updateQuestionMode();
        titleView.setText(AppUtils.joinWithSlash(questionIndex + 1, details.size()));
    }

    private void exitQuiz(DialogInterface dialog, int which) {
        finish();
    }

    private void startSpeechIntent() {
        // The prompt shows the text to be spoken, in the app's language.
        String localized = AppUtils.getLocalizedText(getString(R.string.lang), currentItem, true);
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // Offline recognition is preferred only when no network is available, and only on Android
        // 6.0 and above.
        if (!AppUtils.isNetworkAvailable(this) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            intent.putExtra(RecognizerIntent.EXTRA_PREFER_OFFLINE, true);
        }
        // Recognition language is fixed to Czech, and only one result is asked for.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "cs-CZ");
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                String.format(getString(R.string.speech_prompt), localized));
        try {
            speechLauncher.launch(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.speech_not_supported),
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void setRecognizedText(ArrayList<String> result) {
        // Only the first, best alternative is the answer, since a recognizer may return more than
        // the one asked for.
        if (result != null) {
            userAnswer = result.isEmpty() ? "" : result.get(0);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Dispatches on view id for every view registered with this listener.
        if (id == R.id.tvCheck) {
            checkAnswer();
        } else if (id == R.id.tvSkip && !details.isEmpty()) {
            questionIndex++;

            if (speakingMode) {
                stopListening();
            }

            // At the end, skip wraps questionIndex to 0 before the dialog. The continue path
            // leaves it at details.size(), but restartQuiz sets 0 in both cases, and Cancel
            // finishes the activity.
            if (questionIndex == details.size()) {
                questionIndex = 0;
                showFinishDialog(this);
            } else {
                updateQuestionMode();
                titleView.setText(AppUtils.joinWithSlash(questionIndex + 1, details.size()));
            }
            setFeedbackVisible(false);
            setCheckEnabled(false);
            englishTestView.setVisibility(View.GONE);
        } else if (id == R.id.tvContinue) {
            // A wrong answer keeps the same question and clears the highlighted button, so the
            // user can try again. Only a correct answer advances.
            if (!isCorrect) {
                resetAnswerBackgrounds();
            } else {
                questionIndex++;

                if (questionIndex == details.size()) {
                    showFinishDialog(this);
                } else {
                    updateQuestionMode();
                    titleView.setText(AppUtils.joinWithSlash(questionIndex + 1, details.size()));
                }
            }
            setFeedbackVisible(false);
            setCheckEnabled(false);
            englishTestView.setVisibility(View.GONE);
        } else if (id == R.id.imgMicro) {
            startListening();
        } else if (id == R.id.btnAns1) {
            selectAnswer(answerView1);
        } else if (id == R.id.btnAns2) {
            selectAnswer(answerView2);
        } else if (id == R.id.btnAns3) {
            selectAnswer(answerView3);
        } else if (id == R.id.btnAns4) {
            selectAnswer(answerView4);
        } else if (id == R.id.btnPlay) {
            playAudio();
        } else if (id == R.id.tvDel) {
            // Example: tiles e,p,s. The user taps p (tile 1), then e (tile 0), giving typedText
            // "pe" and selectedIndices [1,0]. Delete removes "e" and index 0, hands that letter
            // and tile view back to the adapter through selectWord, and the field shows "p".
            if (typedText.length() >= 1) {
                String deleteLetter = String.valueOf(typedText.charAt(typedText.length() - 1));
                int deleteIndex = selectedIndices.get(selectedIndices.size() - 1);
                TextView selectedView = letterGrid.getItemView(deleteIndex);
                typedText.deleteCharAt(typedText.length() - 1);
                selectedIndices.remove(selectedIndices.size() - 1);

                if (!AppUtils.isNullOrEmpty(deleteLetter)) {
                    letterAdapter.selectWord(deleteLetter, deleteIndex, selectedView);
                }

                userAnswer = typedText.toString();
                answerInput.setText(userAnswer);
            }

        } else if (id == R.id.tvSug) {
            // Example with expectedAnswer "pes": empty input reveals p; input "pe" leaves "s" and
            // reveals s; input "pes" does nothing; input "px" is no prefix, so the field shakes
            // with no letter and no penalty.
            String currentInput = answerInput.getText().toString();
            String remainingWord = expectedAnswer;

            if (!AppUtils.isNullOrEmpty(currentInput)) {
                // The hint reveals only the next missing letter when the typed text is a prefix of
                // the answer; remainingWord is the rest of the answer after that prefix.
                if (expectedAnswer.startsWith(currentInput)) {
                    remainingWord = expectedAnswer.substring(currentInput.length());
                    if (AppUtils.isNullOrEmpty(remainingWord)) {
                        return;
                    }
                } else {
                    AppUtils.animateView(answerInput, 22.0F);
                    return;
                }
            }
            revealLetter(remainingWord);
        }
    }

    private void revealLetter(String remainingWord) {
        // Takes the first tile holding that letter that is not yet used, so repeated letters are
        // revealed in tile order. Each reveal costs one point.
        String letter = String.valueOf(remainingWord.charAt(0));
        int letterIndex = findLetterIndex(letter);
        TextView selectedView = letterGrid.getItemView(letterIndex);
        letterAdapter.selectWordAnimated(letter, letterIndex, selectedView, true);
        decrementScore();
    }

    /**
     * Unlike the wrong-answer penalty this has no floor. plusView is set to "1" but no animation
     * is started here.
     */
    private void decrementScore() {
        score--;
        scoreView.setText(String.valueOf(score));
        plusView.setText("1");
    }

    /**
     * Choice and letter answers need exact equality, including case and accents. Spoken answers
     * are judged instead by AppUtils.isSimilar against AppUtils.cleanText of the expected answer.
     * In that case hintText shows the expected text and englishTestView shows what was heard.
     */
    private void checkAnswer() {
        try {
            // A null userAnswer, meaning nothing entered yet, makes equals return false.
            isCorrect = expectedAnswer.equals(userAnswer);
            String message = String.format(getString(R.string.label_your_answer),
                    AppUtils.isNullOrEmpty(userAnswer) ? "" : userAnswer);

            hintText.setText(message);

            if (speakingMode) {
                stopListening();
                isCorrect = AppUtils.isSimilar(AppUtils.cleanText(expectedAnswer), userAnswer);
                hintText.setText(expectedAnswer);
                englishTestView.setText(message);
                englishTestView.setVisibility(View.VISIBLE);
            }

            if (isCorrect) {
                // A correct answer also plays the item's audio, but only when a raw resource id
                // was found, that is, a nonzero id.
                int correctId = resourceIdFor(currentItem.audio);
                if (correctId != 0) {
                    playRaw(correctId, this);
                }
                lastDelta = 5;
                score = score + lastDelta;
                showResult(true);
            } else {
                lastDelta = -3;
                // Example: score 7 becomes 4 on a wrong answer, and score 2 becomes 0.
                score = score >= 3 ? score - 3 : 0;
                showResult(false);
            }
            scoreView.setText(String.valueOf(score));
            plusView.setText(String.valueOf(lastDelta));

            // Moves plusView up by scoreView's y position minus its height over 500 ms. The
            // listener makes plusView visible only while the animation runs.
            TranslateAnimation anim = new TranslateAnimation(0, 0, 0, -scoreView.getY() + scoreView.getHeight());
            anim.setDuration(500);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    plusView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    plusView.setVisibility(View.GONE);
                }
            });
            plusView.startAnimation(anim);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDataLoaded(ArrayList<? extends BaseData> data) {
        if (data != null && data.size() > 0) {
            // Shuffling happens before the items are copied, so the three copies stay next to each
            // other at indices 3k, 3k+1 and 3k+2, which give modes 0, 1 and 2 in order. With 2
            // items there are 6 questions, and the title counts up to 6.
            Collections.shuffle(data, new Random(System.nanoTime()));
            // each item is added three times, once for every question mode
            for (DetailDTO d : (ArrayList<DetailDTO>) data) {
                details.add(d);
                details.add(d);
                details.add(d);
            }
            updateQuestionMode();
            titleView.setText(AppUtils.joinWithSlash(questionIndex + 1, details.size()));
        }
        // Hidden even when the load returned null or nothing.
        progressBar.setVisibility(View.GONE);
    }

    public void resetAnswerBackgrounds() {
        answerView1.setBackgroundResource(R.drawable.bg_phrase_answer);
        answerView2.setBackgroundResource(R.drawable.bg_phrase_answer);
        answerView3.setBackgroundResource(R.drawable.bg_phrase_answer);
        answerView4.setBackgroundResource(R.drawable.bg_phrase_answer);
    }

    public void showQuestion(String tipText) {
        // Must run before setupChoices or setupLetterInput, which read currentItem and
        // expectedAnswer.
        currentItem = details.get(questionIndex);
        userAnswer = null;
        // Every period is removed, not just a trailing one: "Ano." becomes "Ano".
        expectedAnswer = AppUtils.getLocalizedText(getString(R.string.lang), currentItem, true).replaceAll("[.]", "").trim();
        chooseView.setText(tipText);
        englishView.setText(AppUtils.getLocalizedText(prefs.getLanguageList(), currentItem, true));

        if (AppUtils.isNotBlank(prefs.isShowRomanization(), currentItem.pinyin)) {
            pinyinView.setVisibility(View.VISIBLE);
            pinyinView.setText(currentItem.pinyin);
        } else {
            pinyinView.setVisibility(View.GONE);
        }

        String appLanguage = getResources().getString(R.string.lang);
        // Hides the translation and romanization when the chosen display language equals the app's
        // language, or when both are "english".
        if (("english".equals(appLanguage) && "english".equals(prefs.getLanguageList()))
                || getString(R.string.lang).equals(prefs.getLanguageList())) {
            englishView.setVisibility(View.GONE);
            pinyinView.setVisibility(View.GONE);
        }
    }

    public void setupChoices() {
        // Distractors are other items' texts, cleaned the same way as expectedAnswer, so an option
        // is dropped only when its text is identical.
        clearAnswerButtons();
        List<String> answerList = new ArrayList<>();
        answerList.add(expectedAnswer);

        List<Integer> usedPairs = new ArrayList<>();
        Random random = new Random();
        // This loop ends once three distinct options that differ from the expected answer have
        // been found, or once every index is in usedPairs, when details holds fewer than three
        // other distinct texts. Because items are tripled, many indices lead to the same text and
        // are skipped by the contains checks.
        while (answerList.size() < 4 && usedPairs.size() < details.size()) {
            int index = random.nextInt(details.size());
            if (!usedPairs.contains(index)) {
                usedPairs.add(index);
                DetailDTO pair = details.get(index);
                String option = AppUtils.getLocalizedText(getString(R.string.lang), pair, true)
                        .replaceAll("[.]", "").trim();

                if (!option.equals(expectedAnswer) && !answerList.contains(option)) {
                    answerList.add(option);
                }
            }
        }

        // Each call takes a random entry out of answerList and removes it, so the four buttons get
        // the options in random order and the list is empty afterwards. With fewer than four
        // options the last buttons stay empty.
        setRandomChoice(answerView1, answerList);
        setRandomChoice(answerView2, answerList);
        setRandomChoice(answerView3, answerList);
        setRandomChoice(answerView4, answerList);
    }

    private void setRandomChoice(TextView view, List<String> answerList) {
        // nextInt needs a positive bound, so an empty answerList leaves the button empty.
        if (answerList.isEmpty()) {
            return;
        }
        Random r = new Random();
        int index = r.nextInt(answerList.size());
        String choice = answerList.get(index);
        view.setText(choice);
        answerList.remove(index);
    }

    private void clearAnswerButtons() {
        answerView1.setText("");
        answerView2.setText("");
        answerView3.setText("");
        answerView4.setText("");
        resetAnswerBackgrounds();
    }

    private void selectAnswer(TextView v) {
        resetAnswerBackgrounds();
        v.setBackgroundResource(R.drawable.bg_phrase_answer_true);
        // The trimmed button text is exactly what setupChoices put there, so picking the right
        // button matches expectedAnswer.
        userAnswer = v.getText().toString().trim();
        setCheckEnabled(true);
    }

    public void setupLetterInput() {
        // Builds one tile per character of expectedAnswer, including spaces and repeated letters,
        // then shuffles them. The tiles therefore hold exactly the answer's characters. The
        // adapter and its listener are created once and later refilled with setWords.
        typedText = new StringBuilder();
        answerInput.setText(null);
        String translation = AppUtils.getLocalizedText(prefs.getLanguageList(), currentItem, true);

        if (selectedIndices == null) {
            selectedIndices = new ArrayList<>();
        } else {
            selectedIndices.clear();
        }

        if (letters == null) {
            letters = new ArrayList<>();
        } else {
            letters.clear();
        }

        for (int i = 0; i < expectedAnswer.length(); i++) {
            letters.add(String.valueOf(expectedAnswer.charAt(i)));
        }

        Collections.shuffle(letters, new Random(System.nanoTime()));

        if (letterAdapter == null) {
            letterAdapter = new WordAdapter(this, letters);
            letterAdapter.setListener(this);
        } else {
            letterAdapter.setWords(letters);
        }

        letterGrid.clearViews();
        letterGrid.resetLayout();
        letterGrid.setAdapter(letterAdapter);
        answerInput.setHint("How to say " + translation);

        // Drops the translation from the hint when the display language equals the app's language.
        if (getResources().getString(R.string.lang).equals(prefs.getLanguageList())) {
            answerInput.setHint("How to say");
        }
    }

    /**
     * Returns -1 when the letter is absent or every tile holding it is already used.
     */
    private int findLetterIndex(String letter) {
        for (int i = 0; i < letters.size(); i++) {
            String token = letters.get(i);
            if (letter.equals(token) && !selectedIndices.contains(i)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onWordClicked(String word, int idx) {
        typedText.append(word);
        selectedIndices.add(idx);
        userAnswer = typedText.toString();
        answerInput.setText(userAnswer);
        setCheckEnabled(true);
    }

    private void bindAnswerButtons() {
        answerView1 = findViewById(R.id.btnAns1);
        answerView2 = findViewById(R.id.btnAns2);
        answerView3 = findViewById(R.id.btnAns3);
        answerView4 = findViewById(R.id.btnAns4);
        answerView1.setOnClickListener(this);
        answerView2.setOnClickListener(this);
        answerView3.setOnClickListener(this);
        answerView4.setOnClickListener(this);
    }

    public void playAudio() {
        int resId = resourceIdFor(currentItem.audio);
        if (resId != 0) {
            playRaw(resId, this);
        }
    }

    private void setChoiceVisible(boolean visible) {
        int state = visible ? View.VISIBLE : View.GONE;
        answerView1.setVisibility(state);
        answerView2.setVisibility(state);
        answerView3.setVisibility(state);
        answerView4.setVisibility(state);
        updateMenuItem();
    }

    private void setSpeakVisible(boolean visible) {
        int state = visible ? View.VISIBLE : View.GONE;
        microImage.setVisibility(state);
        tapHint.setVisibility(state);
        updateMenuItem();
    }

    private void setTypeVisible(boolean visible) {
        int state = visible ? View.VISIBLE : View.GONE;
        deleteView.setVisibility(state);
        suggestView.setVisibility(state);
        answerInput.setVisibility(state);
        letterGrid.setVisibility(state);
        updateMenuItem();
    }

    private void updateQuestionMode() {
        // Remainder 0 is choice, 1 is letter tiles and 2 is speech. Each branch sets speakingMode
        // before the visibility calls, because updateMenuItem inside them reads it.
        switch (questionIndex % 3) {
            case 1:
                speakingMode = false;
                setChoiceVisible(false);
                setSpeakVisible(false);
                setTypeVisible(true);
                showQuestion(getString(R.string.label_text_translate_sentence));
                setupLetterInput();
                break;
            case 2:
                speakingMode = true;
                setChoiceVisible(false);
                setSpeakVisible(true);
                setTypeVisible(false);
                showQuestion(getString(R.string.label_text_speak_sentence));
                // In voice mode without a helper, the microphone background is reset to its
                // animation and a toast says speech is not supported.
                if (voiceMode && speechHelper == null) {
                    microImage.setBackground(null);
                    microImage.setBackgroundResource(R.drawable.recordanim);
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.speech_not_supported),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                speakingMode = false;
                setChoiceVisible(true);
                setSpeakVisible(false);
                setTypeVisible(false);
                showQuestion(getString(R.string.label_text_choose_answer));
                setupChoices();
                break;
        }
    }

    private void showFinishDialog(Context context) {
        // The high score is saved only when the new score is strictly greater. The dialog cannot
        // be cancelled, so the user must choose Again, which calls restartQuiz, or Cancel, which
        // finishes the activity.
        if (prefs.getHighScore("QuizActivity" + categoryName) < score) {
            prefs.setHighScore("QuizActivity" + categoryName, score);
            highView.setText(String.valueOf(score));
        }
        AlertDialog.Builder alert = new AlertDialog.Builder(context, R.style.MyDialogTheme);
        alert.setTitle("Congratulations!!!");
        alert.setIcon(AppUtils.getDrawable(this, R.drawable.ic_launcher));
        alert.setMessage("You have completed the quiz with " + score + " score! ");
        alert.setCancelable(false);
        alert.setPositiveButton("Again", (dialog, which) -> restartQuiz(dialog, which));
        alert.setNegativeButton("Cancel", (dialog, which) -> exitQuiz(dialog, which));
        alert.create().show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.quiz, menu);
        // The menu is kept so updateMenuItem can toggle the item later. It may be created after
        // the first question is shown, so the item's visibility is also set here from the current
        // speakingMode.
        optionsMenu = menu;
        MenuItem item = menu.findItem(R.id.action_quiz3);
        item.setVisible(speakingMode);
        return true;
    }

    private void updateMenuItem() {
        if (optionsMenu != null) {
            MenuItem item = optionsMenu.findItem(R.id.action_quiz3);
            item.setVisible(speakingMode);
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the in-app recognizer when one was created.
        super.onDestroy();
        if (selectedIndices != null)
            selectedIndices.clear();
        if (letters != null)
            letters.clear();
        if (speechHelper != null)
            speechHelper.destroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_quiz3) {
            // The hint is chosen from voiceMode before it flips: switching into voice mode shows
            // hold_on_mic, and switching out shows tap_on_mic.
            tapHint.setText(voiceMode ? R.string.tap_on_mic : R.string.hold_on_mic);
            voiceMode = !voiceMode;
        }
        return super.onOptionsItemSelected(item);
    }
}
