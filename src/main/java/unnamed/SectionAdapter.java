/*
 * Binds radio models into cards on top of a base adapter that supplies inflation, view binding,
 * theme colors, image loading and the heart helpers. Each bind picks the card color for the
 * current theme, fills name, tags and artwork, and wires the heart button to flip the favorite and
 * then report the result to an optional listener.
 */
package unnamed;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.faviapps.reggaeton.R;
import com.zensarel.radiofmapp.model.RadioModel;

import java.util.ArrayList;

/** Horizontal radio cards of a top-radio section. */
public class SectionAdapter extends BaseRecyclerAdapter<RadioModel> {
    private OnFavoriteClickListener onFavoriteClickListener;

    public SectionAdapter(Context context, ArrayList<RadioModel> items) {
        super(context, items, null);
    }

    public void setOnFavoriteClickListener(OnFavoriteClickListener listener) {
        onFavoriteClickListener = listener;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent) {
        return holder(ItemSectionRadioBinding.inflate(inflater(), parent, false));
    }

    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder, RadioModel model) {
        ItemSectionRadioBinding b = binding(holder);
        b.getRoot().setCardBackgroundColor(color(R.color.dark_card_background, R.color.light_card_background));
        applyColors(null, b.tvName, b.tvTags);
        b.tvName.setText(model.getName());
        b.tvTags.setText(model.getTags());
        loadImage(b.imgRadio, model.getArtWork(), null);
        showHeart(b.btnFavorite, model.isFavorite());
        // The listener field is read at click time, so a listener set after binding still gets
        // clicks; the boolean returned by toggleFavorite is what it receives.
        b.btnFavorite.setOnClickListener(v -> {
            boolean isFavorite = toggleFavorite(b.btnFavorite, model);
            if (onFavoriteClickListener != null) {
                onFavoriteClickListener.onFavoriteClick(model, isFavorite);
            }
        });
    }
}
