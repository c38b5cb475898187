/*
 * Holds the overlay tool's UI configuration: an identified list of overlay entities, which starts
 * empty and is set through setOverlays, and a list of blend modes. The constructor seeds nine
 * blend mode entries, each pairing a name with a BlendMode constant. Both lists are parcelled
 * after the superclass data, overlays first.
 */
package ly.img.android.pesdk.ui.model.state;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import ly.img.android.pesdk.backend.model.constant.BlendMode;
import ly.img.android.pesdk.backend.model.state.manager.Settings;

import ui.collection.IdentifiedList;

import overlay.BlendModeNames;

import entity.BlendModeEntity;
import entity.OverlayEntity;

public class UiConfigOverlay extends Settings<UiConfigOverlay.OverlayEvent> {

    enum OverlayEvent {
        CONFIG_DIRTY
    }

    public static final Parcelable.Creator<UiConfigOverlay> CREATOR = new Parcelable.Creator<UiConfigOverlay>() {
        public UiConfigOverlay createFromParcel(Parcel source) {
            return new UiConfigOverlay(source);
        }

        public UiConfigOverlay[] newArray(int size) {
            return new UiConfigOverlay[size];
        }
    };

    private IdentifiedList<OverlayEntity> overlays = new IdentifiedList<>();
    private IdentifiedList<BlendModeEntity> blendModes = new IdentifiedList<>();

    public UiConfigOverlay() {
        super(OverlayEvent.class);

        // Entries keep this insertion order, normal first and color burn last.
        blendModes.add(new BlendModeEntity(BlendModeNames.NORMAL, BlendMode.NORMAL));
        blendModes.add(new BlendModeEntity(BlendModeNames.MULTIPLY, BlendMode.MULTIPLY));
        blendModes.add(new BlendModeEntity(BlendModeNames.OVERLAY, BlendMode.OVERLAY));
        blendModes.add(new BlendModeEntity(BlendModeNames.SCREEN, BlendMode.SCREEN));
        blendModes.add(new BlendModeEntity(BlendModeNames.LIGHTEN, BlendMode.LIGHTEN));
        blendModes.add(new BlendModeEntity(BlendModeNames.SOFT_LIGHT, BlendMode.SOFT_LIGHT));
        blendModes.add(new BlendModeEntity(BlendModeNames.HARD_LIGHT, BlendMode.HARD_LIGHT));
        blendModes.add(new BlendModeEntity(BlendModeNames.DARKEN, BlendMode.DARKEN));
        blendModes.add(new BlendModeEntity(BlendModeNames.COLOR_BURN, BlendMode.COLOR_BURN));
    }

    /**
     * Returns the live list, so callers can add or remove blend modes in place.
     */
    public IdentifiedList<BlendModeEntity> getBlendModeList() {
        return blendModes;
    }

    public IdentifiedList<OverlayEntity> getOverlayList() {
        return overlays;
    }

    /**
     * Updates the existing list through setAll instead of reassigning the field, so references
     * taken from getOverlayList stay the same object.
     */
    public void setOverlays(ArrayList<OverlayEntity> overlays) {
        this.overlays.setAll(overlays);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The Parcel constructor reads overlays and then blend modes, so both sides must keep this
        // order.
        dest.writeList(this.overlays);
        dest.writeList(this.blendModes);
    }

    protected UiConfigOverlay(Parcel in) {
        super(in);
        this.overlays = IdentifiedList.readFromParcel(in, OverlayEntity.class.getClassLoader());
        this.blendModes = IdentifiedList.readFromParcel(in, BlendModeEntity.class.getClassLoader());
    }

    /**
     * Always reports no changes, whatever the lists hold.
     */
    @Override
    public boolean hasChanges() {
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
