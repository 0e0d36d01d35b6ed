/*
 * Practice screen for speaking: a microphone image plays its frame animation while pressed and
 * reports press and release to the shared listener. The constructor inflates the layout and binds
 * the views, setupTouchListener must be called before touches are handled, and setTextViewTap
 * picks the instruction text.
 */
package com.learn.language.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.language.learnczech.R;

public class SpeakingPracticeView extends PracticeBaseView {

  private ImageView micImage;
  private TextView tapText;

  public SpeakingPracticeView(Context context) {
    super(context);
    inflateLayout(R.layout.practice_speaking);
    bindViews();
  }

  private void bindViews() {
    micImage = findViewById(R.id.imgMicro);
    tapText = findViewById(R.id.tvTap);
  }

  /**
   * Returns true for every event, which consumes the gesture so the image also receives its later
   * ACTION_UP.
   */
  private boolean handleTouch(View view, MotionEvent event) {
    int action = event.getAction();
    if (action == MotionEvent.ACTION_DOWN) {
      // The cast relies on the mic image's background being an AnimationDrawable set in the
      // layout.
      AnimationDrawable animation = (AnimationDrawable) micImage.getBackground();
      animation.start();
      if (listener != null) {
        listener.onMicPressed();
      }
    } else if (action == MotionEvent.ACTION_UP) {
      resetAnimation();
    }
    return true;
  }

  /**
   * Stops the animation and rewinds it to frame 0 so the next press starts from the first frame,
   * then tells the listener the mic was released.
   */
  private void resetAnimation() {
    AnimationDrawable animation = (AnimationDrawable) micImage.getBackground();
    animation.stop();
    animation.selectDrawable(0);
    if (listener != null) {
      listener.onMicReleased();
    }
  }

  @SuppressLint("ClickableViewAccessibility")
  public void setupTouchListener() {
    micImage.setOnTouchListener(this::handleTouch);
  }

  public void setTextViewTap(boolean clickToTalk) {
    tapText.setText(clickToTalk ? R.string.tap_on_mic : R.string.hold_on_mic);
  }
}
