/*
 * Runs one practice quiz over a shuffled list of details. readIntentExtras picks the quiz type and
 * starts a data load, and onDataLoaded builds one of four question views, inserts it into the
 * constraint layout and shows the first question. Answers arrive from the view through
 * onAnswerChecked, or from speech through the recognizer activity or SpeechInput, and all of them
 * go to recordAnswer, which counts mistakes or advances the streak bar before showing feedback.
 * Continue moves to the next question until the streak reaches 10, then saves statistics, bumps
 * today's goal count and shows a completion dialog.
 */
package com.learn.language;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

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

public class PracticeDetail1 extends AnswerCheckActivity implements View.OnClickListener, DataCallback, PracticeBaseView.PracticeListener {

	/**
	 * Detail of the question on screen, set by loadCurrentQuestion and read by audio playback, the
	 * speech prompt and the fallback statistic id.
	 */
	private DetailDTO currentDetail;

	/**
	 * Stays -1 unless an "ids" extra was given, in which case it holds the first id of that comma
	 * list; for example "12, 15" gives 12.
	 */
	private int firstId = -1;
	private TextView instructionText;
	private TextView englishText;
	private TextView pinyinText;

	private LinearProgressIndicator progressIndicator;
	private TextView yourAnswerText;
	/**
	 * Label chosen in onDataLoaded for the quiz type and passed to updateStatistic.
	 */
	private String questionType;
	/**
	 * spokenAnswer is reset to null for each question; answerText is the expected answer that
	 * every answer path compares against.
	 */
	private String spokenAnswer, answerText;
	/**
	 * correctStreak drives both the progress bar and the end of the quiz; mistakeCount only grows
	 * and is never reset during a run.
	 */
	private int correctStreak = 0;
	private int mistakeCount = 0;
	/**
	 * From the "index" extra: 1 is choice, 2 speaking, 3 reading, and any other value, including a
	 * missing extra (0), is writing.
	 */
	private int quizType;

	private int pointsValue = 0;
	private int mistakeBase = 0;

	/**
	 * Toggled from the menu; when true the mic uses the in-app SpeechInput, otherwise it launches
	 * the system recognizer activity.
	 */
	private boolean textTapEnabled;
	/**
	 * Created only for quizType 2 when recognition is available, so in tap mode a mic press does
	 * nothing without it.
	 */
	private SpeechInput speechInput = null;
	/**
	 * Only the first, best alternative is compared, since a recognizer may return more than the
	 * one asked for. Null results leave the answer unrecorded.
	 */
	private void handleSpeechResults(ArrayList<String> results) {
		if (results != null) {
			// An empty list is compared as "" rather than skipped, so it usually counts as a
			// mistake.
			spokenAnswer = results.isEmpty() ? "" : results.get(0).trim();
			boolean isCorrect = AppUtils.isSimilar(answerText, spokenAnswer);
			yourAnswerText.setText(String.format(getString(R.string.label_your_answer), spokenAnswer));
			yourAnswerText.setVisibility(View.VISIBLE);
			recordAnswer(isCorrect);
		}
	}

	/**
	 * A wrong answer adds a mistake but does not reset the streak; a correct answer at streak 9
	 * moves it to 10, and the next Continue then ends the quiz.
	 */
	private void recordAnswer(boolean isCorrect) {
		if (!isCorrect) {
			mistakeCount++;
		} else if (correctStreak <= 10) {
			progressIndicator.setProgress(++correctStreak);
		}
		showCorrectAnswer(isCorrect, answerText);
	}

