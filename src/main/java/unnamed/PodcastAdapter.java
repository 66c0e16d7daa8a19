/*
 * Recycler adapter for podcast rows with no header. It inflates an ItemPodcastBinding for each row
 * and fills in the name and author, then loads the artwork with the rounding transformation passed
 * in. Holder creation, colouring and image loading go through helpers of BaseRecyclerAdapter.
 */
package unnamed;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zensarel.radiofmapp.model.PodCastModel;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class PodcastAdapter extends BaseRecyclerAdapter<PodCastModel> {
    private final RoundedCornersTransformation transformation;

    public PodcastAdapter(Context context, ArrayList<PodCastModel> items, RoundedCornersTransformation transformation) {
        super(context, items, null);
        this.transformation = transformation;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent) {
        return holder(ItemPodcastBinding.inflate(inflater(), parent, false));
    }

    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder, PodCastModel model) {
        ItemPodcastBinding b = binding(holder);
        // Colours are set on every bind, since a recycled holder keeps whatever was applied last.
        applyColors(b.getRoot(), b.tvName, b.tvAuthor);
        b.tvName.setText(model.getName());
        b.tvAuthor.setText(model.getAuthor());
        loadImage(b.imgPodcast, model.getArtWork(), transformation);
    }
}
