/*
 * Recycler adapter for station rows, optionally below a header, with a heart, a menu button and
 * optional upload and drag controls. Each bind wires the row's buttons to listeners that callers
 * set, and a click does nothing while the matching listener is null. Favourite mode shows the drag
 * handle and, for models not yet uploaded, the upload button; library mode hides the heart.
 * Reordering goes through onStartDragListener for the touch and onItemMove for the swap, which
 * gives onItemMovedListener item indexes rather than adapter positions.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.faviapps.reggaeton.R;
import com.zensarel.radiofmapp.model.RadioModel;

import java.util.ArrayList;
import java.util.Collections;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class RadioAdapter extends BaseRecyclerAdapter<RadioModel> {

    public interface OnRadioActionListener {
        void onMenuClick(View view, RadioModel model, boolean isFavorite);

        void onFavoriteClick(RadioModel model, boolean isFavorite);
    }

    public interface OnUploadListener {
        void onUpload(RadioModel model);
    }

    public interface OnItemMovedListener {
        void onItemMoved(int from, int to);
    }

    public interface OnStartDragListener {
        void onStartDrag(RecyclerView.ViewHolder holder);
    }

    private final boolean favoriteMode;
    /**
     * Read only at bind time, so rows that are already visible change only when they are bound
     * again.
     */
    private boolean libraryMode;
    protected RoundedCornersTransformation transformation;
    private OnRadioActionListener onRadioActionListener;
    private OnUploadListener onUploadListener;
    private OnItemMovedListener onItemMovedListener;
    private OnStartDragListener onStartDragListener;

    public RadioAdapter(Context context, ArrayList<RadioModel> items) {
        this(context, items, null, false);
    }

    public RadioAdapter(Context context, ArrayList<RadioModel> items, View header) {
        this(context, items, header, false);
    }

    /** In favourite mode rows get a drag handle and an upload button. */
    public RadioAdapter(Context context, ArrayList<RadioModel> items, View header, boolean favoriteMode) {
        super(context, items, header);
        this.favoriteMode = favoriteMode;
    }

    public void setOnRadioActionListener(OnRadioActionListener listener) {
        onRadioActionListener = listener;
    }

    public void setOnUploadListener(OnUploadListener listener) {
        onUploadListener = listener;
    }

    public void setOnItemMovedListener(OnItemMovedListener listener) {
        onItemMovedListener = listener;
    }

    public void setOnStartDragListener(OnStartDragListener listener) {
        onStartDragListener = listener;
    }

    /** Recordings: no favourite heart. */
    public void setLibraryMode(boolean libraryMode) {
        this.libraryMode = libraryMode;
    }

    /** Swaps the items at two adapter positions; false when either is not an item. */
    public boolean onItemMove(int from, int to) {
        // Adapter positions count the header rows, so both are shifted by headerCount(). With one
        // header, positions 1 and 3 swap items 0 and 2; position 0, the header, is rejected.
        int start = from - headerCount();
        int end = to - headerCount();
        if (start < 0 || end < 0 || start >= items.size() || end >= items.size()) {
            return false;
        }
        Collections.swap(items, start, end);
        // The adapter is told about the move in adapter positions, while the listener gets item
        // indexes.
        notifyItemMoved(from, to);
        if (onItemMovedListener != null) {
            onItemMovedListener.onItemMoved(start, end);
        }
        return true;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent) {
        return holder(ItemRadioBinding.inflate(inflater(), parent, false));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder, RadioModel model) {
        ItemRadioBinding b = binding(holder);
        applyColors(b.getRoot(), b.tvName, b.tvTags);
        // One of the two secondary-text colours, chosen by color(), tints all three icon buttons.
        int iconColor = color(R.color.dark_text_second_color, R.color.light_text_second_color);
        b.btnMenu.setTextColor(iconColor);
        b.btnDrag.setTextColor(iconColor);
        b.btnUpload.setTextColor(iconColor);
        b.tvName.setText(model.getName());
        // Rows with a positive duration show it formatted by TimeUtils; rows without one show
        // their tags.
        b.tvTags.setText(model.getDuration() > 0 ? TimeUtils.formatDuration(model.getDuration()) : model.getTags());
        loadImage(b.imgRadio, model.getArtWork(), transformation);

        b.btnFavorite.setVisibility(libraryMode ? View.GONE : View.VISIBLE);
        // The heart is reset from the model on each bind, because a recycled holder still shows
        // the previous row's state.
        showHeart(b.btnFavorite, model.isFavorite());
        b.btnFavorite.setOnClickListener(v -> {
            // The state returned by toggleFavorite is what the listener receives as isFavorite.
            boolean isFavorite = toggleFavorite(b.btnFavorite, model);
            if (onRadioActionListener != null) {
                onRadioActionListener.onFavoriteClick(model, isFavorite);
            }
        });
        b.btnMenu.setOnClickListener(v -> {
            if (onRadioActionListener != null) {
                // isFavorite is read at click time, so it includes any heart toggle made after the
                // bind.
                onRadioActionListener.onMenuClick(v, model, model.isFavorite());
            }
        });

        // Shown only in favourite mode and only for models that are not yet uploaded.
        b.btnUpload.setVisibility(favoriteMode && !model.isUploaded() ? View.VISIBLE : View.GONE);
        b.btnUpload.setOnClickListener(v -> {
            if (onUploadListener != null) {
                onUploadListener.onUpload(model);
            }
        });
        b.btnDrag.setVisibility(favoriteMode ? View.VISIBLE : View.GONE);
        b.btnDrag.setOnTouchListener((v, event) -> {
            // Only ACTION_DOWN starts the drag. Returning false leaves the event unconsumed, so
            // other touch handling still sees it.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN && onStartDragListener != null) {
                onStartDragListener.onStartDrag(holder);
            }
            return false;
        });
    }
}
