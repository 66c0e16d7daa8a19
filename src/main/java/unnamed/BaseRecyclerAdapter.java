/*
 * Maps adapter positions to list items around an optional header and picks a row kind for each
 * position: header, ad or ordinary item. Subclasses supply only the item holders and the binding.
 * This class handles view types, click wiring, dark or light colours, and helpers for images and
 * the favourite heart. The dark-mode setting is reread on each bind, so colour helpers called from
 * onBindItem follow the current mode.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.faviapps.reggaeton.R;
import com.zensarel.radiofmapp.model.RadioModel;
import com.zensarel.radiofmapp.ypylibs.imageloader.GlideImageLoader;
import com.zensarel.radiofmapp.ypylibs.model.AbstractModel;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * A list with an optional header row (view type -1, full width in grids) at position 0 and
 * placeholder rows for ad items.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_HEADER = -1;
    private static final int TYPE_AD = -2;

    public interface OnItemClickListener<T> {
        void onItemClick(T item);
    }

    public interface OnItemMenuClickListener {
        void onItemMenuClick(View view, RadioModel item);
    }

    public interface OnFavoriteClickListener {
        void onFavoriteClick(RadioModel item, boolean isFavorite);
    }

    protected final Context context;
    protected final ArrayList<T> items;
    protected final View header;
    protected OnItemClickListener<T> onItemClickListener;
    protected boolean isDark;

    public BaseRecyclerAdapter(Context context, ArrayList<T> items, View header) {
        this.context = context;
        // Holds the caller's list itself, so the caller's changes show after a notify call. A null
        // list becomes an empty one.
        this.items = items != null ? items : new ArrayList<>();
        this.header = header;
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        onItemClickListener = listener;
    }

    protected abstract RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent);

    protected abstract void onBindItem(RecyclerView.ViewHolder holder, T item);

    protected int headerCount() {
        return header != null ? 1 : 0;
    }

    protected T getItem(int position) {
        // Shifts by one when a header exists: adapter position 3 is then items[2]. With a header,
        // position 0 must never reach this method.
        return items.get(position - headerCount());
    }

    @Override
    public int getItemCount() {
        // Example: 10 items plus a header gives 11 rows.
        return items.size() + headerCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (header != null && position == 0) {
            return TYPE_HEADER;
        }
        T item = getItem(position);
        // Only models flagged as ads become ad rows. Other items, models or not, share type 0.
        return item instanceof AbstractModel && ((AbstractModel) item).isShowAds() ? TYPE_AD : 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            // The same header view is reused on every creation, so it is first detached from any
            // earlier parent. Adding a view that still has a parent throws.
            if (header.getParent() instanceof ViewGroup) {
                ((ViewGroup) header.getParent()).removeView(header);
            }
            // The header holder has no binding, so binding() on it returns null.
            return new BindingHolder(null, header);
        }
        if (viewType == TYPE_AD) {
            return holder(ItemAdBinding.inflate(inflater(), parent, false));
        }
        return onCreateItemHolder(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == TYPE_HEADER) {
            return;
        }
        // Refreshed before any colour helper runs; color, loadImage and showHeart all read this
        // flag.
        isDark = SettingManager.isDarkMode(context);
        if (viewType == TYPE_AD) {
            ((TextView) holder.itemView).setTextColor(color(R.color.dark_text_second_color, R.color.light_text_second_color));
            return;
        }
        T item = getItem(position);
        // The listener is looked up at click time, so setting it after binding still works. The
        // item passed is the one captured at bind time.
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(item);
            }
        });
        onBindItem(holder, item);
    }

    protected RecyclerView.ViewHolder holder(ViewBinding binding) {
        return new BindingHolder(binding, binding.getRoot());
    }

    @SuppressWarnings("unchecked")
    protected static <B extends ViewBinding> B binding(RecyclerView.ViewHolder holder) {
        // Unchecked cast: the caller must name the binding type its own onCreateItemHolder passed
        // to holder, or a ClassCastException follows at the assignment.
        return (B) ((BindingHolder) holder).binding;
    }

    protected LayoutInflater inflater() {
        return LayoutInflater.from(context);
    }

    protected int color(int darkRes, int lightRes) {
        return ContextCompat.getColor(context, isDark ? darkRes : lightRes);
    }

    /** Row background and the main and second text colours of the current mode. */
    protected void applyColors(View root, TextView main, TextView second) {
        if (root != null) {
            root.setBackgroundColor(color(R.color.dark_list_bg_color, R.color.light_list_bg_color));
        }
        main.setTextColor(color(R.color.dark_text_main_color, R.color.light_text_main_color));
        if (second != null) {
            second.setTextColor(color(R.color.dark_text_second_color, R.color.light_text_second_color));
        }
    }

    protected void loadImage(ImageView view, String url, RoundedCornersTransformation transformation) {
        int placeholder = isDark ? R.drawable.ic_dark_play_default : R.drawable.ic_light_play_default;
        GlideImageLoader.displayImage(context, view, url, transformation, placeholder);
    }

    protected void showHeart(ImageView view, boolean isFavorite) {
        view.setImageResource(isFavorite ? R.drawable.ic_heart_pink_36dp
                : isDark ? R.drawable.ic_heart_outline_white_36dp : R.drawable.ic_heart_outline_black_36dp);
        view.setSelected(isFavorite);
    }

    /** Flips the model's favourite flag, shows it and returns the new state. */
    protected boolean toggleFavorite(ImageView view, RadioModel model) {
        // Changes only the model object and the view; callers act on the returned state.
        boolean isFavorite = !model.isFavorite();
        model.setFavorite(isFavorite);
        showHeart(view, isFavorite);
        return isFavorite;
    }

    static class BindingHolder extends RecyclerView.ViewHolder {
        final ViewBinding binding;

        BindingHolder(ViewBinding binding, View view) {
            super(view);
            this.binding = binding;
        }
    }
}
