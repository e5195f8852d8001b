package yo.host.ui.landscape.categoryitems;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.landscape.category.CategoryViewItem;
import app.landscape.category.LandscapeItem;
import rs.lib.mp.event.EventListener;
import yo.app.R;
import yo.host.ui.landscape.card.LandscapeCardActivity;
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
    private final List<LandscapeItem> items = new ArrayList<>();
    private final EventListener<List<LandscapeItem>> itemsListener = list -> showItems(list);
    private CategoryItemsViewModel viewModel;
    private LandscapeThumbnailLoader thumbnailLoader;
    private RecyclerView list;

    @Override
    protected View doCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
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
                holder.bind(position, viewModel.getCategoryViewItem(), items.get(position));
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        });
        thumbnailLoader.thumbnailEvents.subscribe(event -> list.getAdapter().notifyItemChanged(event.position));
        viewModel = ViewModelProviders.of(this).get(CategoryItemsViewModel.class);
        viewModel.getItems().add(itemsListener);
        viewModel.itemChangeEvents.add(change -> list.getAdapter().notifyItemChanged(change.position));
        viewModel.requestEvents.add(request -> startActivityForResult(new Intent(requireActivity(), LandscapeCardActivity.class).putExtras(request.extras), request.requestCode));
        if (viewModel.categoryViewItem == null) {
            viewModel.startWithArgs(requireArguments());
        }
        showItems(viewModel.getItems().getValue());
        return list;
    }

    private void showItems(List<LandscapeItem> value) {
        items.clear();
        if (value != null) {
            items.addAll(value);
        }
        list.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        viewModel.onActivityResult(requestCode, yo.host.ui.landscape.helper.ResultCodeMapper.mapResultCode(resultCode), data);
    }

    @Override
    protected void doDestroy() {
        viewModel.getItems().remove(itemsListener);
        viewModel.requestEvents.removeAll();
        viewModel.itemChangeEvents.removeAll();
        thumbnailLoader.release();
    }

    @Override
    public void onItemClick(int index, LandscapeItem item) {
        viewModel.onItemClick(index, item);
    }

    @Override
    public boolean onItemLongClick(int index, LandscapeItem item) {
        return viewModel.onItemLongClick(index, item);
    }

    @Override
    public void onItemRemoveRequest(LandscapeItem item) {
        viewModel.onItemLongPress(item);
    }

    @Override
    public void loadThumbnail(int position, LandscapeItem item, ImageView imageView) {
        thumbnailLoader.loadThumbnail(position, item, imageView);
    }

    /** Makes the fragment's arguments. */
    public static final class Companion {
        private Companion() {
        }

        public Bundle createArguments(String locationName, boolean isGeoLocation, CategoryViewItem category) {
            Bundle args = new Bundle();
            args.putString("locationName", locationName);
            args.putBoolean("isGeoLocation", isGeoLocation);
            args.putParcelable("categoryItem", category);
            return args;
        }
    }
}
