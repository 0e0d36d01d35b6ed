/*
 * Dialog that offers the premium in-app purchase. It lays out an info panel and, once a billing
 * manager is supplied, queries the details of the single premium product. onBillingReady must be
 * called before the query can run; the result is stored in premiumSku, which the upgrade button
 * uses to start the purchase. The close and upgrade buttons both dismiss the dialog.
 */
package fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.DialogFragment;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.language.learnczech.R;

import billing.BillingManager;

import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class ProFragment extends DialogFragment implements View.OnClickListener {

  private BillingManager billingManager;
  private ProgressBar progressBar;
  private SkuDetails premiumSku;

  private void loadSkuDetails() {
    // Shows the spinner while the query is pending; only a successful, non-empty result hides it.
    setLoading(true);
    querySkuDetails();
  }

  /**
   * A response code of 0 means OK in the billing library, and only the first product in the list
   * is kept.
   */
  private void onSkuDetailsResult(BillingResult billingResult, List list) {
    if (billingResult.getResponseCode() != 0) {
      Log.w("ProFragment", "Unsuccessful query for type: inapp. Error code: " + billingResult.getResponseCode());
    } else if (list != null && list.size() > 0) {
      Log.i("ProFragment", "skuDetailsList " + list.size() + " sku " + ((SkuDetails) list.get(0)).getSku());
      premiumSku = (SkuDetails) list.get(0);
      setLoading(false);
    }
  }

  public static ProFragment newInstance(String title) {
    ProFragment instance = new ProFragment();
    Bundle bundle = new Bundle();
    bundle.putString("title", title);
    instance.setArguments(bundle);
    return instance;
  }

  private void querySkuDetails() {
    Log.d("ProFragment", "Upgrade button clicked; launching purchase flow for upgrade.");
    ArrayList skuList = new ArrayList();
    skuList.add("premium");
    // Asks for in-app details of the single product id "premium"; the answer goes to
    // onSkuDetailsResult.
    this.billingManager.getClient().querySkuDetailsAsync("inapp", skuList, (billingResult, list) -> onSkuDetailsResult(billingResult, list));
  }

  private void setLoading(boolean loading) {
    // The progress bar is null until onCreateView runs, so a result that arrives earlier changes
    // nothing on screen.
    if (progressBar != null) {
      progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }
  }

  @Override
  public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
    View view = layoutInflater.inflate(R.layout.pro_screen, viewGroup, false);
    this.progressBar = view.findViewById(R.id.screen_wait);
    view.findViewById(R.id.imgClose).setOnClickListener(this);
    view.findViewById(R.id.tvUpgrade).setOnClickListener(this);
    LinearLayout linearLayout = view.findViewById(R.id.llInfo);
    RelativeLayout.LayoutParams layoutParams =
        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    // The panel margin is a tenth of the screen height, or a twenty-fourth when the font scale is
    // 1.15 or more; a 2400 px screen gives 240 px, or 100 px with large fonts.
    int screenHeight = AppUtils.getScreenHeight(getActivity());
    float fontScale = getResources().getConfiguration().fontScale;
    int divisor = 10;
    if(fontScale >= 1.15){
      divisor = 24;
    }
    int margin = screenHeight / divisor;
    layoutParams.setMargins(0, margin, 0, margin);
    linearLayout.setLayoutParams(layoutParams);
    ImageView imageView = view.findViewById(R.id.imgPro);
    // The image is a square one twelfth of the screen height, and its top margin is the panel
    // margin minus a twenty-fourth; on a 2400 px screen that is a 200 px square with a 140 px
    // margin, or a 0 px margin with large fonts.
    RelativeLayout.LayoutParams imageParams =
        new RelativeLayout.LayoutParams(screenHeight / 12, screenHeight / 12);
    imageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    imageParams.setMargins(0, margin - (screenHeight / 24), 0, 0);
    imageView.setLayoutParams(imageParams);
    return view;
  }

  public void onBillingReady(BillingManager billingManager) {
    this.billingManager = billingManager;
    loadSkuDetails();
  }

  @Override
  public void onClick(View view) {
    int id = view.getId();
    // Only the close and upgrade buttons are handled, and other views return early. Upgrade hands
    // premiumSku to the purchase flow only once product details have arrived, and both buttons
    // then dismiss.
    if (id != R.id.imgClose) {
      if (id != R.id.tvUpgrade) {
        return;
      }
      if (this.premiumSku != null) {
        this.billingManager.getClient().launchPurchaseFlow(this.premiumSku);
      }
    }
    dismiss();
  }

  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    // The normal dialog style, themed with CustomDialog.
    setStyle(STYLE_NORMAL, R.style.CustomDialog);
  }
}
