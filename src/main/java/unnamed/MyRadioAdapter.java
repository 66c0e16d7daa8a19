/*
 * Binds the user's own radio items into header-less rows showing name, stream path and artwork.
 * Each row's menu button reports the clicked view and model to one optional listener.
 */
package unnamed;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.faviapps.reggaeton.R;
import com.zensarel.radiofmapp.model.RadioModel;

import java.util.ArrayList;

/** The user's own stream links: name, link and a menu button. */
public class MyRadioAdapter extends BaseRecyclerAdapter<RadioModel> {
    private OnItemMenuClickListener onItemMenuClickListener;

    public MyRadioAdapter(Context context, ArrayList<RadioModel> items) {
        super(context, items, null);
    }

    public void setOnItemMenuClickListener(OnItemMenuClickListener listener) {
        onItemMenuClickListener = listener;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent) {
        return holder(ItemMyRadioBinding.inflate(inflater(), parent, false));
    }

    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder, RadioModel model) {
        ItemMyRadioBinding b = binding(holder);
        // Root and both text views take the base adapter's colors. The menu button uses the
        // secondary text color from the dark or light pair.
        applyColors(b.getRoot(), b.tvName, b.tvUrl);
        b.btnMenu.setTextColor(color(R.color.dark_text_second_color, R.color.light_text_second_color));
        b.tvName.setText(model.getName());
        b.tvUrl.setText(model.getPath());
        loadImage(b.imgRadio, model.getArtWork(), null);
        // The lambda captures the model bound at this moment and reads the listener at click time.
        // A rebind replaces it, and a listener set later still receives clicks.
        b.btnMenu.setOnClickListener(v -> {
            if (onItemMenuClickListener != null) {
                onItemMenuClickListener.onItemMenuClick(v, model);
            }
        });
    }
}
