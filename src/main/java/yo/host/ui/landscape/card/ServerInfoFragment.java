package yo.host.ui.landscape.card;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.landscape.category.LandscapeItem;
import rs.lib.mp.locale.Translator;
import yo.app.R;

/** What the server knows of a landscape (its id and downloads), shown in a view of the card. */
public final class ServerInfoFragment extends Fragment {
    public static ServerInfoFragment newInstance(LandscapeItem item) {
        ServerInfoFragment fragment = new ServerInfoFragment();
        Bundle args = new Bundle();
        args.putParcelable("item", item);
        fragment.setArguments(args);
        return fragment;
    }

    public void attachView(ViewGroup view) {
        LandscapeItem item = requireArguments().getParcelable("item");
        ((TextView) view.findViewById(R.id.server_info_text)).setText(item.landscapeId + "\n"
                + Translator.format("Downloads: {0}", item.downloads));
    }
}
