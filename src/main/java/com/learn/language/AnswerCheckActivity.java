/*
 * Shared answer-feedback panel for quiz screens. showResult colors the flag, banner and Continue
 * button green or red, sets a praise or the wrong-answer text, then reveals the panel.
 * setFeedbackVisible hides the panel again, and setCheckEnabled switches the Check button between
 * its two looks. bindFeedbackViews must run before the others, since they all use the views it
 * looks up, and details and questionIndex hold the loaded entries and the next position for
 * subclasses.
 */
package com.learn.language;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.language.learnczech.R;
import com.learn.language.dto.DetailDTO;

import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Random;

public class AnswerCheckActivity extends BaseActivityAll {

    protected ImageView flagImage;

    protected LinearLayout checkLayout;

    protected TextView hintText;

    protected TextView feedbackText;

    protected TextView checkButton;

    protected TextView continueButton;

    /**
     * Filled by subclasses once data loads; it is final, so entries are appended to it rather than
     * the list being replaced.
     */
    protected final ArrayList<DetailDTO> details = new ArrayList<>();

    /**
     * In the subclass this is the index of the next entry to show, not of the one on screen.
     */
    protected int questionIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The ids must exist in the subclass layout. The hint text is forced to white here.
     */
    protected void bindFeedbackViews() {
        checkLayout = findViewById(R.id.llCheck);
        flagImage = findViewById(R.id.imgFlag);
        checkButton = findViewById(R.id.tvCheck);
        continueButton = findViewById(R.id.tvContinue);
        feedbackText = findViewById(R.id.tvCorrect);
        hintText = findViewById(R.id.tvKoreanTest);
        hintText.setTextColor(Color.WHITE);
    }

    protected void showResult(boolean correct) {
        int accentColor = correct ? R.color.you_are_corect : R.color.you_are_wrong;
        // The cast requires the flag image's background to be a shape drawable; any other drawable
        // type throws ClassCastException.
        GradientDrawable shape = (GradientDrawable) flagImage.getBackground();
        shape.setColor(AppUtils.getColor(this, accentColor));
        int bannerColor = correct ? R.color.green_check_layout : R.color.green_check_layout_false;
        checkLayout.setBackgroundColor(AppUtils.getColor(this, bannerColor));
        int textColor = correct ? R.color.green_check_text : R.color.green_check_layout_false;
        continueButton.setTextColor(AppUtils.getColor(this, textColor));
        continueButton.setBackgroundResource(correct ? R.drawable.bg_continue_true : R.drawable.bg_continue_false);
        feedbackText.setTextColor(AppUtils.getColor(this, !correct ? R.color.you_are_wrong : R.color.you_are_corect));

        // A praise is picked uniformly on each call; nextInt(9) yields 0 to 8, so index 8 selects
        // "Wonderful!". A wrong answer ignores the pick.
        String[] praises = {"Well Done!", "Nice Job!", "Excellent!", "Fantastic!", "Amazing!", "Awesome!", "Splendid!", "Unbelievable!", "Wonderful!"};
        int randomIndex = new Random().nextInt(praises.length);

        feedbackText.setText(correct ? praises[randomIndex] : "You are wrong!");
        continueButton.setText(correct ? "Continue" : "Try Again");
        // The panel is revealed only after all colors and texts are set.
        setFeedbackVisible(true);
    }

    /**
     * The hint text is toggled with the panel, so it shows only together with feedback.
     */
    protected void setFeedbackVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        checkLayout.setVisibility(visibility);
        flagImage.setVisibility(visibility);
        continueButton.setVisibility(visibility);
        feedbackText.setVisibility(visibility);
        hintText.setVisibility(visibility);
    }

    /**
     * The disabled state also changes the look, using word_blue text on the disable background, as
     * well as blocking taps.
     */
    protected void setCheckEnabled(boolean enabled) {
        int backgroundRes = enabled ? R.drawable.bg_check_enable : R.drawable.bg_check_disable;
        int textColorRes = enabled ? R.color.white : R.color.word_blue;
        checkButton.setEnabled(enabled);
        checkButton.setTextColor(AppUtils.getColor(this, textColorRes));
        checkButton.setBackgroundResource(backgroundRes);
    }
}
