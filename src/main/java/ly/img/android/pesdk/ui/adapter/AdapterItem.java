/*
 * Contract for a parcelable list entry: enabled and selected state, its view holder class and
 * layout, binding to a view, and index lookup by id.
 */
package ly.img.android.pesdk.ui.adapter;

import android.os.Parcelable;
import android.view.View;

public interface AdapterItem extends Parcelable {

    boolean isEnabled();

    void setSelected(boolean selected);

    boolean isSelected();

    Class<? extends OptionListAdapter.ViewHolder> getViewHolderClass();

    int getLayoutRes();

    void bindView(View view);

    int findIndex(String id);
}