	/**
	 * Registered as a field initializer so registration happens before the activity starts, as the
	 * Activity Result API requires.
	 */
	ActivityResultLauncher<Intent> speechLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
			this::onSpeechActivityResult);

	private void onSpeechActivityResult(ActivityResult result) {
		// A cancelled or failed recognition records nothing, so the question stays open for
		// another try.
		if (result.getResultCode() == RESULT_OK) {
			Intent data = result.getData();
			if (data != null) {
				ArrayList<String> resultList = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				handleSpeechResults(resultList);
			}
		}
	}
	
	private void finishOnDone(DialogInterface dialogInterface, int i) {
		finish();
	}

	private void finishOnOk(DialogInterface dialogInterface, int i) {
		finish();
	}

	protected void showCorrectAnswer(boolean isCorrect, String answer) {
		hintText.setText(String.format(getString(R.string.label_correct_answer), answer));
		showResult(isCorrect);
		continueButton.setText(getString(R.string.label_text_continue));
	}

	private void startSpeechRecognition() {
		String prompt = AppUtils.getLocalizedText(getString(R.string.lang), currentDetail, true);
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

		// EXTRA_PREFER_OFFLINE exists only from API 23, and offline is asked for only when no
		// network is reported.
		if (!AppUtils.isNetworkAvailable(this) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			intent.putExtra(RecognizerIntent.EXTRA_PREFER_OFFLINE, true);
		}
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "cs-CZ");
		intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, String.format(getString(R.string.speech_prompt), prompt));
		try {
			speechLauncher.launch(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(getApplicationContext(), getString(R.string.speech_not_supported), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * A run with any mistake stores -1 in the mistake field; a clean run stores mistakeBase + 1,
	 * for example 2 becomes 3. Failures are only printed, so the caller still goes on to the stats
	 * and dialog.
	 */
	private void saveQuizResult(int id) {
		WordDao dao = new WordDao(this);
		try {
			dao.ensureDatabase();
			dao.openDatabase();
			dao.updateStatistic(questionType, pointsValue + 1, id, mistakeCount == 0 ? mistakeBase + 1 : -1);
			dao.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				dao.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	private void updateStudyStats() {
		String today = AppUtils.getTodayKey();
		prefs.setGoalCount(today, prefs.getGoalCount(today) + 1);
		// Completion is marked only when the count equals the target exactly; with target "5" the
		// fifth finish triggers it and the sixth does not.
		if (prefs.getGoalCount(today) == Integer.parseInt(prefs.getGoalTarget())) {
			prefs.setGoalComplete(AppUtils.getRecentDates(this, false));
		}
	}

	protected void addQuestionView(PracticeBaseView view) {
		ConstraintLayout root = findViewById(R.id.relativeLayout);
		// A height of MATCH_CONSTRAINT with the top and bottom constraints below makes the view fill the
		// space between progressBar2 and includeAds.
		view.setLayoutParams(new ConstraintLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
		));
		root.addView(view);
		ConstraintSet cs = new ConstraintSet();
		cs.clone(root);
		// The view must already carry the id R.id.listening, and the set is cloned after addView
		// so that it includes the new child.
		cs.connect(R.id.listening, ConstraintSet.BOTTOM, R.id.includeAds, ConstraintSet.TOP, 8);
		cs.connect(R.id.listening, ConstraintSet.TOP, R.id.progressBar2, ConstraintSet.BOTTOM, 8);
		cs.applyTo(root);

		// The question view was added last and would draw over the feedback widgets, so they are
		// raised above it.
		checkLayout.bringToFront();
		feedbackText.bringToFront();
		hintText.bringToFront();
		continueButton.bringToFront();
		flagImage.bringToFront();
	}

	public void initViews() {
		// Must run before readIntentExtras and any data callback, since those use the views found
		// here.
		findAdLayout();
		progressBar = findViewById(R.id.progressBar);
		instructionText = findViewById(R.id.tvChoose);
		englishText = findViewById(R.id.tvEnglish);
		pinyinText = findViewById(R.id.tvPinyin);
		ImageView speakButton = findViewById(R.id.btnPlay);
		speakButton.setOnClickListener(this);
		bindFeedbackViews();
		yourAnswerText = findViewById(R.id.tvEnglishTest);
		setFeedbackVisible(false);
		continueButton.setOnClickListener(this);
		progressIndicator = findViewById(R.id.progressBar2);
	}

	public void playAudio() {
		int audioId = resourceIdFor(currentDetail.audio);
		// A zero id means no raw resource was resolved for this detail, so nothing plays.
		if (audioId != 0) {
			playRaw(audioId, this);
		}
	}

	@Override
	public void onAnswerChecked(boolean isCorrect) {
		recordAnswer(isCorrect);
	}

	@Override
	public void onMicPressed() {
		if (textTapEnabled) {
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

	public void loadCurrentQuestion() {
		currentDetail = details.get(questionIndex);
		spokenAnswer = null;

		String nativeValue = AppUtils.getLocalizedText(getString(R.string.lang), currentDetail, true);
		String localizedValue = AppUtils.getLocalizedText(prefs.getLanguageList(), currentDetail, true);

		// Reading (type 3) reverses direction: it shows the app-language text and expects the text
		// in the user's chosen language; every other type does the opposite.
		answerText = quizType == 3 ? localizedValue : nativeValue;
		englishText.setText(quizType == 3 ? nativeValue : localizedValue);
		if (AppUtils.isNotBlank(prefs.isShowRomanization(), currentDetail.pinyin)) {
			pinyinText.setVisibility(View.VISIBLE);
			pinyinText.setText(currentDetail.pinyin);
		} else {
			pinyinText.setVisibility(View.GONE);
		}
		// When both languages match, the prompt would equal the answer, so the prompt and
		// romanization are hidden.
		if (("english".equals(getResources().getString(R.string.lang)) && "english".equals(prefs.getLanguageList())) || getString(R.string.lang).equals(prefs.getLanguageList())) {
			englishText.setVisibility(View.GONE);
			pinyinText.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		if (viewId == R.id.tvContinue) {
			setFeedbackVisible(false);
			if (correctStreak < 10) {
				// The index wraps to 0 after the last item; with 4 details, index 3 goes to 0, so
				// the quiz repeats items until the streak ends it.
				questionIndex = questionIndex < (details.size() - 1) ? questionIndex + 1 : 0;
				loadCurrentQuestion();
				PracticeBaseView questionView = findViewById(R.id.listening);
				// These casts rely on onDataLoaded having created the view type that matches
				// quizType.
				if (quizType == 1) {
					ChoiceQuestionView choiceView = (ChoiceQuestionView) questionView;
					choiceView.setData(details, answerText);
					choiceView.setEnableClick(true);
				} else if (quizType == 2) {
					// the speaking view keeps its state between questions
				} else if (quizType == 3) {
					ReadingPracticeView readingView = (ReadingPracticeView) questionView;
					readingView.setData(details, answerText);
					readingView.setEnableClick(true);
				} else {
					WritingPracticeView writingPracticeView = (WritingPracticeView) questionView;
					writingPracticeView.setData(answerText);
					writingPracticeView.setEnableClick(true);
				}
			} else {
				// Statistics use the first listed id when ids were given, otherwise the sub id of
				// the last question shown.
				saveQuizResult(firstId == -1 ? currentDetail.subId : firstId);
				updateStudyStats();
				showCompletionDialog();
			}
		} else if (viewId == R.id.btnPlay) {
			playAudio();
		}
	}

	protected void showCompletionDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
		builder.setTitle("Congratulations!!!");
		builder.setIcon(AppUtils.getDrawable(this, R.drawable.ic_launcher));
		// Zero and one both read "mistake"; only counts above one use the plural.
		builder.setMessage("You have completed the quiz with " + mistakeCount + (mistakeCount > 1 ? " mistakes!" : " mistake!"));
		builder.setCancelable(false);
		builder.setPositiveButton("Done", this::finishOnDone);
		builder.create().show();
	}

	protected void showNoDataDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("No data, please try another part!");
		builder.setCancelable(false);
		builder.setPositiveButton("Ok", this::finishOnOk);
		builder.create().show();
	}

	public void readIntentExtras() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			String ids = extras.getString("ids");
			int subId = extras.getInt("subId");
			quizType = extras.getInt("index");
			pointsValue = extras.getInt("point");
			mistakeBase = extras.getInt("mistake");
			String favId = extras.getString("favId");
			setupToolbar(categoryName = extras.getString("cateName"));
			// The load request is chosen in priority order: explicit ids, then favourites, then
			// the sub id.
			if (ids != null) {
				AppUtils.runTaskWithText(this, 7, ids);
				firstId = Integer.parseInt(ids.split(",")[0].trim());
			} else if (favId != null) {
				AppUtils.runTaskWithText(this, 4, "");
			} else {
				AppUtils.runTask(this, 6, subId);
			}
		}
		// Needs quizType to be read first, so it must stay after the extras block.
		if (quizType == 2 && SpeechRecognizer.isRecognitionAvailable(this)) {
			speechInput = new SpeechInput(this, new SpeechResultListener() {

				@Override
				public void onResults(ArrayList<String> results) {
					// Unlike handleSpeechResults, this path does not trim and ignores an empty
					// list entirely.
					if (results != null && results.size() > 0) {
						spokenAnswer = results.get(0);
						boolean isCorrect = AppUtils.isSimilar(answerText, spokenAnswer);
						yourAnswerText.setText(String.format(getString(R.string.label_your_answer), spokenAnswer));
						yourAnswerText.setVisibility(View.VISIBLE);
						recordAnswer(isCorrect);
					}
				}

				@Override
				public void onPartialResults(String text) {
					// Partial text is only stored and is never checked or shown.
					spokenAnswer = text;
				}
			});
		}
	}

	@Override
	public void onDataLoaded(ArrayList<? extends BaseData> data) {
		if (data != null && data.size() > 0) {
			// Seeding with nanoTime gives a different order on each load; the shuffled items are
			// appended to details, and the current index then picks the first question.
			Collections.shuffle(data, new Random(System.nanoTime()));
			details.addAll((Collection<? extends DetailDTO>) data);
			loadCurrentQuestion();
			PracticeBaseView questionView;
			if (quizType == 1) {
				questionType = "listening";
				instructionText.setText(getString(R.string.label_text_choose_answer));
				questionView = new ChoiceQuestionView(this);
				ChoiceQuestionView choiceView = (ChoiceQuestionView) questionView;
				choiceView.setData(details, answerText);
			} else if (quizType == 2) {
				questionType = "speaking";
				instructionText.setText(getString(R.string.label_text_speak_sentence));
				questionView = new SpeakingPracticeView(this);
				SpeakingPracticeView speakingView = (SpeakingPracticeView) questionView;
				speakingView.setupTouchListener();
			} else if (quizType == 3) {
				questionType = "reading";
				instructionText.setText(getString(R.string.label_text_translate_sentence));
				questionView = new ReadingPracticeView(this);
				ReadingPracticeView readingView = (ReadingPracticeView) questionView;
				readingView.setData(details, answerText);
			} else {
				questionType = "writing";
				instructionText.setText(getString(R.string.label_text_translate_sentence));
				questionView = new WritingPracticeView(this);
				((WritingPracticeView) questionView).setData(answerText);
			}
			// The id must be set before addQuestionView, which constrains by it; onClick and the
			// menu also find the view by this id.
			questionView.setId(R.id.listening);
			addQuestionView(questionView);
		} else {
			// Null or empty data ends in a dialog that finishes the activity; the spinner is
			// hidden in both cases.
			showNoDataDialog();
		}
		progressBar.setVisibility(View.GONE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Any failure during setup is only printed, so the screen can remain with views that were
		// never set up.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.practice_detail1);
			initViews();
			readIntentExtras();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.quiz, menu);
		// The toggle is offered only in the speaking quiz.
		menu.findItem(R.id.action_quiz3).setVisible(quizType == 2);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		if (menuItem.getItemId() == R.id.action_quiz3) {
			SpeakingPracticeView speakingView = findViewById(R.id.listening);
			// The view receives the value from before the flip; starting from false, the view gets
			// false and the activity switches the mic to SpeechInput.
			speakingView.setTextViewTap(textTapEnabled);
			textTapEnabled = !textTapEnabled;
		}
		return super.onOptionsItemSelected(menuItem);
	}
}
