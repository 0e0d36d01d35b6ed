/*
 * Runs a four-choice vocabulary quiz over entries loaded in the background. onCreate binds the
 * views and starts one of three loaders chosen from the intent extras; onDataLoaded appends the
 * entries to details and builds the first question. nextQuestion builds each question from the
 * current entry plus distinct answers taken from other entries. Tapping an option only selects it,
 * Check scores it (+5 or -3, never below zero) and opens the feedback panel, and Continue either
 * advances or lets the user retry. After the last entry a dialog stores a new high score per
 * category and offers a restart from index 0.
 */
package com.learn.language;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.language.learnczech.R;
import com.learn.language.dto.BaseData;
import com.learn.language.dto.DetailDTO;

import app.util.AppUtils;
import app.util.DataCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Random;

public class WordTestActivity extends AnswerCheckActivity implements DataCallback, View.OnClickListener {

    /**
     * Compares the chosen button's text with correctAnswer, which nextQuestion set. A correct pick
     * plays the entry's audio when its resource id is nonzero, adds 5 and sets answeredCorrectly
     * so Continue advances. A wrong pick takes 3 without going below zero, so 7 becomes 4 and 2
     * becomes 0. The new score and the change are then shown.
     */
    private void checkAnswer(String selectedAnswer, TextView selectedButton) {
        try {
            final boolean correct;
            hintText.setText(selectedAnswer);
            if (correctAnswer.equals(selectedAnswer)) {
                int rawRes = resourceIdFor(currentDetail.audio);

                if (rawRes != 0) {
                    playRaw(rawRes, this);
                }

                lastChange = 5;
                score += lastChange;
                correct = true;
                answeredCorrectly = true;
                selectedButton.setBackgroundResource(R.drawable.bg_phrase_answer_true);
            } else {
                answeredCorrectly = false;
                correct = false;
                lastChange = -3;
                score = score >= 3 ? score - 3 : 0;
                selectedButton.setBackgroundResource(R.drawable.bg_phrase_answer_false);
            }
            showResult(correct);
            scoreText.setText(String.valueOf(score));
            plusText.setText(String.valueOf(lastChange));
            // Moves plusText by scoreText's height minus its y. With y 300 and height 40 the
            // offset is -260 pixels over 500 ms, and the text is visible only while the animation
            // runs.
            TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -scoreText.getY() + scoreText.getHeight());
            animation.setDuration(500);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    plusText.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    plusText.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            plusText.startAnimation(animation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only records the pick. All four buttons go back to the normal background, the chosen one is
     * highlighted and Check is enabled; scoring waits for Check.
     */
    private void selectAnswer(TextView selectedButton) {
        setCheckEnabled(true);
        int normalRes = R.drawable.bg_phrase_answer;
        answerButton1.setBackgroundResource(normalRes);
        answerButton2.setBackgroundResource(normalRes);
        answerButton3.setBackgroundResource(normalRes);
        answerButton4.setBackgroundResource(normalRes);

        selectedButton.setBackgroundResource(R.drawable.bg_phrase_answer_true);
    }

    /**
     * The dialog arguments are unused. Counters and their texts are reset, then the quiz starts
     * again at the first loaded entry, keeping details as it is.
     */
    private void restartQuiz(DialogInterface dialog, int which) {
        questionIndex = 0;
        score = 0;
        lastChange = 0;
        scoreText.setText("0");
        plusText.setText("0");

        nextQuestion();
    }

    private void exitQuiz(DialogInterface dialog, int which) {
        finish();
    }

    /**
     * Matches the four answer buttons that nextQuestion fills.
     */
    private static final int ANSWER_COUNT = 4;

    /**
     * The selectedAnswer value that makes the Check branch return without scoring.
     */
    private static final int NO_ANSWER_SELECTED = 0;

    private TextView scoreText;

    private TextView highScoreText;

    private TextView plusText;

    private TextView pronunciationText;

    private TextView promptText;

    private TextView answerButton1;

    private TextView answerButton2;

    private TextView answerButton3;

    private TextView answerButton4;

    private LinearLayout contentLayout;

    private TextView counterText;

    /**
     * Number 1 to 4 of the last tapped option; onClick maps it back to the button and its text. It
     * is kept across questions, but resetAnswerButtons disables Check until a new option is
     * tapped.
     */
    private int selectedAnswer = NO_ANSWER_SELECTED;

    /**
     * Text of the current entry in the app's language, set by nextQuestion and compared by
     * checkAnswer.
     */
    private String correctAnswer;

    private int score = 0;

    /**
     * Last score change, which is +5, -3, or 0 after a restart; it is shown in plusText even when
     * the score was clamped at zero.
     */
    private int lastChange = 0;

    /**
     * Decides whether Continue advances or keeps the same question for another try.
     */
    private boolean answeredCorrectly;

    /**
     * Entry of the question on screen; checkAnswer and the play button take its audio from here.
     */
    private DetailDTO currentDetail;

    /**
     * Moves a random option from the list onto the button. Four calls on a four-item list
     * therefore give each button a different text in random order.
     */
    private void assignRandomOption(TextView button, List<String> options) {
        Random generator = new Random();
        int randomIndex = generator.nextInt(options.size());
        String assignedOption = options.get(randomIndex);
        button.setText(assignedOption);
        options.remove(randomIndex);
    }

    /**
     * Needs questionIndex to be below details.size(); callers check for the end before calling.
     * The loop below ends with four different answer texts, or once every entry is used when
     * details holds fewer; the first button without an option then throws, and the rest stay
     * empty.
     */
    private void nextQuestion() {
        try {
            // Clears texts first, so buttons left without an option show nothing instead of the
            // previous question's text.
            resetAnswerButtons();

            List<String> answerOptions = new ArrayList<>();
            List<Integer> usedDetailIndices = new ArrayList<>();

            Random generator = new Random();

            currentDetail = details.get(questionIndex);
            usedDetailIndices.add(questionIndex);
            // Incremented right after the entry is read, so the counter uses the 1-based position.
            // After the last question, questionIndex equals details.size(), which onClick checks.
            questionIndex++;
            counterText.setText(AppUtils.joinWithSlash(questionIndex, details.size()));
            promptText.setText(AppUtils.getLocalizedText(prefs.getLanguageList(), currentDetail, true));
            if (AppUtils.isNotBlank(prefs.isShowRomanization(), currentDetail.pinyin)) {
                pronunciationText.setVisibility(View.VISIBLE);
                pronunciationText.setText(currentDetail.pinyin);
            } else {
                pronunciationText.setVisibility(View.GONE);
            }
            // When the app's language resource equals the preferred language, the prompt would be
            // built with the same arguments as the correct answer, so the prompt and pronunciation
            // are hidden.
            if ((("english".equals(getResources().getString(R.string.lang)) && "english".equals(prefs.getLanguageList())) ||
                    (getString(R.string.lang).equals(prefs.getLanguageList())))) {
                promptText.setVisibility(View.GONE);
                pronunciationText.setVisibility(View.GONE);
            }
            // The correct answer always enters the list first; its place on screen comes from
            // assignRandomOption.
            correctAnswer = AppUtils.getLocalizedText(getString(R.string.lang), currentDetail, true);
            answerOptions.add(correctAnswer);
            // Fill the remaining options with distinct answers taken from other, not yet used entries
            while (answerOptions.size() < ANSWER_COUNT && usedDetailIndices.size() < details.size()) {
                // usedDetailIndices starts with the current entry, so that entry is never drawn as
                // a wrong option. An entry whose text matches an option already held is marked
                // used but skipped. With three entries the loop stops at three options.
                int randomDetailIndex = generator.nextInt(details.size());
                if (!usedDetailIndices.contains(randomDetailIndex)) {
                    usedDetailIndices.add(randomDetailIndex);
                    DetailDTO randomDetail = details.get(randomDetailIndex);
                    String randomOption = AppUtils.getLocalizedText(getString(R.string.lang), randomDetail, true);
                    if (!randomOption.equals(correctAnswer) && !answerOptions.contains(randomOption)) {
                        answerOptions.add(randomOption);
                    }
                }
            }
            assignRandomOption(answerButton1, answerOptions);
            assignRandomOption(answerButton2, answerOptions);
            assignRandomOption(answerButton3, answerOptions);
            assignRandomOption(answerButton4, answerOptions);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Also disables Check, so a selection kept from the previous question can't be scored until a
     * new option is tapped.
     */
    private void resetAnswerButtons() {
        answerButton1.setText("");
        answerButton2.setText("");
        answerButton3.setText("");
        answerButton4.setText("");

        int normalRes = R.drawable.bg_phrase_answer;
        answerButton1.setBackgroundResource(normalRes);
        answerButton2.setBackgroundResource(normalRes);
        answerButton3.setBackgroundResource(normalRes);
        answerButton4.setBackgroundResource(normalRes);

        setCheckEnabled(false);
    }

    private void setContentVisible(boolean visible) {
        contentLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The high score key joins the class name and categoryName, giving one score per category. It
     * is written only when the new score is strictly higher, and then shown at once. The dialog
     * can't be dismissed outside its buttons: Again restarts and Cancel closes the screen.
     */
    private void showFinishDialog(Context context) {
        int highScore = prefs.getHighScore("WordTestActivity" + categoryName);
        if (highScore < score) {
            prefs.setHighScore("WordTestActivity" + categoryName, score);
            highScoreText.setText(String.valueOf(score));
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyDialogTheme);
        builder.setTitle("Congratulations!!!");
        builder.setIcon(AppUtils.getDrawable(this, R.drawable.ic_launcher));
        builder.setMessage("You have completed the quiz with " + score + " score! ");
        builder.setCancelable(false);
        builder.setPositiveButton("Again", (dialog, which) -> restartQuiz(dialog, which));
        builder.setNegativeButton("Cancel", (dialog, which) -> exitQuiz(dialog, which));
        AlertDialog finishDialog = builder.create();
        finishDialog.show();
    }

    /**
     * Order matters: setupToolbar needs the toolbar from the layout set in onCreate, and
     * bindFeedbackViews must run before setCheckEnabled and setFeedbackVisible, which use its
     * views. All clickable views share the one onClick handler.
     */
    public void bindViews() {
        setupToolbar("Quiz");
        findAdLayout();
        contentLayout = findViewById(R.id.parent);
        progressBar = findViewById(R.id.progressBar);
        promptText = findViewById(R.id.tvEnglish);
        pronunciationText = findViewById(R.id.tvPinyin);
        answerButton1 = findViewById(R.id.btnAns1);
        answerButton2 = findViewById(R.id.btnAns2);
        answerButton3 = findViewById(R.id.btnAns3);
        answerButton4 = findViewById(R.id.btnAns4);
        ImageView playButton = findViewById(R.id.btnPlay);
        scoreText = findViewById(R.id.tvScore);
        highScoreText = findViewById(R.id.tvHigh);
        plusText = findViewById(R.id.tvPlus);
        counterText = findViewById(R.id.tvTitle);
        bindFeedbackViews();
        setCheckEnabled(false);
        TextView skipButton = findViewById(R.id.tvSkip);
        setFeedbackVisible(false);
        setContentVisible(true);
        flagImage = findViewById(R.id.imgFlag);
        answerButton1.setOnClickListener(this);
        answerButton2.setOnClickListener(this);
        answerButton3.setOnClickListener(this);
        answerButton4.setOnClickListener(this);
        checkButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);
        continueButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
    }

    /**
     * Picks the loader by priority: an ids string first, then favId, otherwise subId, which reads
     * 0 when absent; this activity is passed to each loader. categoryName from cateName replaces
     * the "Quiz" title stored by setupToolbar and keys the saved high score. Without extras
     * nothing is loaded and the progress bar stays.
     */
    public void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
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
            int highScore = prefs.getHighScore("WordTestActivity" + categoryName);
            highScoreText.setText(String.valueOf(highScore));
            setTitle("Quiz " + categoryName);
        }
    }

    @Override
    public void onDataLoaded(ArrayList<? extends BaseData> data) {
        // Items are cast to DetailDTO without checking and appended to any entries already held,
        // then the first question is built. The progress bar is hidden even when data is null.
        if (data != null) {
            details.addAll((Collection<? extends DetailDTO>) data);
            nextQuestion();
            setContentVisible(false);
        }
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Single handler for all clickable views, dispatched by view id.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        TextView selectedButton;
        final String selectedValue;
        if (viewId == R.id.btnAns1) {
            selectAnswer(answerButton1);
            selectedAnswer = 1;
        } else if (viewId == R.id.btnAns2) {
            selectAnswer(answerButton2);
            selectedAnswer = 2;
        } else if (viewId == R.id.btnAns3) {
            selectAnswer(answerButton3);
            selectedAnswer = 3;
        } else if (viewId == R.id.btnAns4) {
            selectAnswer(answerButton4);
            selectedAnswer = 4;
        } else if (viewId == R.id.tvContinue) {
            setFeedbackVisible(false);
            // After a correct answer Continue moves on, or opens the finish dialog once
            // questionIndex has reached details.size(). After a wrong one it keeps the same
            // question, clears the highlights and disables Check until another option is tapped.
            if (answeredCorrectly) {
                if (questionIndex == details.size()) {
                    showFinishDialog(this);
                } else {
                    nextQuestion();
                }
            } else {
                setCheckEnabled(false);
                answerButton1.setBackgroundResource(R.drawable.bg_phrase_answer);
                answerButton2.setBackgroundResource(R.drawable.bg_phrase_answer);
                answerButton3.setBackgroundResource(R.drawable.bg_phrase_answer);
                answerButton4.setBackgroundResource(R.drawable.bg_phrase_answer);
            }
        } else if (viewId == R.id.tvCheck) {
            // Nothing tapped yet (value 0) falls to default and returns; every other case sets
            // both the text and the button before checkAnswer.
            switch (selectedAnswer) {
                default:
                    return;
                case 1:
                    selectedValue = answerButton1.getText().toString();
                    selectedButton = answerButton1;
                    break;
                case 2:
                    selectedValue = answerButton2.getText().toString();
                    selectedButton = answerButton2;
                    break;
                case 3:
                    selectedValue = answerButton3.getText().toString();
                    selectedButton = answerButton3;
                    break;
                case 4:
                    selectedValue = answerButton4.getText().toString();
                    selectedButton = answerButton4;
                    break;
            }
            checkAnswer(selectedValue, selectedButton);
        } else if (viewId == R.id.btnPlay) {
            // Replays the current entry's audio; a zero resource id skips playback.
            int res = resourceIdFor(currentDetail.audio);
            if (res != 0) {
                playRaw(res, this);
            }
        } else if (viewId == R.id.tvSkip) {
            // Skip moves on without scoring or changing answeredCorrectly, and after the last
            // entry it shows the finish dialog.
            setFeedbackVisible(false);
            if (questionIndex == details.size()) {
                showFinishDialog(this);
            } else {
                nextQuestion();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs initApp, which sets the prefs that readIntentExtras needs. Any
        // exception during setup is printed and the screen stays as far as it got.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.word_test_screen);
            bindViews();
            readIntentExtras();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
