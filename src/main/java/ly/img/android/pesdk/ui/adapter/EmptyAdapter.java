package ly.img.android.pesdk.ui.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * This defines an EmptyAdapter. It should be used where we may drop an "Empty" state for passing down
 * a adapter, e.g. when there are no ui elements to show.
 */
public class EmptyAdapter extends RecyclerView.Adapter {

    /**
     * With a count of zero this is not expected to be called; the holder only wraps the parent
     * view.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new RecyclerView.ViewHolder(viewGroup) {
            @Override
            public String toString() {
                return "null";
            }
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

    }

    @Override
    public int getItemCount() {
        return 0;
    }
}
