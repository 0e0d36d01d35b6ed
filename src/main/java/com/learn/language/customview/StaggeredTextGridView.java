package com.learn.language.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.adapter.WordAdapter;

/**
 * Lays out the tiles of a WordAdapter left to right, wrapping into a new row when a tile does not
 * fit; child i is the tile of adapter position i.
 */
public class StaggeredTextGridView extends ViewGroup {

  private final int gap;

  public StaggeredTextGridView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // The gap is 6 dp in pixels, e.g. 9 px at density 1.5.
    gap = Math.round(6 * getResources().getDisplayMetrics().density);
  }

  public void setAdapter(WordAdapter adapter) {
    // Views are only added, so callers clear the grid first; child i stays the tile of position i.
    for (int i = 0; i < adapter.getCount(); i++) {
      addView(adapter.getView(i, null, this));
    }
  }

  public void clearViews() {
    removeAllViews();
  }

  public void resetLayout() {
    scrollTo(0, 0);
    requestLayout();
  }

  public TextView getItemView(int index) {
    return (TextView) getChildAt(index);
  }

  /** Walks the rows once; lays the tiles out when asked and returns the height they take. */
  private int placeTiles(int width, boolean layout) {
    int x = getPaddingLeft();
    int y = getPaddingTop();
    int rowHeight = 0;
    for (int i = 0; i < getChildCount(); i++) {
      View child = getChildAt(i);
      int w = child.getMeasuredWidth();
      int h = child.getMeasuredHeight();
      // The first tile of a row is placed even when wider than the row, so a wide tile never
      // leaves an empty row.
      if (x > getPaddingLeft() && x + w > width - getPaddingRight()) {
        x = getPaddingLeft();
        y += rowHeight + gap;
        rowHeight = 0;
      }
      if (layout) {
        child.layout(x, y, x + w, y + h);
      }
      x += w + gap;
      rowHeight = Math.max(rowHeight, h);
    }
    // E.g. two rows of 40 px tiles, a 9 px gap and no padding: 40 + 9 + 40 = 89.
    return y + rowHeight + getPaddingBottom();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Children are measured first because placeTiles reads their measured sizes.
    measureChildren(widthMeasureSpec, heightMeasureSpec);
    int width = MeasureSpec.getSize(widthMeasureSpec);
    setMeasuredDimension(width, resolveSize(placeTiles(width, false), heightMeasureSpec));
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    // The row width is the laid-out width, the same as in the measure pass when that width was
    // granted.
    placeTiles(r - l, true);
  }
}
