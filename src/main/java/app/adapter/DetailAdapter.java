/*
 * Renders word or example rows: native text, an optional romanization line and a translation,
 * sized and coloured from AppPreferences on every bind, plus a favourite check box on word rows
 * only. The host moves the highlight through setSelectedPosition. A tick writes the favourite into
 * the row object and, through a background task, into the database.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.language.learnczech.R;
import com.learn.language.dto.DetailDTO;

import app.util.AppPreferences;
import app.util.AppUtils;

import java.util.List;

/**
 * Adapter for the list of words or examples of a screen
 */
public class DetailAdapter extends ArrayAdapter<DetailDTO> {
    private final boolean exampleMode;
    private final AppPreferences prefs;
    /**
     * -1 matches no row index. The setter does not redraw, so the caller refreshes the list after
     * calling it.
     */
    private int selectedPosition = -1;

    public DetailAdapter(Context context, List<DetailDTO> items, boolean exampleMode) {
        super(context, 0, items);
        this.exampleMode = exampleMode;
        prefs = AppPreferences.getInstance(context);
    }

    /**
     * Stores the new state through a DataTask (task 5); example rows have no favourite.
     */
    private void onFavoriteClicked(DetailDTO item, CheckBox box) {
        // The click has already toggled the box, so its state is the new value. Keeping it on the
        // row object keeps the tick right when the view is rebound.
        item.favorite = box.isChecked() ? 1 : 0;
        AppUtils.runTaskWithTextAndValue(getContext(), 5, String.valueOf(item.favorite), item.id);
    }

    /**
     * Examples are read and counted in the example table, words in the korean table.
     */
    public boolean isExampleMode() {
        return exampleMode;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.row_detail, viewGroup, false);
        }
        DetailDTO item = getItem(i);
        TextView nativeText = view.findViewById(R.id.tvKorean);
        TextView romaText = view.findViewById(R.id.tvPinyin);
        TextView translation = view.findViewById(R.id.tvEnglish);
        CheckBox favorite = view.findViewById(R.id.cbFavorite);
        // Romanization and translation use three quarters of this size, so 20 gives 15.
        int size = prefs.getTextSize();

        nativeText.setText(AppUtils.getLocalizedText(getContext().getString(R.string.lang), item, true));
        nativeText.setTextSize(size);
        nativeText.setTextColor(Color.parseColor(prefs.getNativeColor()));
        // Example rows have no "1" columns, so they read the plain language field.
        translation.setText(AppUtils.getLocalizedText(prefs.getLanguageList(), item, exampleMode));
        translation.setTextSize(size * 0.75f);
        // Hidden when the setting is off or when the row has no romanization.
        boolean showRoma = prefs.isShowRomanization() && !AppUtils.isBlank(item.pinyin);
        romaText.setVisibility(showRoma ? View.VISIBLE : View.GONE);
        romaText.setText(item.pinyin);
        romaText.setTextSize(size * 0.75f);
        romaText.setTextColor(Color.parseColor(prefs.getRomaColor()));

        view.setBackgroundResource(i == selectedPosition ? R.color.lists_selected : R.color.white);
        favorite.setVisibility(exampleMode ? View.GONE : View.VISIBLE);
        favorite.setChecked(item.favorite == 1);
        // Set on each bind, so a recycled box writes to the row it now shows.
        favorite.setOnClickListener(v -> onFavoriteClicked(item, favorite));
        return view;
    }
}
