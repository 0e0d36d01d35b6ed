package com.learn.language.customview;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.language.learnczech.R;
import com.learn.language.dto.DetailDTO;

import app.util.AppPreferences;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the practice question views. The screen that creates a view is its listener when it
 * implements PracticeListener.
 */
public class PracticeBaseView extends FrameLayout {

  protected PracticeListener listener;
  protected String correctAnswer;
  protected String userAnswer;

  public PracticeBaseView(Context context) {
    super(context);
    // Any other context leaves listener null; subclasses check it before each call.
    if (context instanceof PracticeListener) {
      listener = (PracticeListener) context;
    }
  }

  protected void inflateLayout(int layoutId) {
    LayoutInflater.from(getContext()).inflate(layoutId, this, true);
  }

  /**
   * The texts of the list in the language of the answer: the language learnt or, when no text
   * in it is the answer, the learner's own.
   */
  protected List<String> textsOf(List<DetailDTO> list, String answer) {
    // The learnt language is tried first and the learner's own only when the answer is not among
    // its texts. If neither holds the answer, the texts of the learner's language are returned.
    List<String> texts = new ArrayList<>();
    for (String language : new String[]{getContext().getString(R.string.lang),
        AppPreferences.getInstance(getContext()).getLanguageList()}) {
      // Cleared on each pass, so the result holds texts of one language only.
      texts.clear();
      for (DetailDTO detail : list) {
        texts.add(AppUtils.getLocalizedText(language, detail, true));
      }
      if (texts.contains(answer)) {
        break;
      }
    }
    return texts;
  }

  /** What the question views report to the practice screen that shows them. */
  public interface PracticeListener {
    /** The microphone is held down: listening starts. */
    void onMicPressed();

    /** The microphone is let go: listening stops. */
    void onMicReleased();

    /** The learner's answer is complete and judged. */
    void onAnswerChecked(boolean isCorrect);
  }
}
