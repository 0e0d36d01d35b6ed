/*
 * Builds a word-tile question: setData splits the answer into words, adds the words of one random
 * text of the list and shuffles them all into the grid. Each tile tap appends its word to the
 * shown answer until the answer's word count is reached; then the tiles are disabled and a
 * case-insensitive comparison is reported.
 */
package com.learn.language.customview;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import app.adapter.WordAdapter;

import com.language.learnczech.R;
import com.learn.language.dto.DetailDTO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * The answer is put together from word tiles: its own words and those of another text of the
 * list. Once as many words as the answer has are chosen, the result is reported.
 */
public class ReadingPracticeView extends PracticeBaseView implements WordAdapter.OnWordClickListener {

  private final TextView answerView;
  private final StaggeredTextGridView wordGrid;
  private final WordAdapter wordAdapter;
  private final ArrayList<String> words = new ArrayList<>();
  private final ArrayList<String> chosenWords = new ArrayList<>();

  public ReadingPracticeView(Context context) {
    super(context);
    inflateLayout(R.layout.practice_reading);
    answerView = findViewById(R.id.editAnswer);
    wordGrid = findViewById(R.id.staggeredTextView);
    wordAdapter = new WordAdapter(context, words);
    wordAdapter.setListener(this);
  }

  public void setData(List<DetailDTO> list, String answer) {
    String[] answerWords = answer.trim().split("\\s+");
    // Rejoined with single spaces so that the count in onWordClicked, taken by splitting on one
    // space, matches; "  Dobrý   den " becomes "Dobrý den", two words.
    correctAnswer = TextUtils.join(" ", answerWords);
    chosenWords.clear();
    answerView.setText(null);
    words.clear();
    Collections.addAll(words, answerWords);
    List<String> others = textsOf(list, answer);
    // The list must not be empty, since nextInt(0) throws; when the picked text equals the answer,
    // no distractor words are added.
    String other = others.get(new Random().nextInt(others.size()));
    if (!other.equals(answer)) {
      Collections.addAll(words, other.trim().split("\\s+"));
    }
    Collections.shuffle(words);
    // setAdapter only adds views, so the old tiles are removed first or they would pile up with
    // the new ones.
    wordGrid.clearViews();
    wordGrid.resetLayout();
    wordGrid.setAdapter(wordAdapter);
  }

  public void setEnableClick(boolean enable) {
    for (int i = 0; i < wordGrid.getChildCount(); i++) {
      wordGrid.getItemView(i).setEnabled(enable);
    }
  }

  @Override
  public void onWordClicked(String word, int position) {
    chosenWords.add(word);
    userAnswer = TextUtils.join(" ", chosenWords);
    answerView.setText(userAnswer);
    if (chosenWords.size() == correctAnswer.split(" ").length) {
      setEnableClick(false);
      if (listener != null) {
        listener.onAnswerChecked(userAnswer.equalsIgnoreCase(correctAnswer));
      }
    }
  }
}
