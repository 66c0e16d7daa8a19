/*
 * Reuses the radio row adapter for downloaded episodes and stores the rounded-corner
 * transformation on it. The parent's single action listener is funnelled into two optional
 * listeners, which may be set or replaced at any time after construction.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.zensarel.radiofmapp.model.RadioModel;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/** Downloaded episodes: radio rows with rounded artwork. */
public class DownloadedRadioAdapter extends RadioAdapter {
    private OnItemMenuClickListener onItemMenuClickListener;
    private OnFavoriteClickListener onFavoriteClickListener;

    public DownloadedRadioAdapter(Context context, ArrayList<RadioModel> items, View header, RoundedCornersTransformation transformation) {
        super(context, items, header);
        // Assigned after the super call into the field inherited from RadioAdapter.
        this.transformation = transformation;
        // The inner listener reads the fields at click time, so listeners set later take effect
        // without registering again. With none set, a click does nothing.
        setOnRadioActionListener(new OnRadioActionListener() {
            @Override
            public void onMenuClick(View view, RadioModel model, boolean isFavorite) {
                // The favorite flag the parent passes is not forwarded to the menu listener.
                if (onItemMenuClickListener != null) {
                    onItemMenuClickListener.onItemMenuClick(view, model);
                }
            }

            @Override
            public void onFavoriteClick(RadioModel model, boolean isFavorite) {
                if (onFavoriteClickListener != null) {
                    onFavoriteClickListener.onFavoriteClick(model, isFavorite);
                }
            }
        });
    }

    public void setOnItemMenuClickListener(OnItemMenuClickListener listener) {
        onItemMenuClickListener = listener;
    }

    public void setOnFavoriteClickListener(OnFavoriteClickListener listener) {
        onFavoriteClickListener = listener;
    }
}
