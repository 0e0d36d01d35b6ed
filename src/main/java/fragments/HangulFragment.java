/*
 * Fragment that shows one alphabet set, chosen by an integer type, as a four-column grid and
 * passes item taps to an optional HangulListener. newInstance stores the type in the arguments,
 * onCreate reads it back, and onViewCreated builds the grid from it.
 */
package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.HangulAdapter;
import app.alphabet.CzechAlphabet;

import com.language.learnczech.R;
import com.learn.language.dto.HangulDTO;

import java.util.ArrayList;

public class HangulFragment extends Fragment implements HangulAdapter.HangulItemListener {
  private int type;
  private HangulListener listener;

  /**
   * The type is kept in the arguments so it is still there when the system recreates the fragment.
   */
  public static HangulFragment newInstance(int type) {
    Bundle bundle = new Bundle();
    bundle.putInt("type", type);
    HangulFragment hangulFragment = new HangulFragment();
    hangulFragment.setArguments(bundle);
    return hangulFragment;
  }

  @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
      return layoutInflater.inflate(R.layout.hangul_screen, viewGroup, false);
    }

  public void setupRecycler() {
    // requireView means this can run only after onCreateView has returned a view, which
    // onViewCreated guarantees.
    RecyclerView recycler = requireView().findViewById(R.id.recycleView);
    // Four columns, scrolling vertically.
    GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4, RecyclerView.VERTICAL, false);
    recycler.setLayoutManager(layoutManager);
    // type is read from the arguments in onCreate, which runs before the view is created, so the
    // correct alphabet set is loaded here.
    ArrayList<HangulDTO> items = new CzechAlphabet().getAlphabetFor(type);
    HangulAdapter adapter = new HangulAdapter(items  );
    adapter.setListener(this);
    recycler.setAdapter(adapter);
  }

  @Override
  public void onViewCreated(View view, Bundle bundle) {
    super.onViewCreated(view, bundle);
    setupRecycler();
    onDataReady();
  }

  /**
   * Empty hook, called once the grid has been set up.
   */
  public void onDataReady() {
  }

  public void setListener(HangulListener hangulListener) {
    this.listener = hangulListener;
  }

  @Override
  public void onHangulClick(HangulDTO hangulDTO) {
    // Clicks are dropped when no listener is set.
    if (listener != null) {
      listener.onHangulSelected(hangulDTO);
    }
  }

  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    Bundle arguments = getArguments();
    if (arguments != null) {
      this.type = arguments.getInt("type");
    }
  }

  public interface HangulListener {
    void onHangulSelected(HangulDTO hangulDTO);
  }
}
