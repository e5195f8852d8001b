package yo.host.ui.landscape.card;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import app.landscape.category.LandscapeItem;
import rs.lib.mp.event.EventListener;
import yo.app.R;

/**
 * Drives a cover view for its parent screen: loads the landscape's picture into the view through the
 * parent's cover model, below the action bar. It has no view of its own.
 */
public final class CoverFragment extends Fragment {
    public static final Factory factory = new Factory();
    private final EventListener<CoverImage> coverListener = image -> showImage(image);
    private View coverView;
    private int actionBarHeight;
    private CoverViewModel viewModel;

    public void setActionBarHeight(int height) {
        actionBarHeight = height;
    }

    public void setCoverView(View view) {
        coverView = view;
        refresh();
    }

    /** Loads the cover again, once the fragment is attached and has its view. */
    public void refresh() {
        if (coverView == null || getParentFragment() == null) {
            return;
        }
        coverView.setPadding(0, actionBarHeight, 0, 0);
        if (viewModel == null) {
            viewModel = ViewModelProviders.of(requireParentFragment()).get(CoverViewModel.class);
            viewModel.getCover().add(coverListener);
        }
        viewModel.loadCover(requireArguments().getParcelable("item"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        refresh();
    }

    @Override
    public void onDestroy() {
        if (viewModel != null) {
            viewModel.getCover().remove(coverListener);
        }
        super.onDestroy();
    }

    private void showImage(CoverImage image) {
        ImageView view = coverView.findViewById(R.id.cover_image);
        if (view != null && image != null && image.getImage() != null) {
            view.setImageBitmap(image.getImage());
        }
    }

    /** Makes cover fragments. */
    public static final class Factory {
        private Factory() {
        }

        public CoverFragment create(LandscapeItem item) {
            CoverFragment fragment = new CoverFragment();
            Bundle args = new Bundle();
            args.putParcelable("item", item);
            fragment.setArguments(args);
            return fragment;
        }
    }
}
