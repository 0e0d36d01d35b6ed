/*
 * Shows per-item progress statistics in a RecyclerView. onCreateViewHolder inflates a row, and
 * StatisticViewHolder looks up its views once. onBindViewHolder passes the StaDataDTO at that
 * position to bindItem, which switches the row between a completed look (done icon, black text)
 * and an in-progress look (progress bar and a "current/total" count), then tints the medal by
 * position. Each position is its own view type, so holders are not shared between rows.
 */
package app.adapter;

import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.language.learnczech.R;
import com.learn.language.dto.StaDataDTO;

import app.util.AppUtils;

import java.util.List;

/**
 * this is adapter to statistic list view
 */
public class StatisticAdapter
extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Six medal colors are cycled by position. Position 7 takes 7 % 6 = 1, the second entry.
     */
    private final int[] colors = {
            0xff0eb5e2,
            0xfffe326d,
            0xfffba800,
            0xff81c910,
            0xff01ad94,
            0xffad31ca
    };
    private List<StaDataDTO> items;

    public StatisticAdapter(List<StaDataDTO> items) {
        this.items = items;
    }

    private void applyColor(ImageView medal, int position){
        // The medal's background must be a GradientDrawable for this cast to hold.
        GradientDrawable drawable = (GradientDrawable) medal.getBackground();
        drawable.setColor(colors[position % colors.length]);
    }

    private void bindItem(StatisticViewHolder holder, StaDataDTO item, int position){
        holder.titleView.setText(item.title);
        int color = AppUtils.getColor(
                holder.itemView.getContext(), item.isComplete ? R.color.black : R.color.word_solid);
        holder.titleView.setTextColor(color);
        holder.scoreView.setTextColor(color);

        // Exactly one of the done icon and the progress bar is shown, and the score text follows
        // the progress bar.
        holder.doneIcon.setVisibility(item.isComplete ? View.VISIBLE : View.GONE);
        holder.progressBar.setVisibility(item.isComplete ? View.GONE : View.VISIBLE);
        holder.scoreView.setVisibility(!item.isComplete ? View.VISIBLE : View.GONE);

        // Example: curAmount 3 of amount 10 shows "3/10" and a bar at 3 of 10. setMax runs before
        // setProgress so that the progress is measured against the new maximum.
        holder.scoreView.setText(String.format("%s/%s", item.curAmount, item.amount));
        holder.progressBar.setMax(item.amount);
        holder.progressBar.setProgress(item.curAmount);

        applyColor(holder.medalView, position);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        StaDataDTO item = items.get(position);
        bindItem((StatisticViewHolder) holder , item, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.statistic_adapter, parent, false);
        return new StatisticViewHolder(convertView);
    }

    public static class StatisticViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        private final TextView titleView;
        private final TextView scoreView;
        private final ImageView medalView;
        private final LinearProgressIndicator progressBar;
        private final ImageView doneIcon;

        private StatisticViewHolder(View view){
            super(view);

            titleView = view.findViewById(R.id.tvTitle);
            scoreView = view.findViewById(R.id.tvScore);
            medalView = view.findViewById(R.id.imgMedal);
            progressBar = view.findViewById(R.id.progressBar3);
            doneIcon = view.findViewById(R.id.imgDone);

            // The click handler is empty, so a tap on a row has no effect.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
        }
    }

}
