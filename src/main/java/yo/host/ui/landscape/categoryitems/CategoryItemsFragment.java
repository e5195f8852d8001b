/*
 * Builds the category grid in code and wires it to a CategoryItemsViewModel scoped to this
 * fragment. The model's item list feeds a local copy that the adapter reads. Its event streams
 * drive row refreshes, screen launches, finishing the activity, the action mode and the delete
 * confirmation. Taps and presses go back to the model through the LandscapeItemListener methods.
 * Results of launched screens go to the model, and card results that are not cancelled also become
 * this activity's result. doDestroy detaches the model's listeners, the action-mode listener and
 * the thumbnail loader.
 */
package yo.host.ui.landscape.categoryitems;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.core.state.BindingDialogState;
import app.core.state.EditorLaunchRequest;
import app.landscape.category.CategoryViewItem;
import app.landscape.category.LandscapeItem;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.locale.Translator;
import yo.app.R;
import yo.host.ui.landscape.LandscapeOrganizerFragment;
import yo.host.ui.landscape.actionmode.ActionModeController;
import yo.host.ui.landscape.card.LandscapeCardActivity;
import yo.host.ui.landscape.helper.LandscapeIntents;
import yo.host.ui.landscape.helper.ScreenMetrics;
import yo.host.ui.landscape.helper.thumbnail.LandscapeThumbnailLoader;
import yo.host.ui.landscape.view.ItemViewHolder;
import yo.host.ui.landscape.view.LandscapeItemListener;
import yo.host.ui.landscape.view.LandscapeItemViewHolder;
import yo.lib.android.BaseFragment;

/**
 * All the landscapes of one category, in a grid: a tap opens a landscape's card (request 1), a long
 * press starts the action mode; the card's result goes back to the list's model.
 */
public final class CategoryItemsFragment extends BaseFragment implements LandscapeItemListener {
    public static final Companion Companion = new Companion();
    /**
     * The adapter reads this local copy, which showItems replaces in full before redrawing every
     * row.
     */
    private final List<LandscapeItem> items = new ArrayList<>();
    private final EventListener<List<LandscapeItem>> itemsListener = list -> showItems(list);
    private CategoryItemsViewModel viewModel;
    private LandscapeThumbnailLoader thumbnailLoader;
    private RecyclerView list;
    private ActionModeController actionMode;

