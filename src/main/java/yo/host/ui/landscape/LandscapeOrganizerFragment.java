/*
 * The fragment shows a vertical list of landscape categories, and each category row holds its own
 * horizontal list of landscape thumbnails. One ConcatAdapter joins an optional cover card in
 * front, the category rows, and a footer behind. A LandscapeOrganizerViewModel drives the screen:
 * doCreateView subscribes to its LiveData and listener streams, and the handlers below turn those
 * events into adapter notifications, scrolls, dialogs, toasts, progress and activity launches.
 * Activity results and permission results come back through onActivityResult,
 * onRequestPermissionsResult and the PermissionManager callbacks, and are passed on to the view
 * model. Each row's inner RecyclerView is registered in categoryLists under its category id when
 * the row is bound, which is how item and thumbnail events reach the right inner adapter.
 */
package yo.host.ui.landscape;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

import yo.lib.android.BaseFragment;
import app.core.host.ui.ActivityResultHandler;
import app.core.host.ui.ads.AdsManager;
import app.core.host.ui.widget.ButtonHighlighter;
import app.core.host.ui.widget.GalleryPicker;
import app.core.permission.PermissionManager;
import app.core.permission.PermissionRequester;
import app.core.permission.PermissionResultCallback;
import app.core.state.BindingDialogState;
import app.core.state.EditorLaunchRequest;
import app.core.state.ErrorMessage;
import app.core.state.LandscapeProperty;
import app.ui.model.PermissionRequest;

import app.landscape.category.ActionModeState;
import app.landscape.category.CategoryState;
import app.landscape.category.CategoryViewItem;
import app.landscape.category.CreateCategoryScroll;
import app.landscape.category.ItemChange;
import app.landscape.category.LandscapeDialogState;
import app.landscape.category.LandscapeItem;
import app.landscape.category.ResourceState;
import app.landscape.category.ScrollRequest;
import app.landscape.category.util.LandscapeActions;

import lib.android.DeviceInfo;
import rs.lib.mp.Logger;
import lib.android.collection.ListUtils;
import lib.android.ui.display.DisplayUtil;
import lib.android.ui.util.DrawableUtils;
import lib.android.ui.util.ImagePickerIntents;
import lib.android.ui.util.PermissionUtils;
import lib.android.ui.util.ToastUtils;
import lib.android.ui.view.FragmentUtils;
import lib.android.ui.view.util.ViewUtil;
import lib.android.util.Assertions;
import lib.android.DeviceFlags;

import app.lib.host.config.SettingsHolder;
import rs.lib.mp.RsFlags;
import rs.lib.mp.ErrorReporter;
import rs.lib.mp.geom.Size;
import rs.lib.mp.locale.Translator;

import yo.activity.LandscapeIntentFactory;
import yo.host.ui.landscape.actionmode.ActionModeController;
import yo.host.ui.landscape.card.CoverFragment;
import yo.host.ui.landscape.card.CoverViewModel;
import yo.host.ui.landscape.card.FooterViewAdapter;
import yo.host.ui.landscape.card.LandscapeCardActivity;
import yo.host.ui.landscape.card.LandscapeCardDialogActivity;
import yo.host.ui.landscape.categoryitems.CategoryItemsActivity;
import yo.host.ui.landscape.card.LandscapeCoverShareController;
import yo.host.ui.landscape.dialog.ConfirmDialogHelper;
import yo.host.ui.landscape.helper.LandscapeIntents;
import yo.host.ui.landscape.helper.LandscapeMenuHelper;
import yo.host.ui.landscape.helper.ResultCodeMapper;
import yo.host.ui.landscape.helper.ScreenMetrics;
import yo.host.ui.landscape.helper.ThumbnailLoader;
import yo.host.ui.landscape.helper.thumbnail.LandscapeThumbnailLoader;
import yo.host.ui.landscape.organizer.LandscapeOrganizerViewModel;
import yo.host.ui.landscape.view.BannerViewHolder;
import yo.host.ui.landscape.view.CategoryActionsView;
import yo.host.ui.landscape.view.CategoryStubViewHolder;
import yo.host.ui.landscape.view.CreateLandscapeCategoryViewHolder;
import yo.host.ui.landscape.view.ItemViewHolder;
import yo.host.ui.landscape.view.LandscapeCardAdapter;
import yo.host.ui.landscape.view.LandscapeItemListener;
import yo.host.ui.landscape.view.LandscapeItemViewHolder;
import yo.host.ui.landscape.view.LandscapeViewHolder;
import yo.host.ui.landscape.view.RandomLandscapeCategoryViewHolder;
import yo.host.ui.landscape.view.SpecialItemViewHolder;
import yo.lib.mp.gl.landscape.model.LandscapeInfo;
import yo.lib.mp.gl.landscape.model.LandscapeInfoCollection;
import yo.skyeraser.activity.SkyEraserActivity;
import yo.skyeraser.ui.view.ProgressView;
import yo.weather.ui.mp.stations.FooterState;

public class LandscapeOrganizerFragment extends BaseFragment {
    private View rootView;
    private CoverViewModel cardViewModel;
    private LandscapeOrganizerViewModel viewModel;
    /**
     * Edge length in pixels of the square thumbnail, read from ScreenMetrics in doCreateView. It
     * sets the item views' width and height, the thumbnail loader's size, and several scroll
     * offsets.
     */
    private int thumbnailSize;
    private LandscapeThumbnailLoader thumbnailLoader;
    private Button actionButton;
    private Drawable keyIcon;
    private Drawable timeIcon;
    /**
     * The confirmation dialog opened by showDialog. It is set back to null when that dialog
     * reports a dismiss, or when updateDialog receives a state that is no longer visible.
     */
    private AlertDialog dialog;
    /**
     * Set once a scroll to a selected item has been issued or judged unnecessary.
     * CategoryViewHolder.bind only replays the view model's last scroll command while this is
     * still false.
     */
    private boolean scrollPending;
    /**
     * Created anew for each permission request. onActivityResult offers every result to it first,
     * and only unclaimed results reach the view model.
     */
    private ActivityResultHandler activityResultHandler;
    private PermissionRequester permissionRequester;
    private View contentSection;
    private Drawable arrowIcon;
    private ActionModeController menuController;
    private AdsManager adsManager;
    /**
     * True from the moment startLandscapeCard launches the card activity until onResume or a hide.
     * onStop and onStart read it, so ads are not paused and banners are not refreshed around that
     * trip.
     */
    private boolean cardOpened;
    private LandscapeCoverShareController shareController;
    private LandscapeItemListener itemListener;
    private PermissionManager permissionManager;
    private ProgressView progressView;
    private View coverView;
    private Toolbar toolbar;
    private RecyclerView categoriesList;
    private LandscapeCardAdapter cardAdapter;
    private CategoryAdapter categoryAdapter;
    private ConcatAdapter concatAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * One pool shared by every row's inner list, so item holders recycled in one category row can
     * be reused in another.
     */
    private RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();
    /**
     * Maps a category id to the inner list that currently shows it. CategoryViewHolder.bind fills
     * it. A recycled row is re-registered under its new id, and onCategoryEvent drops the entry of
     * a category that became empty.
     */
    private Map<String, RecyclerView> categoryLists = new HashMap<>();
    /**
     * Views collected by addPendingEdit. onResume enables each of them again and then empties the
     * list.
     */
    private List<View> pendingViews = new ArrayList<>();
    /**
     * Banner holders keyed by their position in the category adapter, recorded each time one is
     * bound.
     */
    private SparseArray<BannerViewHolder> bannerHolders = new SparseArray<>();

    static {
        // Runs once when the class loads, before any instance exists, so AppCompat can inflate
        // vector drawables referenced from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public LandscapeOrganizerFragment() {
        setLogTag("LandscapeOrganizerFragment");
    }

    /**
     * The event carries the item and its position inside its own category. The inner list is found
     * by the item's category id, and only that position is redrawn. If no list is registered for
     * the category, the event is only logged.
     */
    private void onThumbnailReady(ThumbnailLoader.ThumbnailReadyEvent event) {
        int position = event.position;
        LandscapeItem item = event.item;
        RecyclerView list = this.categoryLists.get(item.categoryId);
        if (list == null) {
            Logger.logf("LandscapeOrganizerFragment", "onThumbnailReady: list NOT found for %s", item.categoryId);
            return;
        }
        list.getAdapter().notifyItemChanged(position);
    }

    private void onProgressCancelled(Object event) {
        this.viewModel.cancelProgress();
    }

    private void onButtonStateChanged(Boolean visible) {
        updateActionButton(visible);
    }

    private void onDialogDismissed(Object event) {
        this.dialog = null;
    }

    private void onDialogEvent(BindingDialogState event) {
        updateDialog(event);
    }

    private void onItemChanged(Integer index) {
        this.categoryAdapter.notifyItemChanged(index.intValue());
    }

    private void onConfirmRequested(BindingDialogState event) {
        showConfirmDialog(event);
    }

    /**
     * With the cover hidden, the content section is padded down by the toolbar height so it starts
     * below the toolbar. With the cover shown, the top padding is 0 and the cover sits under the
     * transparent toolbar. getHeight returns 0 until the toolbar has been laid out. Returns null
     * because the method is used as a Kotlin Unit callback.
     */
    private Unit updateContentPadding(boolean coverVisible) {
        int height = !coverVisible ? this.toolbar.getHeight() : 0;
        View view = this.rootView.findViewById(yo.app.R.id.content_section);
        view.setPadding(view.getPaddingLeft(), height, view.getPaddingRight(), view.getPaddingBottom());
        return null;
    }

