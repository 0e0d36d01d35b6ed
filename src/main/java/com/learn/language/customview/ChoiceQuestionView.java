/*
 * Fills four answer buttons for one question and judges the tap: setData stores the answer and
 * puts it, with other distinct texts of the list, on the buttons in random order. onClick compares
 * the tapped text with that stored answer, so setData must run before any tap.
 */
package com.learn.language.customview;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.language.learnczech.R;
import com.learn.language.dto.DetailDTO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Four answers to choose from: the right one and other texts of the list; a tap reports whether
 * it was the right one.
 */
public class ChoiceQuestionView extends PracticeBaseView implements View.OnClickListener {

  /**
   * Kept in layout order; setData fills them by index and setEnableClick walks all of them.
   */
  private final TextView[] choiceViews = new TextView[4];

  public ChoiceQuestionView(Context context) {
    super(context);
    inflateLayout(R.layout.practice_choice);
    int[] ids = {R.id.btnAns1, R.id.btnAns2, R.id.btnAns3, R.id.btnAns4};
    for (int i = 0; i < ids.length; i++) {
      choiceViews[i] = findViewById(ids[i]);
      choiceViews[i].setOnClickListener(this);
    }
  }

  public void setData(List<DetailDTO> list, String answer) {
    correctAnswer = answer;
    List<String> others = textsOf(list, answer);
    Collections.shuffle(others);
    // The answer goes in first, so it is never crowded out, and the set drops any list text equal
    // to it or to an earlier choice; e.g. texts A, B, B, C with answer A give A, B, C and leave
    // the fourth button hidden.
    LinkedHashSet<String> choices = new LinkedHashSet<>();
    choices.add(answer);
    for (String text : others) {
      if (choices.size() < choiceViews.length) {
        choices.add(text);
      }
    }
    List<String> shown = new ArrayList<>(choices);
    Collections.shuffle(shown);
    // A list of fewer than four distinct texts leaves the last choices hidden.
    for (int i = 0; i < choiceViews.length; i++) {
      choiceViews[i].setVisibility(i < shown.size() ? VISIBLE : GONE);
      choiceViews[i].setText(i < shown.size() ? shown.get(i) : null);
    }
  }

  public void setEnableClick(boolean enable) {
    for (TextView choice : choiceViews) {
      choice.setEnabled(enable);
    }
  }

  @Override
  public void onClick(View view) {
    userAnswer = ((TextView) view).getText().toString();
    setEnableClick(false);
    if (listener != null) {
      listener.onAnswerChecked(userAnswer.equals(correctAnswer));
    }
  }
}
