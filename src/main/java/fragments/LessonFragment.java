/*
 * Screen for one category: a toolbar with its localized title and image, a horizontal list of its
 * subcategories, and menu actions that open practice or quiz screens for all of them. newInstance
 * puts the category and image into the arguments, onCreate reads them, onViewCreated sets up the
 * views and starts an asynchronous load, and onDataLoaded fills the list and the count. Clicking a
 * subcategory opens its lesson, with some subcategory ids remapped, and onDestroyView drops the
 * list and the adapter.
 */
package fragments;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.LessonAdapter;
import app.util.AppPreferences;
import app.util.AppUtils;
import app.util.DataCallback;

import com.language.learnczech.R;
import com.learn.language.AdToolbarActivity;
import com.learn.language.LessonActivity;
import com.learn.language.PracticeActivity;
import com.learn.language.QuizActivity1;
import com.learn.language.dto.BaseData;
import com.learn.language.dto.CategoryDTO;
import com.learn.language.dto.SubCategoryDTO;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LessonFragment extends Fragment
    implements DataCallback, LessonAdapter.OnLessonClickListener {
  private int imageRes;
  private CategoryDTO category;
  private String categoryName;
  private RecyclerView recycler;
  private TextView sizeText;
  private List<SubCategoryDTO> subCategories;
  private AppPreferences userPrefs;

  /**
   * Does nothing until subcategories have loaded. Joins their ids with commas, so ids 3, 7 and 9
   * give "3,7,9" once the trailing comma is removed, and sends that string with the category name.
   */
  private void openActivity(Class<? extends AdToolbarActivity> activityClass) {
    if (subCategories != null && subCategories.size() > 0) {
      StringBuilder ids = new StringBuilder();
      for (SubCategoryDTO sub : subCategories) {
        ids.append(sub.subId).append(",");
      }
      ids.deleteCharAt(ids.length() - 1);
      Intent intent = new Intent(getActivity(), activityClass);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.putExtra("ids", ids.toString());
      intent.putExtra("cateName", categoryName);
      startActivity(intent);
    }
  }

  /**
   * The toolbar's up arrow acts like the back button.
   */
  private static void onNavigateBack(AppCompatActivity activity, View view) {
    activity.onBackPressed();
  }

  public static LessonFragment newInstance(
      CategoryDTO categoryDTO, int imageRes) {
    LessonFragment lessonScreen = new LessonFragment();
    Bundle bundle = new Bundle();
    bundle.putSerializable("item", categoryDTO);
    bundle.putInt("image", imageRes);
    lessonScreen.setArguments(bundle);
    return lessonScreen;
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
    menuInflater.inflate(R.menu.lesson_menu, menu);
    // Hides the shared menu's search action on this screen.
    menu.findItem(R.id.action_search).setVisible(false);
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.lesson_screen, container, false);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Releases the loaded list and unhooks the adapter's listener so the destroyed view holds no
    // reference back to this fragment.
    if (subCategories != null) {
      subCategories.clear();
      subCategories = null;
    }
    if (recycler != null && recycler.getAdapter() != null) {
      LessonAdapter adapter =
          (LessonAdapter) recycler.getAdapter();
      if (adapter != null) {
        adapter.setListener(null);
      }
      recycler.setAdapter(null);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem menuItem) {
    int itemId = menuItem.getItemId();
    // action_quiz opens PracticeActivity and action_quiz1 opens QuizActivity1; any other item only
    // gets the default handling.
    Class<? extends AdToolbarActivity> activityClass =
        itemId == R.id.action_quiz
            ? PracticeActivity.class
            : (itemId == R.id.action_quiz1) ? QuizActivity1.class : null;
    if (activityClass != null) {
      openActivity(activityClass);
    }
    return super.onOptionsItemSelected(menuItem);
  }

  public void setupViews(View view) {
    Toolbar toolbar = view.findViewById(R.id.toolbar);
    AppCompatActivity activity = (AppCompatActivity) getActivity();
    // Setup is skipped when there is no activity or it is finishing, so no load starts either.
    if (activity == null || activity.isFinishing()) {
      return;
    }
    activity.setSupportActionBar(toolbar);
    if (activity.getSupportActionBar() != null) {
      activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      activity.getSupportActionBar().setDisplayShowHomeEnabled(true);
    }
    toolbar.setNavigationOnClickListener(
        view1 -> onNavigateBack(activity, view1));
    userPrefs = AppPreferences.getInstance(getActivity());
    recycler = view.findViewById(R.id.recycleView);
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
    recycler.setLayoutManager(linearLayoutManager);
    TextView titleView = view.findViewById(R.id.tvTitle);
    sizeText = view.findViewById(R.id.tvSize);
    String languageList = userPrefs.getLanguageList();
    // category comes from the arguments in onCreate; if it is missing, this line throws.
    String title =
        AppUtils.getFieldValue(languageList, category.english, category);
    // The localized title is kept as the name sent to the practice and quiz screens.
    categoryName = title;
    titleView.setText(title.toUpperCase());
    ImageView imageView = view.findViewById(R.id.imgView);
    imageView.setImageResource(imageRes);
    ((GradientDrawable) imageView.getBackground()).setColor(0xff47ba04);
    loadSubCategories();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    setupViews(view);
  }

  public void loadSubCategories() {
    // Passes 2 and the category id to the shared task runner; the results arrive in onDataLoaded.
    AppUtils.runTaskWithListener(requireContext(), this, 2, category.cateId);
  }

  @Override
  public void onDataLoaded(ArrayList<? extends BaseData> items) {
    // A null or empty result leaves the list empty and the count hidden.
    if (items != null && items.size() > 0) {
      // The cast relies on this load returning subcategory items.
      subCategories = (List<SubCategoryDTO>) items;
      LessonAdapter lessonAdapter = new LessonAdapter(subCategories);
      lessonAdapter.setLanguage(userPrefs.getLanguageList());
      lessonAdapter.setListener(this);
      recycler.setAdapter(lessonAdapter);
      sizeText.setText(
          String.format(Locale.getDefault(), "(%d)", items.size()));
      sizeText.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onLessonClick(SubCategoryDTO subCategoryDTO) {
    // For non-premium users with no network, categories with id 20 or above show a toast instead
    // of opening the lesson.
    if (!userPrefs.isPremium() && category.cateId >= 20 && !AppUtils.isNetworkAvailable(requireContext())) {
      Toast.makeText(
              getActivity(),
              getString(R.string.label_notification_internet),
              Toast.LENGTH_SHORT)
          .show();
      return;
    }
    Intent intent = new Intent(getContext(), LessonActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    int subId = subCategoryDTO.subId;
    // In category 5, ids 39 to 42 are rotated: 39 becomes 42, and 40, 41 and 42 become 39, 40 and
    // 41. Ids above 42, and all ids in other categories, pass through unchanged.
    if (subCategoryDTO.cateId == 5 && subId >= 39) {
      if (subId == 39) {
        subId += 3;
      } else if (subId <= 42) {
        subId--;
      }
    }
    intent.putExtra("subId", subId);
    intent.putExtra(
        "title",
        AppUtils.getFieldValue(
            userPrefs.getLanguageList(), subCategoryDTO.english,subCategoryDTO));
    startActivity(intent);
  }

  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    // Turns on the options menu so that onCreateOptionsMenu and onOptionsItemSelected are called.
    setHasOptionsMenu(true);
    Bundle arguments = getArguments();
    if (arguments != null) {
      category = (CategoryDTO) arguments.getSerializable("item");
      imageRes = arguments.getInt("image");
    }
  }
}