    private Unit onPermissionRequested(PermissionRequester.Request request) {
        requestPermissions(request);
        return null;
    }

    /**
     * Dispatches on the request code. Each launcher passes that same code to
     * startActivityForResult, so the result returns to onActivityResult under it. Code 10 opens
     * the gallery picker without a result code, and unlisted codes launch nothing. onActionHandled
     * is called for every request, launched or not, so the view model can clear it.
     */
    private void handleAction(EditorLaunchRequest action) {
        int requestCode = action.requestCode;
        switch (requestCode) {
            case 2:
                startImageCapture(action);
                break;
            case 3:
                startCropActivity(requestCode);
                break;
            case 4:
                startGalleryPicker(action);
                break;
            case 6:
                startActivityWithExtras(action);
                break;
            case 7:
                startSkyEraserForLandscape(action);
                break;
            case 9:
                startSkyEraserNewPhoto(action);
                break;
            case 10:
                GalleryPicker.open(requireActivity(), action.uri);
                break;
            case 11:
            // Codes 11, 12 and 13 all open the same photo picker. They differ only in the code the
            // result comes back under.
            case 12:
            case 13:
                startPhotoPicker(requestCode);
                break;
            case 16:
                startLandscapeCard(action);
                break;
            default:
                break;
        }
        this.viewModel.onActionHandled(action);
    }

    private void updateCategories() {
        this.categoryAdapter.updateItems();
    }

    /**
     * Compares whether the card adapter currently shows a cover with whether one is wanted, and
     * acts only on a mismatch. For example, visible=true with an adapter holding 0 items calls
     * updateCoverVisibility(true). visible=true with 1 item does nothing. A missing adapter counts
     * as showing no cover.
     */
    private void onCoverCountChanged(Boolean visible) {
        LandscapeCardAdapter adapter = this.cardAdapter;
        if ((adapter != null && adapter.getItemCount() > 0) != visible.booleanValue()) {
            updateCoverVisibility(visible);
        }
    }

    /**
     * Handles three cases in order. A changed category redraws its whole row and, when a selection
     * index is given, scrolls to it. An empty category rebuilds the row list and forgets the row's
     * inner list. Any other state swaps the category into the row's inner adapter and scrolls to
     * its first selected item.
     */
    private void onCategoryEvent(CategoryState event) {
        Logger.debug("LandscapeOrganizerFragment", "onCategoryStateChanged: onCategoryStateChanged %s", event.categoryId);
        if (event.changed) {
            Logger.logf("LandscapeOrganizerFragment", "onCategoryStateChanged: updating %s category view", event.categoryId);
            int adapterPosition = this.categoryAdapter.indexOfCategory(event.categoryId);
            this.categoryAdapter.notifyItemChanged(adapterPosition);
            if (event.selectedIndex != -1) {
                // Posted so the scroll runs after the row has been rebound by the
                // notifyItemChanged above.
                this.categoriesList.post(() -> scrollToSelectedItem(adapterPosition, event));
            }
            return;
        }
        if (event.empty) {
            Logger.logf("LandscapeOrganizerFragment", "onCategoryStateChanged: removing category %s", event.categoryId);
            this.categoryAdapter.updateItems();
            // Removing the mapping keeps later item events from reaching a list that may be
            // recycled for another category.
            this.categoryLists.remove(event.categoryId);
            return;
        }
        RecyclerView list = this.categoryLists.get(event.categoryId);
        if (list == null) {
            Logger.debug("LandscapeOrganizerFragment", "onCategoryStateChanged: item list NOT found");
            return;
        }
        CategoryItemsAdapter categoryItemsAdapter = (CategoryItemsAdapter) list.getAdapter();
        List<CategoryViewItem> categories = this.viewModel.getCategories().getValue();
        if (categories == null) {
            Logger.warn("LandscapeOrganizerFragment", "onCategoryStateChanged: categories NOT loaded");
            Logger.error("categories NOT loaded");
            return;
        }
        // Position of the category with the event's id in the view model's list, or -1 when none
        // matches. The scroll below uses this index, not the adapter position.
        int categoryIndex = ListUtils.indexOf(categories, new ListUtils.Predicate<CategoryViewItem>() {
            @Override
            protected boolean test() {
                return ((CategoryViewItem) item).id.equals(event.categoryId);
            }
        });
        CategoryViewItem category = categoryIndex == -1 ? null : categories.get(categoryIndex);
        if (category == null) {
            Logger.warn("LandscapeOrganizerFragment", "onCategoryStateChanged: category NOT found");
            Logger.error("category NOT found");
            return;
        }
        Logger.debug("LandscapeOrganizerFragment", "onCategoryStateChanged: updating items");
        categoryItemsAdapter.replaceCategory(category);
        // Index of the first item flagged selected. With no selected item, no scroll is made.
        int selectedIndex = ListUtils.indexOf(category.items, new ListUtils.Predicate<LandscapeItem>() {
            @Override
            protected boolean test() {
                return ((LandscapeItem) item).selected;
            }
        });
        if (selectedIndex != -1) {
            scrollToItem(categoryIndex, selectedIndex);
        }
    }

