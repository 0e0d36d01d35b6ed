/*
 * Backs a ListView of word tiles that the user picks one at a time. getView reuses rows through a
 * tagged WordViewHolder, resets each label to the selector background, and attaches a click
 * handler. That handler blanks the tile, stops it taking clicks and reports the word and index to
 * the listener. selectWord and selectWordAnimated restore one such tile: they record the word and
 * position, then rebind the given view so getView finds the match, makes it clickable again and
 * optionally animates it once.
 */
package app.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.language.learnczech.R;

import app.util.AppUtils;

import java.util.List;

/**
 * this is word adapter to show a list of words
 */
public class WordAdapter extends ArrayAdapter<String> {
    private List<String> words;
    private OnWordClickListener listener;
    private String selectedWord;
    /**
     * The value -1 matches no row until a selection is made.
     */
    private int selectedPosition = -1;
    private boolean animate;

    public WordAdapter(Context context, List<String> words) {
        super(context, 0, words);
        this.words = words;
    }

    private void onItemClicked(int i, View view){
        TextView tvWord = (TextView) view;
        String word = tvWord.getText().toString();
        // A clicked tile gets the click background, stops taking clicks and loses its text, while
        // the listener still receives the original word.
        setItemStyle(tvWord, ContextCompat.getDrawable(getContext(), R.drawable.bg_item_click), false);
        tvWord.setText("");

        if(listener != null){
            listener.onWordClicked(word, i);
        }

    }

    /**
     * set highlight item of listview according to item clicked
     */
    private void setItemStyle(TextView textView, Drawable backgroundDrawable, boolean isClickable ){
        textView.setBackground(backgroundDrawable);
        textView.setClickable(isClickable);
    }

    @Override
    public String getItem(int i) {
        // Any failed lookup, such as an index past the end of the list, yields "Sample" instead of
        // an exception.
        String value = null;
        try {
            value = words.get(i);
        }catch (Exception e){
            value = "Sample";
        }
        return value;
    }

    /**
     * select word in list
     */
    public void selectWord(String word, int position, TextView wordView){
        selectedWord = word;
        selectedPosition = position;
        // wordView must be a row created by this adapter, because getView reads its WordViewHolder
        // from the tag.
        getView(position, wordView,(ViewGroup) wordView.getParent());
    }

    /**
     * select word in list, optionally animating its item
     */
    public void selectWordAnimated(String word, int position, TextView wordView, boolean animate){
        this.selectedWord = word;
        this.selectedPosition = position;
        this.animate = animate;
        getView(position, wordView,(ViewGroup) wordView.getParent());
    }

    /**
     * set words of list view
     */
    public void setWords(List<String> words) {
        this.words = words;
    }

    /**
     * set listener to detect when click to item of list word
     */
    public void setListener(OnWordClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return words.size();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        WordViewHolder holder;
        if(view == null){
            view = LayoutInflater.from(getContext()).inflate(R.layout.row_item_word, viewGroup, false);
            holder = new WordViewHolder();
            holder.label = view.findViewById(R.id.txtWord);
            view.setTag(holder);

        } else {
            holder = (WordViewHolder) view.getTag();
        }
        // Reset on every bind because a recycled row can still carry the clicked style.
        Drawable backgroundDrawable = ContextCompat.getDrawable(getContext(), R.drawable.selector_items);
        holder.label.setBackground(backgroundDrawable);
        try {
            String value = words.get(i);

            holder.label.setText(value);
            // Example: "dog" at index 3 gets the description "dog_3", which keeps duplicate words
            // distinct.
            holder.label.setContentDescription(value +"_"+ i);
            // A match needs both the word and the index. Clearing selectedWord makes the restore
            // happen once, and animate is cleared the same way.
            if(value.equals(selectedWord) && i == selectedPosition){
                selectedWord = null;
                setItemStyle(holder.label, backgroundDrawable, true);
                if(animate){
                    animate = false;
                    AppUtils.animateView(holder.label, 16f);
                }
            }

            holder.label.setOnClickListener(tv -> onItemClicked(i, tv));
        }catch (Exception e){
            e.printStackTrace();
        }

        return view;
    }

    public interface OnWordClickListener{
        void onWordClicked(String word, int position);
    }
    private static class WordViewHolder{
        private TextView label;
    }

}
