/*
 * Holds the filter tool's UI configuration as an identified list of filter entities. The list
 * starts empty and is filled through setFilters or restored from a Parcel.
 */
package ly.img.android.pesdk.ui.model.state;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import ly.img.android.pesdk.backend.model.state.manager.Settings;

import ui.collection.IdentifiedList;

import entity.FilterEntity;

public class UiConfigFilter extends Settings<UiConfigFilter.FilterEvent> {

    enum FilterEvent {
        CONFIG_DIRTY
    }

    public static final Parcelable.Creator<UiConfigFilter> CREATOR = new Parcelable.Creator<UiConfigFilter>() {
        public UiConfigFilter createFromParcel(Parcel source) {
            return new UiConfigFilter(source);
        }

        public UiConfigFilter[] newArray(int size) {
            return new UiConfigFilter[size];
        }
    };

    private IdentifiedList<FilterEntity> filters = new IdentifiedList<>();

    public UiConfigFilter() {
        super(FilterEvent.class);
    }

    public IdentifiedList<FilterEntity> getFilters() {
        return filters;
    }

    /**
     * Calls setAll on the existing list rather than reassigning the field, so a list obtained
     * earlier from getFilters is the same object this updates.
     */
    public void setFilters(ArrayList<FilterEntity> filters) {
        this.filters.setAll(filters);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the superclass data; the Parcel constructor reads it back in that same
        // order.
        dest.writeList(this.filters);
    }

    protected UiConfigFilter(Parcel in) {
        super(in);
        this.filters = IdentifiedList.readFromParcel(in, FilterEntity.class.getClassLoader());
    }

    @Override
    public boolean hasChanges() {
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