    @Override
    protected View doCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The thumbnail size comes from the screen metrics and becomes the height of each row's
        // thumbnail section.
        int size = ScreenMetrics.instance.getThumbnailSize(requireActivity());
        thumbnailLoader = new LandscapeThumbnailLoader(requireActivity());
        list = new RecyclerView(requireContext());
        list.setLayoutManager(new GridLayoutManager(requireContext(), 3));
        list.setAdapter(new RecyclerView.Adapter<ItemViewHolder>() {
            @Override
            public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = inflater.inflate(R.layout.landscape_organizer_landscape_item, parent, false);
                view.findViewById(R.id.thumbnail_section).getLayoutParams().height = size;
                return new LandscapeItemViewHolder(view, CategoryItemsFragment.this);
            }

            @Override
            public void onBindViewHolder(ItemViewHolder holder, int position) {
                // Each row is bound with its index, the category being shown and its item.
                holder.bind(position, viewModel.getCategoryViewItem(), items.get(position));
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        });
        // When a thumbnail arrives for a position, only that row is rebound.
        thumbnailLoader.thumbnailEvents.subscribe(event -> list.getAdapter().notifyItemChanged(event.position));
        viewModel = ViewModelProviders.of(this).get(CategoryItemsViewModel.class);
        viewModel.getItems().add(itemsListener);
        viewModel.itemChangeEvents.add(change -> list.getAdapter().notifyItemChanged(change.position));
        viewModel.requestEvents.add(request -> startRequest(request));
        // A pick goes back to the organizer with the card's result; a long press shows the action mode.
        viewModel.selectedItemEvents.add(item -> requireActivity().finish());
        actionMode = new ActionModeController((AppCompatActivity) requireActivity());
        actionMode.setListener(viewModel.getSelectionController());
        viewModel.actionModeEvents.add(state -> actionMode.onActionModeStateChanged(state));
        viewModel.dialogEvents.add(state -> confirm(state));
        // The model survives re-creation of the view, so it is started from the arguments only the
        // first time, while it has no category yet.
        if (viewModel.categoryViewItem == null) {
            viewModel.startWithArgs(requireArguments());
        }
        // Fills the grid at once from any items the model already holds.
        showItems(viewModel.getItems().getValue());
        return list;
    }

    /** The card of a landscape, an editor's screen (it has the landscape's address) or the intent that the extras' "action" names. */
    private void startRequest(EditorLaunchRequest request) {
        if (request.uri != null) {
            LandscapeOrganizerFragment.openSkyEraser(this, request.uri, request.requestCode, request.extras);
            return;
        }
        // The request's code travels with the launch and comes back to onActivityResult, where
        // only code 1 is treated as the card's result.
        startActivityForResult(request.extras.containsKey("action") ? LandscapeIntents.createIntent(request.extras)
                : new Intent(requireActivity(), LandscapeCardActivity.class).putExtras(request.extras), request.requestCode);
    }

    /** Asks before the action mode deletes. */
    private void confirm(BindingDialogState state) {
        // A missing or hidden state shows nothing. The answer goes to the selection controller as
        // onRequestConfirmed or onRequestDeclined.
        if (state == null || !state.visible) {
            return;
        }
        new AlertDialog.Builder(requireActivity()).setMessage(state.message)
                .setPositiveButton(Translator.get("Yes"), (dialog, which) -> viewModel.getSelectionController().onRequestConfirmed())
                .setNegativeButton(Translator.get("No"), (dialog, which) -> viewModel.getSelectionController().onRequestDeclined())
                .show();
    }

    private void showItems(List<LandscapeItem> value) {
        items.clear();
        // A null list leaves the grid empty.
        if (value != null) {
            items.addAll(value);
        }
        list.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The card's results go on to the organizer as the card gave them (a pick, an edit, a delete).
        if (requestCode == 1 && resultCode != Activity.RESULT_CANCELED) {
            requireActivity().setResult(resultCode, data);
        }
        // The model always receives the result, with its code passed through ResultCodeMapper,
        // while the activity result above keeps the raw code.
        viewModel.onActivityResult(requestCode, yo.host.ui.landscape.helper.ResultCodeMapper.mapResultCode(resultCode), data);
    }

    @Override
    protected void doDestroy() {
        // The model can outlive this fragment's view, so its listeners are removed here to stop
        // them from calling into views that are gone.
        viewModel.getItems().remove(itemsListener);
        viewModel.requestEvents.removeAll();
        viewModel.itemChangeEvents.removeAll();
        viewModel.selectedItemEvents.removeAll();
        viewModel.actionModeEvents.removeAll();
        viewModel.dialogEvents.removeAll();
        actionMode.clearListener();
        thumbnailLoader.release();
    }

    @Override
    public void onItemClick(int index, LandscapeItem item) {
        // Taps and long clicks are forwarded to the model unchanged, along with their index.
        viewModel.onItemClick(index, item);
    }

    @Override
    public boolean onItemLongClick(int index, LandscapeItem item) {
        return viewModel.onItemLongClick(index, item);
    }

    @Override
    public void onItemRemoveRequest(LandscapeItem item) {
        // A remove request is handed to the model's onItemLongPress.
        viewModel.onItemLongPress(item);
    }

    @Override
    public void loadThumbnail(int position, LandscapeItem item, ImageView imageView) {
        // The position goes with the request so that the loader's event can name the row to
        // rebind.
        thumbnailLoader.loadThumbnail(position, item, imageView);
    }

    /** Makes the fragment's arguments. */
    public static final class Companion {
        private Companion() {
        }

        /**
         * The keys locationName, isGeoLocation and categoryItem are what this fragment's arguments
         * carry into the model's startWithArgs.
         */
        public Bundle createArguments(String locationName, boolean isGeoLocation, CategoryViewItem category) {
            Bundle args = new Bundle();
            args.putString("locationName", locationName);
            args.putBoolean("isGeoLocation", isGeoLocation);
            args.putParcelable("categoryItem", category);
            return args;
        }
    }
}
