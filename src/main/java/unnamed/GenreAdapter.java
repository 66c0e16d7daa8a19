/*
 * Binds genre items into card rows through the base adapter's binding helpers. Each bind sets the
 * card color from the dark or light pair, the name and the artwork.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.faviapps.reggaeton.R;
import com.zensarel.radiofmapp.model.GenreModel;

import java.util.ArrayList;

public class GenreAdapter extends BaseRecyclerAdapter<GenreModel> {

    public GenreAdapter(Context context, ArrayList<GenreModel> items, View header) {
        super(context, items, header);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent) {
        return holder(ItemGenreBinding.inflate(inflater(), parent, false));
    }

    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder, GenreModel model) {
        ItemGenreBinding b = binding(holder);
        b.getRoot().setCardBackgroundColor(color(R.color.dark_card_background, R.color.light_card_background));
        applyColors(null, b.tvName, null);
        b.tvName.setText(model.getName());
        // Artwork loads with no transformation, unlike downloaded rows, which get rounded corners.
        loadImage(b.imgGenre, model.getArtWork(), null);
    }
}