    /**
     * Keeps the bound cover view so updateAuthor and updateBottomRightIcon can reach its children.
     * Everything after that runs only in portrait mode. Any earlier CoverFragment is removed by
     * tag so only one stays attached. The new fragment gets the theme's action bar height and the
     * cover view, and the view model is told the item is bound. commitAllowingStateLoss lets the
     * add go through even after state has been saved.
     */
    private void onCoverViewBound(View view, LandscapeItem item) {
        Logger.log("LandscapeOrganizerFragment", "onCoverViewBound:");
        this.coverView = view;
        if (!this.viewModel.portraitMode.getValue().booleanValue()) {
            return;
        }
        FragmentUtils.removeFragment(getChildFragmentManager(), "CoverFragment");
        CoverFragment coverFragment = CoverFragment.factory.create(item);
        getChildFragmentManager().beginTransaction().add(coverFragment, "CoverFragment").commitAllowingStateLoss();
        this.coverView.setOnClickListener(v -> onCoverClicked(v));
        TypedValue typedValue = new TypedValue();
        // resolveAttribute resolves the theme's actionBarSize. complexToDimensionPixelSize turns
        // the dimension into pixels for the current density: 56dp at density 3.0 gives 168 px. If
        // the attribute does not resolve, no height is passed.
        if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            coverFragment.setActionBarHeight(TypedValue.complexToDimensionPixelSize(typedValue.data, getActivity().getResources().getDisplayMetrics()));
        }
        coverFragment.setCoverView(view);
        this.viewModel.onItemBound(item);
    }

    /**
     * Changes of the current item are shown in the cover card only in portrait mode. Otherwise
     * they are ignored here.
     */
    private void onLandscapeSelected(LandscapeItem item) {
        if (!this.viewModel.portraitMode.getValue().booleanValue()) {
            return;
        }
        showLandscapeCard(item);
    }

    /**
     * A visible cover takes the view model's current item, and a hidden cover takes null. The
     * toolbar is restyled either way, because its colour depends on the cover.
     */
    private void updateCoverVisibility(Boolean visible) {
        Logger.logf("LandscapeOrganizerFragment", "onCoverVisibilityChanged: %b", visible);
        if (visible) {
            this.cardAdapter.setCoverItem(this.viewModel.currentItem.getValue());
        } else {
            this.cardAdapter.setCoverItem(null);
        }
        updateToolbarStyle();
    }

    /**
     * Only the Yes button does anything: it confirms the pending action through the view model's
     * action mode controller. No and cancel close the dialog without a call. This dialog is not
     * kept in the dialog field, so updateDialog cannot dismiss it.
     */
    private void showConfirmDialog(BindingDialogState state) {
        if (state != null && state.visible) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(state.message);
            builder.setPositiveButton(Translator.get("Yes"), (dialogInterface, which) -> onConfirmYes(dialogInterface, which));
            builder.setNegativeButton(Translator.get("No"), (dialogInterface, which) -> {});
            AlertDialog alertDialog = builder.create();
            alertDialog.setOnCancelListener(dialogInterface -> {});
            alertDialog.show();
        }
    }

    private void onMenuChanged(ActionModeState state) {
        invalidateMenu();
    }

    /**
     * An immediate request is applied in the current call. Any other is posted to the categories
     * list so it runs after pending layout work.
     */
    private void onItemScrollStateChanged(ScrollRequest state) {
        Logger.logf("LandscapeOrganizerFragment", "onItemScrollStateChanged: state=%s", state);
        Runnable runnable = () -> applyScrollState(state);
        if (state.immediate) {
            runnable.run();
        } else {
            this.categoriesList.post(runnable);
        }
    }

    /**
     * The random category is shown as a single row, so any item change there redraws that whole
     * row. Other categories update or remove one position in their inner list. A removal releases
     * the item's resources before the adapter is notified. An event with neither flag set changes
     * nothing.
     */
    private void onItemEvent(ItemChange event) {
        Logger.logf("LandscapeOrganizerFragment",
                "onItemStateChanged: cat=%s, post=%d, selected=%b, updated=%b, removed=%b", event.getCategoryId(),
                event.position, event.item.selected, event.updated, event.removed);
        if (event.getCategoryId().equals("random")) {
            int categoryIndex = ListUtils.indexOf(this.viewModel.getCategories().getValue(), new ListUtils.Predicate<CategoryViewItem>() {
                @Override
                protected boolean test() {
                    return ((CategoryViewItem) item).id.equals("random");
                }
            });
            this.categoryAdapter.notifyItemChanged(categoryIndex);
            return;
        }
        RecyclerView list = this.categoryLists.get(event.getCategoryId());
        // The message is built for the log line, which is written only when the list is missing.
        String message = String.format("onItemStateChanged: no list for category %s", event.getCategoryId());
        if (list == null) {
            Logger.log("LandscapeOrganizerFragment", message);
            return;
        }
        RecyclerView.Adapter adapter = list.getAdapter();
        if (event.updated) {
            adapter.notifyItemChanged(event.position);
        } else if (event.removed) {
            LandscapeActions.release(event.item);
            adapter.notifyItemRemoved(event.position);
        }
    }

    private void onStorageDialogRequested(Integer requestCode) {
        showStorageDialog(requestCode);
    }

    /**
     * Does nothing when there is no button or the button is not shown. When the button is shown
     * and visible is false, a ButtonHighlighter is started on it.
     */
    private void updateActionButton(boolean visible) {
        Button button = this.actionButton;
        if (button == null) {
            return;
        }
        if (button.getVisibility() != View.VISIBLE) {
            return;
        }
        if (!visible) {
            new ButtonHighlighter(this.actionButton).start();
        }
    }

    /**
     * Calls back with every position in the view model's category list whose id is "banner".
     * Nothing happens before the categories are loaded. The positions match the category
     * adapter's, since that adapter copies the same list.
     */
    private void forEachBannerIndex(ValueCallback<Integer> callback) {
        if (this.viewModel.getCategories().getValue() != null) {
            List<CategoryViewItem> list = this.viewModel.getCategories().getValue();
            for (int i = 0; i < list.size(); i++) {
                if ("banner".equals(list.get(i).id)) {
                    callback.accept(i);
                }
            }
        }
    }

    /**
     * Each call replaces the handler and requester with fresh ones, so only the latest request's
     * result reaches the view model. The handler is built with 15, and a result of OK maps to
     * granted while any other result maps to denied.
     */
    private void requestPermissions(PermissionRequester.Request request) {
        ActivityResultHandler handler = this.activityResultHandler = new ActivityResultHandler(15);
        (this.permissionRequester = new PermissionRequester(this, handler)).results.add(result -> onPermissionCallback(result));
        this.permissionRequester.request(request);
    }

    private void startGalleryPicker(EditorLaunchRequest action) {
        startActivityForResult(ImagePickerIntents.createIntent(), action.requestCode);
    }

    private void onAuthorClicked(View view) {
        this.cardViewModel.onAuthorClick();
    }

    private void applyPermissionResult(boolean granted) {
        this.viewModel.onStorageWizardFinish(granted);
    }

    private void startCropActivity(int requestCode) {
        startActivityForResult(LandscapeIntents.createDefaultIntent(), requestCode);
    }

    /**
     * The toast length follows the message's isLong flag, through ToastUtils.
     */
    private void showToast(ErrorMessage toast) {
        int duration = ToastUtils.getDuration(toast.isLong);
        Toast.makeText(getActivity(), toast.text, duration).show();
    }

    /**
     * Retry sends the request back through showPermissionDialog so the system is asked again.
     * Cancel only closes the dialog. The title is "Landscapes" passed through the translator
     * twice.
     */
    private void showPermissionRationale(PermissionRequest request) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String title = Translator.get(Translator.get("Landscapes"));
        builder.setMessage(Translator.get(request.message)).setCancelable(true).setTitle(title)
                .setNegativeButton(Translator.get("Cancel"), (dialogInterface, which) -> {})
                .setPositiveButton(Translator.get("Retry"), (dialogInterface, which) -> onPermissionRetry(request, dialogInterface, which));
        builder.create().show();
    }

    /**
     * Needs coverView to have been set by onCoverViewBound. A null or empty author hides the text
     * view, and the view also gets a click listener that reports author clicks to the cover view
     * model.
     */
    private void updateAuthor(String author) {
        TextView textView = (TextView) this.coverView.findViewById(yo.app.R.id.author);
        if (textView == null) {
            return;
        }
        ViewUtil.setVisible(textView, !TextUtils.isEmpty(author));
        textView.setText(author);
        textView.setOnClickListener(view -> onAuthorClicked(view));
    }

    /**
     * A null state is ignored. A visible state opens a new dialog. A hidden state dismisses any
     * dialog still held and forgets it.
     */
    private void updateDialog(BindingDialogState dialogState) {
        if (dialogState == null) {
            return;
        }
        if (dialogState.visible) {
            showDialog(dialogState);
            return;
        }
        AlertDialog alertDialog = this.dialog;
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        this.dialog = null;
    }

    /**
     * Built lazily once and shared by every item holder of every row. Clicks that arrive while
     * isVisible() is false are dropped. Long clicks, remove requests and thumbnail loads pass
     * through unfiltered.
     */
    private LandscapeItemListener getItemListener() {
        if (this.itemListener == null) {
            this.itemListener = new LandscapeItemListener() {
                @Override
                public void onItemClick(int index, LandscapeItem item) {
                    if (!LandscapeOrganizerFragment.this.isVisible()) {
                        return;
                    }
                    LandscapeOrganizerFragment.this.viewModel.onItemClick(index, item);
                }

                @Override
                public boolean onItemLongClick(int index, LandscapeItem item) {
                    return LandscapeOrganizerFragment.this.viewModel.onItemLongClick(index, item);
                }

                @Override
                public void onItemRemoveRequest(LandscapeItem item) {
                    LandscapeOrganizerFragment.this.viewModel.onItemRemoveRequest(item);
                }

                @Override
                public void loadThumbnail(int position, LandscapeItem item, ImageView imageView) {
                    LandscapeOrganizerFragment.this.thumbnailLoader.loadThumbnail(position, item, imageView);
                }
            };
        }
        return this.itemListener;
    }

    /**
     * If no activity can handle the capture intent, the method returns without launching, and
     * handleAction still reports the request as handled. The "output" extra tells the camera app
     * to write the photo to the request's uri.
     */
    private void startImageCapture(EditorLaunchRequest action) {
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        if (intent.resolveActivity(getActivity().getPackageManager()) == null) {
            return;
        }
        intent.putExtra("output", action.uri);
        startActivityForResult(intent, action.requestCode);
    }

    /**
     * Clears the cancel listeners as well, because showProgress adds a new one on each call.
     */
    private void hideProgress() {
        this.progressView.setVisibility(View.GONE);
        this.progressView.onCancel.clear();
    }

    private void updateBottomRightIcon(Boolean visible) {
        View view = this.coverView.findViewById(yo.app.R.id.bottom_right_icon);
        if (view == null) {
            return;
        }
        ViewUtil.setVisible(view, visible);
    }

    /**
     * Static so any fragment can open the sky eraser on a uri. The result arrives in that
     * fragment's onActivityResult under requestCode. Extras are optional.
     */
    public static void openSkyEraser(Fragment fragment, Uri uri, int requestCode, Bundle extras) {
        Intent intent = new Intent(fragment.getActivity(), SkyEraserActivity.class);
        intent.setAction("ACTION_OPEN_LANDSCAPE.yo.skyeraser.activity");
        intent.setData(uri);
        if (extras != null) {
            intent.putExtras(extras);
        }
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Inserts a LandscapeCardAdapter at index 0 of the ConcatAdapter unless one is already there,
     * so the cover card sits above the category rows. getAdapters().get(0) needs at least one
     * adapter, which is why doCreateView adds the category and footer adapters first. Stable ids
     * and the listener are set before the adapter is inserted.
     */
    private void ensureCardAdapter() {
        if (!(this.concatAdapter.getAdapters().get(0) instanceof LandscapeCardAdapter)) {
            LandscapeCardAdapter landscapeCardAdapter = new LandscapeCardAdapter();
            this.cardAdapter = landscapeCardAdapter;
            landscapeCardAdapter.listener = new ViewPairForwarder(this);
            landscapeCardAdapter.setHasStableIds(true);
            this.concatAdapter.addAdapter(0, landscapeCardAdapter);
        }
    }

    private void startSkyEraserForLandscape(EditorLaunchRequest action) {
        openSkyEraser(this, action.uri, action.requestCode, action.extras);
    }

    /**
     * Integer division gives how many thumbnails fit across the first screen dimension, each
     * taking the margin plus thumbnailSize. The item fits when its 1-based place is within that
     * count. For example, 1080 / (16 + 300) = 3, so indexes 0 to 2 fit and index 3 does not.
     */
    private boolean fitsInRow(int itemIndex) {
        return itemIndex + 1 <= DisplayUtil.getScreenSize(getActivity())[0]
                / (getResources().getDimensionPixelSize(yo.app.R.dimen.base_content_margin) + Math.round(this.thumbnailSize));
    }

    private void onCreateCategoryClicked() {
        this.viewModel.onRetryShowcaseLoad();
    }

    /**
     * cardOpened is set before the launch so the onStop that follows does not pause ads. Tablets
     * get the dialog-styled card activity, and other devices get the full-screen one.
     */
    private void startLandscapeCard(EditorLaunchRequest action) {
        this.cardOpened = true;
        Intent intent;
        if (DeviceInfo.isTablet) {
            intent = new Intent(getActivity(), LandscapeCardDialogActivity.class);
        } else {
            intent = new Intent(getActivity(), LandscapeCardActivity.class);
        }
        intent.putExtras(action.extras);
        startActivityForResult(intent, action.requestCode);
    }

    private void startActivityWithExtras(EditorLaunchRequest action) {
        startActivityForResult(LandscapeIntents.createIntent(action.extras), action.requestCode);
    }

    private void onPermissionRetry(PermissionRequest request, DialogInterface dialogInterface, int which) {
        showPermissionDialog(request);
    }

    /**
     * Does nothing for a null event, categories not yet loaded, or no "create_landscape" row. The
     * row is always redrawn when it is found, even when event.scroll is false. Example: the row at
     * index 4 in portrait mode scrolls to position 5, and its top lands thumbnailSize pixels below
     * the list top.
     */
    private void scrollToCreateCategory(CreateCategoryScroll event) {
        if (event == null) {
            return;
        }
        List<CategoryViewItem> list = this.viewModel.getCategories().getValue();
        if (list == null) {
            return;
        }
        int categoryIndex = ListUtils.indexOf(list, new ListUtils.Predicate<CategoryViewItem>() {
            @Override
            protected boolean test() {
                return "create_landscape".equals(((CategoryViewItem) item).id);
            }
        });
        if (categoryIndex < 0) {
            return;
        }
        if (event.scroll) {
            // the cover card takes the first position when visible
            int position = this.viewModel.portraitMode.getValue().booleanValue() ? categoryIndex + 1 : categoryIndex;
            this.layoutManager.scrollToPositionWithOffset(position, this.thumbnailSize);
        }
        this.categoryAdapter.notifyItemChanged(categoryIndex);
    }

    private void startSkyEraserNewPhoto(EditorLaunchRequest action) {
        Intent intent = new Intent(getActivity(), SkyEraserActivity.class);
        intent.setAction("yo.skyeraser.activity.ACTION_OPEN_NEW_PHOTO");
        intent.setData(action.uri);
        intent.putExtras(action.extras);
        startActivityForResult(intent, action.requestCode);
    }

    /**
     * Index 0 or below jumps to the top. Otherwise the row height is estimated from the laid-out
     * view plus the margin, or from thumbnailSize + 50dp when the view is absent or has no height
     * yet. Centred scrolls put the row's top at half the content height. Other scrolls put its
     * bottom at the content's bottom. Example: content 1600 and row 400 give offset 1200, or 800
     * when centred.
     */
    private void scrollToCategory(int index, boolean center) {
        Logger.logf("LandscapeOrganizerFragment", "scrollToCategory: %d", index);
        FragmentActivity activity = getActivity();
        // The assertion flags a missing activity in checked builds. The following branch reports
        // it and returns in every build.
        Assertions.checkNotNull(activity, "Activity is null");
        if (activity == null) {
            ErrorReporter.instance.report(new IllegalStateException("Activity is null"));
            return;
        }
        if (index <= 0) {
            this.categoriesList.scrollToPosition(0);
            return;
        }
        int defaultHeight = this.thumbnailSize + DisplayUtil.dpToPx(activity, 50);
        View view = this.categoriesList.getLayoutManager().findViewByPosition(index);
        int itemHeight = view != null && view.getHeight() > 0
                ? view.getHeight() + getResources().getDimensionPixelSize(yo.app.R.dimen.base_content_margin) : defaultHeight;
        int bottomOffset = this.contentSection.getHeight() - itemHeight;
        int offset = center ? this.contentSection.getHeight() / 2 : bottomOffset;
        this.layoutManager.scrollToPositionWithOffset(index, offset);
    }

    private void onTestButtonClicked(View view) {
        this.viewModel.onTestButtonClick();
    }

    private void updateProgress(LandscapeProperty progress) {
        if (progress == null) {
            return;
        }
        if (progress.visible) {
            showProgress(progress);
            return;
        }
        hideProgress();
    }

    /**
     * Scrolls inside a category's own horizontal list. The first two items, and any item that fits
     * in the row, need no scroll. The last item is only brought into view, and any other item is
     * placed half a thumbnail in from the start (thumbnailSize 300 gives offset 150). When the
     * category's list is not registered yet, scrollPending stays unchanged, so binding that row
     * can replay the request later.
     */
    private void scrollToItem(int categoryIndex, int itemIndex) {
        Logger.logf("LandscapeOrganizerFragment", "scrollToItem: %d -> %d", categoryIndex, itemIndex);
        if (getActivity() == null) {
            return;
        }
        boolean scrollNotNeeded = itemIndex < 2 || fitsInRow(itemIndex);
        if (categoryIndex == 0) {
            // Category index 0 is checked against the list registered under "native". Only when
            // that list uses a grid are columns compared instead of items.
            RecyclerView nativeList = this.categoryLists.get("native");
            if (nativeList != null && nativeList.getLayoutManager() instanceof GridLayoutManager) {
                // the grid has two rows, so each column holds two items
                int column = itemIndex / 2;
                scrollNotNeeded = column < 2 || fitsInRow(column);
            }
        }
        if (scrollNotNeeded) {
            this.scrollPending = true;
            Logger.log("LandscapeOrganizerFragment", "scrollToItem: scroll NOT needed");
            return;
        }
        // Needs the categories to be loaded, and categoryIndex must be a position in the view
        // model's list.
        CategoryViewItem category = this.viewModel.getCategories().getValue().get(categoryIndex);
        RecyclerView list = this.categoryLists.get(category.id);
        if (list == null) {
            Logger.log("LandscapeOrganizerFragment", "scrollToItem: category NOT loaded yet");
            return;
        }
        Logger.logf("LandscapeOrganizerFragment", "scrollToItem: category=%s", list.getTag());
        if (itemIndex == list.getAdapter().getItemCount() - 1) {
            this.scrollPending = true;
            list.scrollToPosition(itemIndex);
            return;
        }
        this.scrollPending = true;
        ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(itemIndex, Math.round(this.thumbnailSize / 2.0F));
    }

    private void startPhotoPicker(int requestCode) {
        startActivityForResult(ImagePickerIntents.createPhotoIntent(), requestCode);
    }

    private void onDataChanged(Object event) {
        this.viewModel.onThumbnailLoadingFinished();
    }

    private void onCategoriesChanged(Boolean changed) {
        updateCategories();
    }

    /**
     * Makes sure the card adapter is first, then shows the item in it. When setCoverItem returns
     * false, the toolbar is not restyled.
     */
    private void showLandscapeCard(LandscapeItem item) {
        Logger.logf("LandscapeOrganizerFragment", "showLandscapeCard: %s", item);
        if (!(this.concatAdapter.getAdapters().get(0) instanceof LandscapeCardAdapter)) {
            ensureCardAdapter();
        }
        if (!((LandscapeCardAdapter) this.concatAdapter.getAdapters().get(0)).setCoverItem(item)) {
            return;
        }
        updateToolbarStyle();
    }

    /**
     * A request without a permission is rejected with an exception. A request already pending is
     * skipped so the system dialog is not shown twice. The answer arrives in
     * onRequestPermissionsResult, which hands it to the callback registered for the same code in
     * doCreateView.
     */
    private void showPermissionDialog(PermissionRequest request) {
        if (request.permission == null) {
            throw new IllegalStateException("state.permission is null");
        }
        if (this.permissionManager.isRequestPending(request.requestCode)) {
            Logger.log("LandscapeOrganizerFragment", "showPermissionDialog: permission dialog already shown");
            return;
        }
        this.permissionManager.requestPermission(request.requestCode, request.permission);
    }

    private void setTitleText(String title) {
        setTitle(title);
    }

    private Unit onCoverBound(View view, LandscapeItem item) {
        onCoverViewBound(view, item);
        return null;
    }

    /**
     * Adds a cancel listener on every call, and hideProgress removes them all. Empty text falls
     * back to the translated "Please wait...". Cancelable follows the property.
     */
    private void showProgress(LandscapeProperty progress) {
        this.progressView.onCancel.add(event -> onProgressCancelled(event));
        ViewUtil.setVisible(this.progressView, progress.visible);
        String defaultText = Translator.get("Please wait...");
        String text = !TextUtils.isEmpty(progress.text) ? progress.text.toString() : defaultText;
        this.progressView.setText(text);
        this.progressView.setCancelable(progress.cancelable);
    }

    /**
     * The positive button opens the app's system settings page under requestCode, so the return
     * lands in onActivityResult and then the view model. The dialog has no negative button.
     */
    private void showStorageDialog(Integer requestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(Translator.get("YoWindow needs an access to the Storage to restore the landscapes.") + " "
                + Translator.get("Enable Storage access in YoWindow system settings."));
        builder.setPositiveButton(Translator.format("Open {0}", Translator.getAppName()),
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                Intent intent = PermissionUtils.createAppSettingsIntent(LandscapeOrganizerFragment.this.getActivity());
                LandscapeOrganizerFragment.this.startActivityForResult(intent, requestCode.intValue());
            }
        });
        builder.create().show();
    }

    private void updateMenu(ActionModeState state) {
        this.menuController.onActionModeStateChanged(state);
    }

    private void scrollToSelectedItem(int categoryIndex, CategoryState state) {
        scrollToItem(categoryIndex, state.selectedIndex);
    }

    /**
     * Every state passed here must be a LandscapeDialogState, because its item builds the dialog.
     * The dismiss listener clears the dialog field once the user closes the dialog.
     */
    private void showDialog(BindingDialogState dialogState) {
        ConfirmDialogHelper helper = new ConfirmDialogHelper(getActivity());
        helper.dismissEvents.add(event -> onDialogDismissed(event));
        (this.dialog = helper.createDialog(((LandscapeDialogState) dialogState).item)).show();
    }

    /**
     * Redraws every banner row, using the positions forEachBannerIndex finds.
     */
    private void notifyBannerChanged() {
        forEachBannerIndex(index -> onItemChanged(index));
    }

    private void onItemStateEvent(ItemChange event) {
        onItemEvent(event);
    }

    private void onCoverClicked(View view) {
        this.viewModel.onCoverClick();
    }

    private void pauseAds() {
        this.adsManager.pause();
    }

    /**
     * The toolbar turns transparent, and its children lose their backgrounds, only when the device
     * is in portrait and the view model's portraitMode is true. In every other case it takes the
     * brand colour. coverVisible is handed on through ViewUtil.doOnLayout, and onToolbarLaidOut
     * takes the same flag to set the content padding.
     */
    private void updateToolbarStyle() {
        FragmentActivity activity = getActivity();
        boolean portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        boolean coverVisible = this.viewModel.portraitMode.getValue().booleanValue();
        if (portrait && coverVisible) {
            int color = ContextCompat.getColor(activity,
                    yo.app.R.color.transparent_actionbar_landscape_organizer_color);
            this.toolbar.setBackgroundColor(color);
            clearToolbarChildBackgrounds();
        } else {
            this.toolbar.setBackgroundColor(ContextCompat.getColor(activity, yo.app.R.color.yobrand));
        }
        ViewUtil.doOnLayout(this.toolbar, new BooleanActionForwarder(this, coverVisible));
    }

    private void onCategoryStateEvent(CategoryState event) {
        onCategoryEvent(event);
    }

    private void onConfirmYes(DialogInterface dialogInterface, int which) {
        this.viewModel.getActionModeController().onRequestConfirmed();
    }

    /**
     * Gives every current toolbar child a transparent background. onCreateOptionsMenu calls it
     * again after rebuilding the menu.
     */
    private void clearToolbarChildBackgrounds() {
        for (int i = 0; i < this.toolbar.getChildCount(); i++) {
            this.toolbar.getChildAt(i).setBackgroundColor(ContextCompat.getColor(getActivity(), yo.app.R.color.transparent));
        }
    }

    private void onPermissionDenied(PermissionRequest request) {
        showPermissionDialog(request);
    }

    private void onActionRequested(EditorLaunchRequest action) {
        handleAction(action);
    }

    /**
     * The activity check covers runs posted by onItemScrollStateChanged that may execute after the
     * fragment has left its activity. The category scroll comes first when asked for, and the item
     * scroll inside the row always follows.
     */
    private void applyScrollState(ScrollRequest state) {
        if (getActivity() == null) {
            Logger.log("LandscapeOrganizerFragment", "onItemScrollStateChanged: skipping cause activity is null!");
            return;
        }
        if (state.scrollToCategory) {
            scrollToCategory(state.categoryIndex, state.center);
        }
        scrollToItem(state.categoryIndex, state.itemIndex);
    }

    private void onToastRequested(ErrorMessage toast) {
        showToast(toast);
    }

    /**
     * The share controller's progress flag becomes a progress state with only visibility set, so
     * the default text is shown.
     */
    private Unit onProgressChanged(Boolean visible) {
        showProgress(new LandscapeProperty(visible.booleanValue()));
        return null;
    }

    private void scrollToCategoryNoAnimation(Integer index) {
        scrollToCategory(index, false);
    }

    /**
     * A null message falls back to the translated "Error", shown as a short toast.
     */
    private Unit onErrorMessage(String message) {
        showToast(new ErrorMessage(message == null ? Translator.get("Error") : message, false));
        return null;
    }

    /**
     * Posted so the non-centred scroll runs after the list has handled pending layout.
     */
    private void scrollToCategoryLater(Integer index) {
        this.categoriesList.post(() -> scrollToCategoryNoAnimation(index));
    }

    /**
     * Uses request code 17, the same code the editor launch in onOptionsItemSelected uses, so both
     * results reach the view model under one code.
     */
    private Unit startForEditResult(Intent intent) {
        startActivityForResult(intent, 17);
        return null;
    }

    private void onItemScrollRequest(ScrollRequest state) {
        onItemScrollStateChanged(state);
    }

    private void onPermissionCallback(PermissionRequester.Result result) {
        applyPermissionResult(result == PermissionRequester.Result.OK);
    }

    /**
     * Returns true only when the view model consumed the back press.
     */
    @Override
    public boolean onBackPressed() {
        Logger.log("LandscapeOrganizerFragment", "doBackPressed");
        if (this.viewModel.onBackPressed()) {
            return true;
        }
        return false;
    }

    @Override
    public View doCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(yo.app.R.layout.landscape_organizer_fragment_layout, container, false);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // The toolbar becomes the activity's support action bar, and onDestroyView sets it back to
        // null.
        activity.setSupportActionBar(this.toolbar = (Toolbar) this.rootView.findViewById(yo.app.R.id.toolbar));
        this.toolbar.setNavigationOnClickListener(new ActivityBackClickListener(getActivity()));
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setHasOptionsMenu(true);
        setTitle(Translator.get("Landscapes"));
        ((Button) this.rootView.findViewById(yo.app.R.id.test_button1)).setOnClickListener(view -> onTestButtonClicked(view));
        (this.permissionManager = new PermissionManager(this)).addCallback(123, new PermissionResultCallback() {
            @Override
            public void onResult(int[] results) {
                if (results.length == 0) {
                    return;
                }
                PermissionRequest request = LandscapeOrganizerFragment.this.viewModel.createStoragePermissionRequest();
                if (results[0] == PackageManager.PERMISSION_GRANTED) {
                    request.callback.onResult(results);
                    return;
                }
                if (PermissionUtils.isPermissionDenied(LandscapeOrganizerFragment.this.getActivity(),
                        "android.permission.READ_EXTERNAL_STORAGE")) {
                    LandscapeOrganizerFragment.this.showStorageDialog(18);
                    return;
                }
                LandscapeOrganizerFragment.this.showPermissionRationale(request);
            }
        });
        // Handles the permission result under code 124 for the edit landscape controller's
        // request. The rules match code 123, except a refusal always leads to the rationale, never
        // to the settings dialog.
        this.permissionManager.addCallback(124, new PermissionResultCallback() {
            @Override
            public void onResult(int[] results) {
                if (results.length == 0) {
                    return;
                }
                PermissionRequest request = LandscapeOrganizerFragment.this.viewModel.getEditLandscapeController().createPermissionRequest();
                if (results[0] == PackageManager.PERMISSION_GRANTED) {
                    request.callback.onResult(results);
                    return;
                }
                LandscapeOrganizerFragment.this.showPermissionRationale(request);
            }
        });
        this.contentSection = this.rootView.findViewById(yo.app.R.id.content_section);
        this.progressView = (ProgressView) this.rootView.findViewById(yo.app.R.id.progress_view);
        // The loader renders square thumbnails of thumbnailSize. Its progress events tell the view
        // model loading has finished, and each ready thumbnail redraws one item through
        // onThumbnailReady.
        this.thumbnailSize = ScreenMetrics.instance.getThumbnailSize(getActivity());
        this.thumbnailLoader = new LandscapeThumbnailLoader(getActivity());
        this.thumbnailLoader.setSize(new Size(this.thumbnailSize, this.thumbnailSize));
        this.thumbnailLoader.progressEvents.add(event -> onDataChanged(event));
        this.thumbnailLoader.thumbnailEvents.subscribe(event -> onThumbnailReady(event));
        (this.categoriesList = (RecyclerView) this.rootView.findViewById(yo.app.R.id.categories_list)).setItemAnimator(null);
        // Only the last adapter position, the footer, gets 92dp of space below it; every other row
        // gets 0. At density 2.0 that is 184 px.
        int bottomPadding = DisplayUtil.dpToPx(getActivity(), 92);
        this.categoriesList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
                    outRect.bottom = bottomPadding;
                } else {
                    outRect.bottom = 0;
                }
            }
        });
        this.layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        this.categoriesList.setLayoutManager(this.layoutManager);
        this.categoriesList.setNestedScrollingEnabled(true);
        this.categoriesList.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
                // a touch stops the fling of the categories list
                if (event.getAction() == MotionEvent.ACTION_DOWN && recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_SETTLING) {
                    Logger.debug("LandscapeOrganizerFragment", "stopScroll");
                    recyclerView.stopScroll();
                }
                // Returning false means the list never takes over the gesture, so its children
                // still receive the touch.
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView recyclerView, MotionEvent event) {}

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {}
        });
        // Reports only the move into dragging, once per state change. lastScrollState starts at 0,
        // the idle state.
        this.categoriesList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private int lastScrollState;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (this.lastScrollState == newState) {
                    return;
                }
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    LandscapeOrganizerFragment.this.viewModel.onCategoryListScrollStarted();
                }
                this.lastScrollState = newState;
            }
        });
        (this.cardViewModel = ViewModelProviders.of(this).get(CoverViewModel.class)).author.addListener(author -> updateAuthor(author));
        this.cardViewModel.visible.addListener(visible -> updateBottomRightIcon(visible));
        this.viewModel = ViewModelProviders.of(this).get(LandscapeOrganizerViewModel.class);
        this.menuController.setListener(this.viewModel.getActionModeController());
        // Isolated stable ids let each sub-adapter keep its own id space, so the category
        // adapter's position ids cannot clash with the card's or footer's. Isolated view types
        // keep the category types 1 to 7 apart from the other adapters' types.
        ConcatAdapter.Config config = new ConcatAdapter.Config.Builder()
                .setStableIdMode(ConcatAdapter.Config.StableIdMode.ISOLATED_STABLE_IDS).setIsolateViewTypes(true).build();
        this.concatAdapter = new ConcatAdapter(config);
        this.categoriesList.setAdapter(this.concatAdapter);
        (this.categoryAdapter = new CategoryAdapter(Collections.emptyList())).setHasStableIds(true);
        this.concatAdapter.addAdapter(this.categoryAdapter);
        FooterViewAdapter footerViewAdapter = new FooterViewAdapter();
        footerViewAdapter.setOnCreateClickListener(() -> onCreateCategoryClicked());
        footerViewAdapter.setHasStableIds(true);
        this.concatAdapter.addAdapter(footerViewAdapter);
        this.viewModel.getCreateCategoryScroll().observe(this, event -> scrollToCreateCategory(event));
        this.viewModel.getProgress().observe(this, progress -> updateProgress(progress));
        this.viewModel.getItemsLoaded().observe(this, changed -> onCategoriesChanged(changed));
        this.viewModel.title.addListener(title -> setTitleText(title));
        this.viewModel.getActionModeState().addListener(state -> updateMenu(state));
        this.viewModel.itemEvents.addListener(event -> onItemStateEvent(event));
        this.viewModel.getCategoryStates().observe(this, event -> onCategoryStateEvent(event));
        this.viewModel.getPermissionRequests().observe(this, request -> onPermissionDenied(request));
        this.viewModel.getNavigationRequests().observe(this, action -> onActionRequested(action));
        // A pick in the category's screen comes back as the card's pick does, under the card's code.
        this.viewModel.getCategoryScreenRequests().add(args -> startActivityForResult(new Intent(getActivity(), CategoryItemsActivity.class).putExtras(args), 16));
        this.viewModel.getMessages().observe(this, toast -> onToastRequested(toast));
        this.viewModel.getSelectedCategory().observe(this, index -> scrollToCategoryLater(index));
        this.viewModel.getScrollCommands().observe(this, state -> onItemScrollRequest(state));
        this.viewModel.getActionButtonState().observe(this, visible -> onButtonStateChanged(visible));
        this.viewModel.getAlerts().observe(this, state -> onDialogEvent(state));
        this.viewModel.getDialogStates().observe(this, state -> onConfirmRequested(state));
        this.viewModel.onPermissionRequest = new StateEventForwarder(this);
        this.viewModel.portraitMode.addListener(visible -> onCoverCountChanged(visible));
        this.viewModel.currentItem.addListener(item -> onLandscapeSelected(item));
        this.viewModel.menuState.addListener(state -> onMenuChanged(state));
        this.viewModel.storageDialogRequests.addListener(requestCode -> onStorageDialogRequested(requestCode));
        // Maps the resource state to the footer: loading shows progress, otherwise an error shows
        // the error footer, and anything else shows the default.
        this.viewModel.getResourceState().observe(this, new Observer<ResourceState>() {
            @Override
            public void onChanged(ResourceState resourceState) {
                FooterState state = resourceState.isLoading() ? FooterState.PROGRESS
                        : resourceState.isError() ? FooterState.ERROR : FooterState.DEFAULT;
                footerViewAdapter.setState(state);
            }
        });
        // Applies the current action mode state at once instead of waiting for the next change.
        this.menuController.onActionModeStateChanged(this.viewModel.getActionModeState().getValue());
        this.keyIcon = DrawableUtils.createTinted(getActivity(), yo.app.R.drawable.ic_key_24dp, -1040187393);
        this.timeIcon = DrawableUtils.createTinted(getActivity(), yo.app.R.drawable.ic_access_time_white_24dp_v, -1040187393);
        this.arrowIcon = DrawableUtils.createTintedFromResource(activity, yo.app.R.drawable.ic_baseline_arrow_forward_24_v, yo.app.R.color.default_icon_color);
        // Called last, once the category and footer adapters are present, so the card adapter goes
        // in at index 0 in front of them.
        ensureCardAdapter();
        return this.rootView;
    }

    @Override
    public void doDestroy() {
        this.menuController.clearListener();
        PermissionManager manager = this.permissionManager;
        if (manager != null) {
            manager.dispose();
            this.permissionManager = null;
        }
        LandscapeOrganizerViewModel organizerViewModel = this.viewModel;
        if (organizerViewModel != null) {
            organizerViewModel.onDestroyFragment();
            this.viewModel = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ActivityResultHandler handler = this.activityResultHandler;
        if (handler != null && handler.handleResult(requestCode, resultCode, data, null)) {
            return;
        }
        this.viewModel.onActivityResult(requestCode, ResultCodeMapper.mapResultCode(resultCode), data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.viewModel.onConfigurationChanged();
        updateToolbarStyle();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.menuController = new ActionModeController((AppCompatActivity) getActivity());
        (this.adsManager = new AdsManager(getArguments().getBoolean("enable_personalized_ads", true))).setPlacement("landscapes");
        this.adsManager.setAdType(SettingsHolder.store);
        this.shareController = new LandscapeCoverShareController(getActivity());
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation animation = super.onCreateAnimation(transit, enter, nextAnim);
        // fragment close transition
        if (transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE) {
            animation = AnimationUtils.loadAnimation(getActivity(), yo.app.R.anim.fade_out);
            animation.setDuration(10L);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation anim) {
                    LandscapeOrganizerFragment.this.pauseAds();
                }

                @Override
                public void onAnimationRepeat(Animation anim) {}

                @Override
                public void onAnimationStart(Animation anim) {}
            });
        }
        return animation;
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menu.clear();
        ActionModeState actionModeState = this.viewModel.menuState.getValue();
        if (actionModeState.visible) {
            FragmentActivity activity = requireActivity();
            if (actionModeState.hasItem(16)) {
                LandscapeMenuHelper.instance.addItem(activity, menu, actionModeState, 16);
            }
            LandscapeMenuHelper landscapeMenuHelper = LandscapeMenuHelper.instance;
            landscapeMenuHelper.addItem(activity, menu, actionModeState, 256);
            landscapeMenuHelper.addItem(activity, menu, actionModeState, 1);
            landscapeMenuHelper.addItem(activity, menu, actionModeState, 16777216);
            landscapeMenuHelper.addItem(activity, menu, actionModeState, 268435456);
            if (!actionModeState.hasItem(16)) {
                landscapeMenuHelper.addDefault(activity, menu, actionModeState, 16);
            }
            landscapeMenuHelper.addDefault(activity, menu, actionModeState, 1048576);
            landscapeMenuHelper.addDefault(activity, menu, actionModeState, 65536);
            landscapeMenuHelper.addFooter(menu);
            clearToolbarChildBackgrounds();
        }
    }

    @Override
    public void onDestroyView() {
        this.viewModel.onViewDestroyed();
        ((AppCompatActivity) getActivity()).setSupportActionBar(null);
        ThumbnailLoader loader = this.thumbnailLoader;
        if (loader != null) {
            loader.setEnabled(false);
            this.thumbnailLoader.release();
            this.thumbnailLoader = null;
        }
        this.pendingViews.clear();
        this.viewModel.itemEvents.removeAll();
        this.viewModel.getCategoryScreenRequests().removeAll();
        this.viewModel.getActionModeState().removeAll();
        this.viewModel.title.removeAll();
        this.viewModel.currentItem.removeAll();
        this.viewModel.portraitMode.removeAll();
        this.viewModel.menuState.removeAll();
        this.viewModel.storageDialogRequests.removeAll();
        this.cardViewModel.author.removeAll();
        this.cardViewModel.visible.removeAll();
        this.shareController.release();
        this.adsManager.release();
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        Logger.logf("LandscapeOrganizerFragment", "onHiddenChanged: %s", hidden);
        LandscapeOrganizerViewModel organizerViewModel = this.viewModel;
        if (organizerViewModel == null) {
            return;
        }
        if (hidden) {
            this.cardOpened = false;
            organizerViewModel.onHideFragment();
        } else {
            notifyBannerChanged();
            this.viewModel.onShowFragment();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        LandscapeItem landscapeItem = this.viewModel.currentItem.getValue();
        if (menuItem.getItemId() == 16) {
            if (LandscapeInfo.isLocal(landscapeItem.landscapeId) || LandscapeInfo.isContentUrl(landscapeItem.landscapeId)) {
                LandscapeInfo info = LandscapeInfoCollection.get(landscapeItem.landscapeId);
                startActivityForResult(LandscapeIntentFactory.instance.createEditorIntent(requireActivity(), info), 17);
                return true;
            }
            shareController.flagCallback = new FlagForwarder(this);
            shareController.textCallback = new TextForwarder(this);
            shareController.intentCallback = new IntentForwarder(this);
            shareController.share(landscapeItem);
        }
        this.viewModel.onOptionsItemSelected(menuItem.getItemId());
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager manager = this.permissionManager;
        if (manager != null) {
            if (!manager.isRequestPending(requestCode) && !this.permissionManager.hasCallback(requestCode)) {
                String message = "Unexpetcted permission result for RC=" + requestCode;
                Assertions.assertTrue(this.permissionManager.isRequestPending(requestCode), message);
                ErrorReporter.instance.report(new Exception(message));
                return;
            }
            this.permissionManager.handleResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        this.cardOpened = false;
        this.viewModel.onViewResumed();
        for (int i = 0; i < this.pendingViews.size(); i++) {
            this.pendingViews.get(i).setEnabled(true);
        }
        this.pendingViews.clear();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        this.viewModel.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!this.cardOpened) {
            notifyBannerChanged();
        }
    }

    @Override
    public void onStop() {
        if (!this.cardOpened) {
            pauseAds();
        }
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        this.viewModel.onViewCreated(getArguments(), savedInstanceState);
        this.viewModel.loadCategories();
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction().replace(yo.app.R.id.speed_dial_section, new SpeedDialFragment()).commit();
        }
        updateToolbarStyle();
    }

    /**
     * This method and the public Unit methods after it are callbacks that return Kotlin's Unit.
     * Each forwards to a private handler and returns null.
     */
    public Unit onToolbarLaidOut(boolean coverVisible) {
        updateContentPadding(coverVisible);
        return null;
    }

    public Unit requestPermission(PermissionRequester.Request request) {
        onPermissionRequested(request);
        return null;
    }

    public Unit onCoverViewReady(View view, LandscapeItem item) {
        onCoverBound(view, item);
        return null;
    }

    public Unit onShareProgress(Boolean visible) {
        onProgressChanged(visible);
        return null;
    }

    public Unit onShareError(String message) {
        onErrorMessage(message);
        return null;
    }

    public Unit onShareIntent(Intent intent) {
        startForEditResult(intent);
        return null;
    }

    /**
     * A grid layout manager with predictive item animations turned off. CategoryViewHolder uses it
     * for two-row horizontal grids.
     */
    public static class YoGridLayoutManager extends GridLayoutManager {
        public YoGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        public YoGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
            super(context, spanCount, orientation, reverseLayout);
        }

        @Override
        public boolean supportsPredictiveItemAnimations() {
            return false;
        }
    }

    /**
     * Adapter for one category's thumbnails. Special items get a stub view sized from
     * thumbnailSize. Normal items inflate the item layout, whose thumbnail section is made square
     * at thumbnailSize and whose width matches it. On TV, normal items can take focus in touch
     * mode. Normal holders start with the key icon as placeholder.
     */
    private class CategoryItemsAdapter extends RecyclerView.Adapter<ItemViewHolder> {
        private int normalViewType = 0;
        private int specialViewType = 1;
        private CategoryViewItem category;

        public CategoryItemsAdapter(CategoryViewItem category) {
            this.category = category;
        }

        @Override
        public void onBindViewHolder(ItemViewHolder itemViewHolder, int position) {
            CategoryViewItem item = this.category;
            itemViewHolder.bind(position, item, item.items.get(position));
        }

        @Override
        public int getItemCount() {
            return this.category.items.size();
        }

        @Override
        public int getItemViewType(int position) {
            if (this.category.items.get(position).isSpecial) {
                return this.specialViewType;
            }
            return this.normalViewType;
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            if (viewType == this.specialViewType) {
                View view = CategoryStubViewHolder.factory.createView(LandscapeOrganizerFragment.this.thumbnailSize, viewGroup);
                return new SpecialItemViewHolder(view, LandscapeOrganizerFragment.this.getItemListener());
            }
            View view = ((LayoutInflater) viewGroup.getContext().getSystemService("layout_inflater"))
                    .inflate(yo.app.R.layout.landscape_organizer_landscape_item, viewGroup, false);
            ViewGroup.LayoutParams layoutParams = view.findViewById(yo.app.R.id.thumbnail_section).getLayoutParams();
            layoutParams.width = Math.round(LandscapeOrganizerFragment.this.thumbnailSize);
            layoutParams.height = Math.round(LandscapeOrganizerFragment.this.thumbnailSize);
            view.getLayoutParams().width = Math.round(LandscapeOrganizerFragment.this.thumbnailSize);
            if (DeviceInfo.isTv) {
                view.setFocusableInTouchMode(true);
            }
            LandscapeItemViewHolder landscapeItemViewHolder = new LandscapeItemViewHolder(view, LandscapeOrganizerFragment.this.getItemListener());
            landscapeItemViewHolder.setPlaceholder(LandscapeOrganizerFragment.this.keyIcon);
            return landscapeItemViewHolder;
        }

        /**
         * Swaps the category and redraws every item, without comparing old and new items.
         */
        public void replaceCategory(CategoryViewItem category) {
            this.category = category;
            notifyDataSetChanged();
        }

        /**
         * The same object is redrawn in full. A different object is compared with DiffUtil. The
         * field is replaced before dispatch, so the adapter already reports the new item count
         * when the list asks during the dispatched updates.
         */
        public void updateCategoryDiff(CategoryViewItem category) {
            // A category refilled in place (a reload) keeps no old items to compare with.
            if (category == this.category) {
                replaceCategory(category);
                return;
            }
            DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new LandscapeDiffCallback(this.category, category));
            this.category = category;
            diffResult.dispatchUpdatesTo(this);
        }
    }

    /**
     * Holder for a titled category row with its own horizontal inner list. Type 2 rows use a
     * two-row grid, and other rows use a single-row list with focus rules for TV-style navigation.
     * Every inner list draws holders from the fragment's shared pool.
     */
    class CategoryViewHolder extends LandscapeViewHolder {
        private int orientation;
        private final TextView linkView;
        private final ImageView moreView;
        private final ImageView newBadgeView;
        private int type;
        private final View headerSection;
        private final TextView titleView;
        private final CategoryActionsView actionsView;
        private final RecyclerView listView;
        private final RecyclerView.LayoutManager layoutManager;

        public CategoryViewHolder(View view, int type) {
            super(view);
            // The orientation at creation. bind compares it with the current one to tell a visible
            // actions view about a rotation.
            this.orientation = view.getContext().getResources().getConfiguration().orientation;
            this.linkView = (TextView) view.findViewById(yo.app.R.id.link);
            this.moreView = (ImageView) view.findViewById(yo.app.R.id.more);
            this.moreView.setImageDrawable(LandscapeOrganizerFragment.this.arrowIcon);
            this.newBadgeView = (ImageView) view.findViewById(yo.app.R.id.iv_new);
            this.type = type;
            this.headerSection = view.findViewById(yo.app.R.id.header_section);
            this.titleView = (TextView) view.findViewById(yo.app.R.id.title);
            this.actionsView = (CategoryActionsView) view.findViewById(yo.app.R.id.actions_container);
            this.listView = (RecyclerView) view.findViewById(yo.app.R.id.list);
            this.layoutManager = this.type == 2 ? new YoGridLayoutManager(view.getContext(), 2, RecyclerView.HORIZONTAL, false)
                    : new LinearLayoutManager(view.getContext(), RecyclerView.HORIZONTAL, false) {
                // keeps focus inside the row at its ends and leaves vertical moves to the parent list
                @Override
                public View onInterceptFocusSearch(View focused, int direction) {
                    int position = getPosition(focused);
                    if (position == getItemCount() - 1 && direction == View.FOCUS_RIGHT) {
                        return focused;
                    }
                    if (position == 0 && direction == View.FOCUS_LEFT) {
                        return focused;
                    }
                    if (direction != View.FOCUS_UP && direction != View.FOCUS_DOWN) {
                        return super.onInterceptFocusSearch(focused, direction);
                    }
                    return null;
                }
            };
            this.listView.setLayoutManager(this.layoutManager);
            this.listView.setRecycledViewPool(LandscapeOrganizerFragment.this.viewPool);
            // While the inner list is moving, the outer list's layout is frozen, and it is
            // unfrozen when the inner list goes idle. The freeze is skipped while the outer list
            // is computing layout. The start of a drag is reported once per state change.
            this.listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                private int lastScrollState;

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (!LandscapeOrganizerFragment.this.categoriesList.isComputingLayout()) {
                        LandscapeOrganizerFragment.this.categoriesList.setLayoutFrozen(newState != RecyclerView.SCROLL_STATE_IDLE);
                    }
                    if (this.lastScrollState == newState) {
                        return;
                    }
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        LandscapeOrganizerFragment.this.viewModel.onItemListScrollStarted();
                    }
                    this.lastScrollState = newState;
                }
            });
        }

        private void onCategoryEditClicked(CategoryViewItem category, View view) {
            LandscapeOrganizerFragment.this.viewModel.onMoreClick(category);
        }

        /**
         * Queues the row's edit view so onResume enables it again.
         */
        private Unit addPendingEdit() {
            LandscapeOrganizerFragment.this.pendingViews.add(this.actionsView.getEdit());
            return null;
        }

        private void onLearnMoreClicked(View view) {
            LandscapeOrganizerFragment.this.viewModel.openTutorial();
        }

        @Override
        public void bind(int position, CategoryViewItem category) {
            int currentOrientation = LandscapeOrganizerFragment.this.getContext().getResources().getConfiguration().orientation;
            if (this.orientation != currentOrientation && category.actionsVisible) {
                this.actionsView.onOrientationChanged();
                this.orientation = currentOrientation;
            }
            this.titleView.setText(Translator.get(category.title));
            // The arrow and header click appear only for categories with more content, and never
            // on TV or in the compact layout.
            boolean showMore = category.hasMore && !DeviceInfo.isTv && !DeviceFlags.isCompactLayout;
            ViewUtil.setVisible(this.moreView, showMore);
            if (showMore) {
                this.headerSection.setOnClickListener(view -> onCategoryEditClicked(category, view));
            } else {
                this.headerSection.setOnClickListener(null);
            }
            this.newBadgeView.setVisibility(category.isNew ? View.VISIBLE : View.GONE);
            // The earlier visibility is read first so detach runs only when the actions view is
            // going from shown to hidden.
            boolean actionsWereVisible = ViewUtil.isVisible(this.actionsView);
            ViewUtil.setVisible(this.actionsView, category.actionsVisible);
            if (category.actionsVisible) {
                this.actionsView.bind(position, category, LandscapeOrganizerFragment.this.viewModel);
                this.actionsView.setOnDismiss(new RefreshActionForwarder(this));
            } else if (actionsWereVisible) {
                this.actionsView.detach();
            }
            this.linkView.setVisibility(category.showLink ? View.VISIBLE : View.GONE);
            if (category.showLink) {
                String text = Translator.get("Create high quality landscapes");
                SpannableString spannableString = new SpannableString(text);
                spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
                this.linkView.setText(spannableString);
                this.linkView.setOnClickListener(view -> onLearnMoreClicked(view));
            }
            String tag = (String) this.listView.getTag();
            this.listView.setTag(category.id);
            if (this.listView.getAdapter() == null) {
                CategoryItemsAdapter categoryItemsAdapter = new CategoryItemsAdapter(category);
                LandscapeOrganizerFragment.this.categoryLists.put(category.id, this.listView);
                this.listView.setAdapter(categoryItemsAdapter);
            } else if (category.id.equals(tag)) {
                ((CategoryItemsAdapter) this.listView.getAdapter()).updateCategoryDiff(category);
            } else {
                LandscapeOrganizerFragment.this.categoryLists.put(category.id, this.listView);
                ((CategoryItemsAdapter) this.listView.getAdapter()).replaceCategory(category);
            }
            this.listView.setItemAnimator(null);
            // Covers a scroll command that arrived before this row's list existed. scrollToItem
            // gave up then, and the command is replayed when the view model's last command targets
            // this row's position.
            if (!LandscapeOrganizerFragment.this.scrollPending) {
                ScrollRequest scrollRequest = LandscapeOrganizerFragment.this.viewModel.getScrollCommands().getValue();
                if (scrollRequest != null && scrollRequest.categoryIndex == position) {
                    LandscapeOrganizerFragment.this.scrollPending = true;
                    LandscapeOrganizerFragment.this.scrollToItem(position, scrollRequest.itemIndex);
                }
            }
        }

        @Override
        public int getType() {
            return this.type;
        }

        public Object getCategoryTag() {
            return this.listView.getTag();
        }

        public Unit onEditRequested() {
            addPendingEdit();
            return null;
        }
    }

    /**
     * Adapter for the category rows. The view type follows the category: stub 4, create 7, random
     * 5, banner 6, layoutType 0 gives the grid type 2, and any other category gives 1. Each row's
     * horizontal scroll position is saved by category id when its holder is recycled and restored
     * before it is bound again.
     */
    private class CategoryAdapter extends RecyclerView.Adapter<LandscapeViewHolder> {
        /**
         * One inflated view reused by every holder built for the create row.
         */
        private View createView;
        private final Map<String, Parcelable> scrollStates = new HashMap<>();
        private List<CategoryViewItem> categories;

        public CategoryAdapter(List<CategoryViewItem> categories) {
            this.categories = categories;
        }

        /**
         * Returns the category's position in the adapter's own copy of the list, or -1 when it is
         * absent.
         */
        public int indexOfCategory(String categoryId) {
            return ListUtils.indexOf(this.categories, new ListUtils.Predicate<CategoryViewItem>() {
                @Override
                protected boolean test() {
                    return ((CategoryViewItem) item).id.equals(categoryId);
                }
            });
        }

        @Override
        public int getItemCount() {
            return this.categories.size();
        }

        @Override
        public int getItemViewType(int position) {
            CategoryViewItem category = this.categories.get(position);
            if (category.isStub) {
                return 4;
            }
            if (category.id.equals("create_landscape")) {
                return 7;
            }
            if (category.id.equals("random")) {
                return 5;
            }
            if (category.id.equals("banner")) {
                return 6;
            }
            if (category.layoutType == 0) {
                return 2;
            }
            return 1;
        }

        @Override
        public void onBindViewHolder(LandscapeViewHolder landscapeViewHolder, int position) {
            if (landscapeViewHolder instanceof BannerViewHolder) {
                LandscapeOrganizerFragment.this.bannerHolders.put(position, (BannerViewHolder) landscapeViewHolder);
            }
            // Holders whose type is 0 are recorded if they are banners, but they are not bound.
            if (landscapeViewHolder.getType() == 0) {
                return;
            }
            if (landscapeViewHolder instanceof CategoryViewHolder) {
                CategoryViewHolder categoryViewHolder = (CategoryViewHolder) landscapeViewHolder;
                String categoryId = this.categories.get(position).id;
                if (this.scrollStates.containsKey(categoryId)) {
                    // The scroll position saved for this category is restored before bind swaps
                    // the category into the row's adapter.
                    RecyclerView.LayoutManager manager = categoryViewHolder.listView.getLayoutManager();
                    manager.onRestoreInstanceState(this.scrollStates.get(categoryId));
                }
            }
            landscapeViewHolder.bind(position, this.categories.get(position));
        }

        @Override
        public LandscapeViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            LayoutInflater layoutInflater = (LayoutInflater) viewGroup.getContext().getSystemService("layout_inflater");
            if (viewType == 4) {
                View view = layoutInflater.inflate(yo.app.R.layout.landscape_category_stub_view_item, viewGroup, false);
                return new CategoryStubViewHolder(view, LandscapeOrganizerFragment.this.thumbnailSize);
            }
            if (viewType == 7) {
                if (this.createView == null) {
                    this.createView = layoutInflater.inflate(yo.app.R.layout.create_landscape_landscape_category_view_item, viewGroup,
                            false);
                }
                // Repeated creation of the create row returns new holders around the same view.
                View view = this.createView;
                CreateLandscapeCategoryViewHolder createLandscapeCategoryViewHolder = new CreateLandscapeCategoryViewHolder(view,
                        LandscapeOrganizerFragment.this.viewModel);
                createLandscapeCategoryViewHolder.setActivity(new WeakReference<>(LandscapeOrganizerFragment.this.getActivity()));
                return createLandscapeCategoryViewHolder;
            }
            if (viewType == 5) {
                View view = layoutInflater.inflate(yo.app.R.layout.random_landscape_category_view_item, viewGroup, false);
                return new RandomLandscapeCategoryViewHolder(view, LandscapeOrganizerFragment.this.viewModel);
            }
            if (viewType == 6) {
                View view = layoutInflater.inflate(yo.app.R.layout.banner_category_view_item, viewGroup, false);
                return new BannerViewHolder(view, LandscapeOrganizerFragment.this.adsManager);
            }
            View view = layoutInflater.inflate(yo.app.R.layout.landscape_category_view_item, viewGroup, false);
            return new CategoryViewHolder(view, viewType);
        }

        @Override
        public void onViewRecycled(LandscapeViewHolder landscapeViewHolder) {
            if (landscapeViewHolder instanceof BannerViewHolder) {
                ((BannerViewHolder) landscapeViewHolder).recycle();
            } else if (landscapeViewHolder instanceof CategoryViewHolder) {
                CategoryViewHolder categoryViewHolder = (CategoryViewHolder) landscapeViewHolder;
                RecyclerView.LayoutManager manager = categoryViewHolder.listView.getLayoutManager();
                Parcelable scrollState = manager.onSaveInstanceState();
                // The row's tag is the id of the category it showed last, which is why the saved
                // position is restored for that category.
                this.scrollStates.put((String) categoryViewHolder.getCategoryTag(), scrollState);
            }
            super.onViewRecycled(landscapeViewHolder);
        }

        /**
         * Needs the view model's categories to be loaded. The list is copied, so the adapter keeps
         * its contents until the next call. Debug builds assert fewer than 3 banner rows. Every
         * row is then redrawn.
         */
        public void updateItems() {
            List<CategoryViewItem> list = LandscapeOrganizerFragment.this.viewModel.getCategories().getValue();
            ArrayList<CategoryViewItem> arrayList = new ArrayList<>(list.size());
            arrayList.addAll(list);
            Logger.logf("CategoryAdapter", "updateItems: before %d, after %d", this.categories.size(), list.size());
            this.categories = arrayList;
            if (RsFlags.isDebug) {
                Assertions.assertTrue(ListUtils.count(list, new ListUtils.Predicate<CategoryViewItem>() {
                    @Override
                    protected boolean test() {
                        return "banner".equals(((CategoryViewItem) item).id);
                    }
                }) < 3, "Too much banners");
            }
            LandscapeOrganizerFragment.this.categoryAdapter.notifyDataSetChanged();
        }

        @Override
        public long getItemId(int position) {
            // Ids equal positions, so a category that moves to another position gets a new id.
            return position;
        }
    }

    /**
     * Minimal callback taking one value, used by forEachBannerIndex.
     */
    private interface ValueCallback<T> {
        void accept(T value);
    }
}
