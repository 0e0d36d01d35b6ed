/*
 * Spelling practice: the answer's letters are shuffled into a grid, tapping grid letters builds
 * the user's answer, and the answer is checked once it reaches the right length. answerBuilder and
 * letterIndexes grow and shrink together, one entry per tapped letter, so the delete button can
 * hand the last letter back to its grid slot. setData creates both and must run before any tap or
 * delete.
 */
package com.learn.language.customview;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import app.adapter.WordAdapter;
import app.util.AppUtils;

import com.language.learnczech.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class WritingPracticeView extends PracticeBaseView
    implements WordAdapter.OnWordClickListener, View.OnClickListener {

  private TextView answerView;
  private StaggeredTextGridView letterGrid;
  /**
   * Answer typed so far; letterIndexes holds, in the same order, the grid position each character
   * came from.
   */
  private StringBuilder answerBuilder;
  private ArrayList<String> letters;
  private WordAdapter letterAdapter;
  private List<Integer> letterIndexes;

  public WritingPracticeView(Context context) {
    super(context);
    inflateLayout(R.layout.practice_writing);
    bindViews();
  }

  private void bindViews() {
    TextView deleteButton = findViewById(R.id.tvDel);
    answerView = findViewById(R.id.editAnswer);
    // TYPE_NULL keeps the soft keyboard away, so letters can only come from the grid.
    answerView.setInputType(InputType.TYPE_NULL);
    letterGrid = findViewById(R.id.staggeredTextView);
    if (letters == null) {
      letters = new ArrayList<>();
    }
    letterAdapter = new WordAdapter(getContext(), letters);
    letterAdapter.setListener(this);
    letterGrid.setAdapter(letterAdapter);
    deleteButton.setOnClickListener(this);
  }

  @Override
  public void onClick(View view) {
    // Deletes are ignored when nothing has been typed. For example, after tapping grid positions 3
    // and then 0, a delete removes the second character and position 0, and hands that letter and
    // index back to the adapter.
    if (view.getId() == R.id.tvDel && answerBuilder.length() >= 1) {
      String letter =
          String.valueOf(answerBuilder.charAt(answerBuilder.length() - 1));
      int index =
          letterIndexes.get(letterIndexes.size() - 1);
      TextView selectedView = letterGrid.getItemView(index);
      answerBuilder.deleteCharAt(answerBuilder.length() - 1);
      letterIndexes.remove(letterIndexes.size() - 1);
      if (!AppUtils.isNullOrEmpty(letter)) {
        letterAdapter.selectWord(letter, index, selectedView);
      }
      answerView.setText(answerBuilder.toString());
    }
  }

  public void setData(String answer) {
    correctAnswer = answer;
    answerBuilder = new StringBuilder();
    answerView.setText(null);
    if (letterIndexes == null) {
      letterIndexes = new ArrayList<>();
    } else {
      letterIndexes.clear();
    }
    if (letters == null) {
      letters = new ArrayList<>();
    } else {
      letters.clear();
    }
    // Each character becomes one tile, spaces included, so "ab c" gives four tiles.
    for (int i = 0; i < correctAnswer.length(); i++) {
      letters.add(String.valueOf(correctAnswer.charAt(i)));
    }
    // Seeded from nanoTime, so each call gives a different order.
    Collections.shuffle(letters, new Random(System.nanoTime()));
    letterAdapter.setWords(letters);
    // Clears the grid's old tiles and layout before the adapter is attached again, so the new
    // letters are laid out from scratch.
    letterGrid.clearViews();
    letterGrid.resetLayout();
    letterGrid.setAdapter(letterAdapter);
    answerView.setHint("How to write");
  }

  public void setEnableClick(boolean enable) {
    findViewById(R.id.tvDel).setClickable(enable);
  }

  @Override
  public void onWordClicked(String letter, int index) {
    answerBuilder.append(letter);
    letterIndexes.add(index);
    userAnswer = answerBuilder.toString();
    answerView.setText(userAnswer);
    // The check fires when the typed length equals the trimmed answer's length and compares
    // ignoring case; for the answer " Ahoj " that is the fourth tap. The delete button is then
    // made unclickable.
    if (userAnswer.length() == correctAnswer.trim().length() && listener != null) {
      setEnableClick(false);
      listener.onAnswerChecked(userAnswer.equalsIgnoreCase(correctAnswer.trim()));
    }
  }
}
