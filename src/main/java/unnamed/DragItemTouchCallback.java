/*
 * Lets an ItemTouchHelper reorder rows of a RadioAdapter by vertical drag, handing each move to
 * the adapter's onItemMove. Swiping is off, and long-press dragging can be switched at runtime.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/** Vertical drag of radio rows; the header and ad rows stay in place. */
public class DragItemTouchCallback extends ItemTouchHelper.Callback {
    private final RadioAdapter adapter;
    private boolean longPressDragEnabled = true;

    public DragItemTouchCallback(RadioAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * When disabled, a drag can still be started explicitly through ItemTouchHelper.startDrag.
     */
    public void setLongPressDragEnabled(boolean enabled) {
        longPressDragEnabled = enabled;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return longPressDragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder holder) {
        // View type 0 is the only type given movement flags, so rows of any other type cannot be
        // picked up.
        return makeMovementFlags(holder.getItemViewType() == 0 ? ItemTouchHelper.UP | ItemTouchHelper.DOWN : 0, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder holder, @NonNull RecyclerView.ViewHolder target) {
        // A target of another view type is refused before the adapter is asked. Otherwise, the
        // adapter's return value decides whether the move happened.
        return target.getItemViewType() == 0 && adapter.onItemMove(holder.getBindingAdapterPosition(), target.getBindingAdapterPosition());
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder holder, int direction) {
    }
}
