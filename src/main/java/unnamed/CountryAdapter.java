/*
 * Shows each country as one text view that is the whole row. There is no header, and clicks are
 * wired by the base adapter.
 */
package unnamed;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.faviapps.reggaeton.R;
import com.zensarel.radiofmapp.model.CountryModel;

import java.util.ArrayList;

/** Country name chips of the search tab's header. */
public class CountryAdapter extends BaseRecyclerAdapter<CountryModel> {

    public CountryAdapter(Context context, ArrayList<CountryModel> items) {
        super(context, items, null);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent) {
        return holder(ItemCountryBinding.inflate(inflater(), parent, false));
    }

    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder, CountryModel model) {
        ItemCountryBinding b = binding(holder);
        b.getRoot().setBackgroundColor(color(R.color.dark_card_background, R.color.light_card_background));
        // The root is passed as null so the card background set above is kept; the row itself is
        // the main text view.
        applyColors(null, b.getRoot(), null);
        b.getRoot().setText(model.getName());
    }
}
