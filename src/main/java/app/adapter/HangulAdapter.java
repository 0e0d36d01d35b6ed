/*
 * Shows letters in a RecyclerView grid, one cell per HangulDTO with the letter and its name, and
 * forwards a tapped cell's DTO to the listener set through setListener. The list is kept as given,
 * so later changes to it show only after the caller notifies the adapter.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.language.learnczech.R;
import com.learn.language.dto.HangulDTO;

import java.util.ArrayList;

/**
 * Adapter for the alphabet grid: one cell per letter with its name; a tap reports the letter.
 */
public class HangulAdapter extends RecyclerView.Adapter<HangulAdapter.HangulViewHolder> {
    private final ArrayList<HangulDTO> items;
    /**
     * May stay null, in which case taps do nothing. It can also be set after binding, because the
     * click lambda reads the field at tap time.
     */
    private HangulItemListener listener;

    public HangulAdapter(ArrayList<HangulDTO> items) {
        this.items = items;
    }

    public void setListener(HangulItemListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public HangulViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HangulViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.hangul_adapter, parent, false));
    }

    @Override
    public void onBindViewHolder(HangulViewHolder holder, int position) {
        HangulDTO item = items.get(position);
        holder.letterView.setText(item.letter);
        holder.nameView.setText(item.name);
        holder.itemView.setOnClickListener(view -> {
            if (listener != null) {
                listener.onHangulClick(item);
            }
        });
    }

    public interface HangulItemListener {
        void onHangulClick(HangulDTO hangulDTO);
    }

    /**
     * Looks up the two text views once per inflated cell, so binding does not search the layout
     * again.
     */
    static class HangulViewHolder extends RecyclerView.ViewHolder {
        private final TextView letterView;
        private final TextView nameView;

        HangulViewHolder(View view) {
            super(view);
            letterView = view.findViewById(R.id.tvLetter);
            nameView = view.findViewById(R.id.tvName);
        }
    }
}
