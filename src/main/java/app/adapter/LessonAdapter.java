/*
 * Shows lessons in a RecyclerView, one tile per SubCategoryDTO. onCreateViewHolder inflates a row,
 * and LessonViewHolder sizes it from the screen width and wires its click. onBindViewHolder passes
 * the item at that position to bindItem, which sets the localized title, the score percentage and
 * a badge color chosen by position. Each holder receives the listener when it is created, so
 * setListener must be called before rows are created for taps to reach it, and setLanguage before
 * binding.
 */
package app.adapter;

import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.language.learnczech.R;
import com.learn.language.dto.SubCategoryDTO;

import app.util.AppUtils;

import java.util.List;

/**
 * Adapter for the list of lessons
 */
public class LessonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Badge colors are cycled by row position. With nine entries, position 10 takes 10 % 9 = 1,
     * the second color.
     */
    private final int[] colors = {
            0xff0eb5e2,
            0xfffe326d,
            0xfffba800,
            0xff81c910,
            0xff01ad94,
            0xff745133,
            0xffad31ca,
            0xff3f7695,
            0xff285268};
    private List<SubCategoryDTO> items;
    private OnLessonClickListener listener;
    private String language;

    public LessonAdapter(List<SubCategoryDTO> items) {
        this.items = items;
    }

    private void bindItem(LessonViewHolder holder, SubCategoryDTO item, int position){
        // Kept on the holder so that a tap reports the item last bound to it.
        holder.item = item;
        holder.titleView.setText(AppUtils.getFieldValue(language, item.english, item));
        holder.scoreView.setText(percentText(item));
        ((ViewGroup)holder.titleView.getParent()).setContentDescription(item.english);
        applyColor(holder.scoreView, position);
    }

    private void applyColor(TextView label, int position){
        // This mutates the badge background in place, so the layout must give the score view a
        // GradientDrawable background for the cast to hold.
        GradientDrawable drawable = (GradientDrawable) label.getBackground();
        drawable.setColor(colors[position % colors.length]);
    }

    private String percentText(SubCategoryDTO item){
        // Integer arithmetic truncates: percent 2 of total 3 gives 200 / 3 = 66, shown as "66%".
        // total must be non-zero.
        return (item.percent * 100 / item.total) + "%";
    }

    @Override
    public int getItemCount() {
        return items == null ? 0: items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder is only ever rebound to the row it was
        // created for.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SubCategoryDTO item = items.get(position);
        bindItem((LessonViewHolder) holder , item, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.lesson_recycle_adapter, parent, false);

        return new LessonViewHolder(convertView, listener);
    }

    /**
     * set language of listview
     */
    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * set click listener of item of listview
     */
    public void setListener(OnLessonClickListener listener) {
        this.listener = listener;
    }

    public interface  OnLessonClickListener{
        void onLessonClick(SubCategoryDTO item);
    }

    public static class LessonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private final TextView titleView;
        private final TextView scoreView;
        /**
         * Captured at construction, so a later setListener call does not reach holders that
         * already exist.
         */
        private final OnLessonClickListener listener;
        private SubCategoryDTO item;

        private LessonViewHolder(View view, OnLessonClickListener listener){
            super(view);

            this.listener = listener;
            titleView = view.findViewById(R.id.tvTitle);
            scoreView = view.findViewById(R.id.imgView);


            // Example: a width of 1080 px gives rows 360 px wide, an 86 px bottom margin (1080 *
            // 0.08 = 86.4, truncated) and a 270 px square badge.
            int screen = AppUtils.getScreenWidth(view.getContext());
            int third = screen / 3;

            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(third, LinearLayout.LayoutParams.WRAP_CONTENT);
            rowParams.bottomMargin = (int) (screen * 0.08);
            view.setLayoutParams(rowParams);


            LinearLayout.LayoutParams badgeParams = new LinearLayout.LayoutParams(screen / 4, screen / 4);
            badgeParams.gravity = Gravity.CENTER;
            scoreView.setLayoutParams(badgeParams);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // bindItem sets no text color, so the green stays on this holder after the tap.
            titleView.setTextColor(AppUtils.getColor(view.getContext(), R.color.green));
            if(listener != null){
                listener.onLessonClick(item);
            }

        }


    }
}
