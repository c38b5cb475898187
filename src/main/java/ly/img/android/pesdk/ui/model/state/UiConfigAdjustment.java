/*
 * Holds the adjustment tool's UI configuration: an ordered list of adjustment entries, each
 * pairing a number, an adjustment type and an icon, plus a list of secondary option items. The
 * constructor fills both lists with defaults, and the getters hand out the live lists, so callers
 * edit them in place. State travels through a Parcel, with writeToParcel and the Parcel
 * constructor sharing one field order.
 */
package ly.img.android.pesdk.ui.model.state;

import android.os.Parcel;
import android.os.Parcelable;

import adjustment.AdjustmentIcons;
import adjustment.AdjustmentType;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.utils.ItemList;

import entity.AdjustmentEntity;
import items.IconOption;
import items.OptionEntity;
import items.SpaceItem;

public class UiConfigAdjustment extends Settings<UiConfigAdjustment.AdjustmentEvent> {

    /**
     * Sole event type this settings class declares; it is handed to the superclass constructor as
     * the event enum.
     */
    enum AdjustmentEvent {
        CONFIG_DIRTY
    }

    /**
     * Rebuilds instances through the protected Parcel constructor, as Android's Parcelable
     * contract requires.
     */
    public static final Parcelable.Creator<UiConfigAdjustment> CREATOR = new Parcelable.Creator<UiConfigAdjustment>() {
        public UiConfigAdjustment createFromParcel(Parcel source) {
            return new UiConfigAdjustment(source);
        }

        public UiConfigAdjustment[] newArray(int size) {
            return new UiConfigAdjustment[size];
        }
    };

    /**
     * Created at declaration so the default constructor can append to it; the Parcel constructor
     * replaces it with the parcelled list.
     */
    private ItemList<AdjustmentEntity> adjustments = new ItemList<>();
    /**
     * Assigned in both constructors rather than at declaration.
     */
    private ItemList<OptionEntity> secondaryItems;

    public UiConfigAdjustment() {
        super(AdjustmentEvent.class);

        // Entries keep insertion order, brightness first and vignette last; the first argument
        // does not track list position, since brightness at index 0 gets 14 and contrast at index
        // 1 gets 7.
        adjustments.add(
                new AdjustmentEntity(
                        14,
                        AdjustmentType.BRIGHTNESS,
                        ImageSource.create(AdjustmentIcons.BRIGHTNESS)
                )
        );
        adjustments.add(
                new AdjustmentEntity(
                        7,
                        AdjustmentType.CONTRAST,
                        ImageSource.create(AdjustmentIcons.CONTRAST)
                )
        );
        adjustments.add(
                new AdjustmentEntity(
                        5,
                        AdjustmentType.SATURATION,
                        ImageSource.create(AdjustmentIcons.SATURATION)
                )
        );
        adjustments.add(
                new AdjustmentEntity(
                        6,
                        AdjustmentType.EXPOSURE,
                        ImageSource.create(AdjustmentIcons.EXPOSURE)
                )
        );
        adjustments.add(
                new AdjustmentEntity(
                        4,
                        AdjustmentType.GAMMA,
                        ImageSource.create(AdjustmentIcons.GAMMA)
                )
        );
        adjustments.add(
                new AdjustmentEntity(
                        11,
                        AdjustmentType.SHADOWS,
                        ImageSource.create(AdjustmentIcons.SHADOWS)
                )
        );
        adjustments.add(
                new AdjustmentEntity(
                        9,
                        AdjustmentType.HIGHLIGHTS,
                        ImageSource.create(AdjustmentIcons.HIGHLIGHTS)
                )
        );
        adjustments.add(
                new AdjustmentEntity(
                        10,
                        AdjustmentType.HUE,
                        ImageSource.create(AdjustmentIcons.HUE)
                )
        );

        adjustments.add(
                new AdjustmentEntity(
                        3,
                        AdjustmentType.SHARPNESS,
                        ImageSource.create(AdjustmentIcons.SHARPNESS)
                )
        );

        adjustments.add(
                new AdjustmentEntity(
                        12,
                        AdjustmentType.TEMPERATURE,
                        ImageSource.create(AdjustmentIcons.TEMPERATURE)
                )
        );

        adjustments.add(
                new AdjustmentEntity(
                        13,
                        AdjustmentType.TINT,
                        ImageSource.create(AdjustmentIcons.TINT)
                )
        );

        adjustments.add(
                new AdjustmentEntity(
                        8,
                        AdjustmentType.CLARITY,
                        ImageSource.create(AdjustmentIcons.CLARITY)
                )
        );

        adjustments.add(
                new AdjustmentEntity(
                        15,
                        AdjustmentType.VIGNETTE,
                        ImageSource.create(AdjustmentIcons.VIGNETTE)
                )
        );

        // The secondary row starts with a space item, followed by two icon options built with
        // first arguments 0 and 1 for orientation and flip, both passed false.
        secondaryItems = new ItemList<>();
        secondaryItems.add(new SpaceItem(1));
        secondaryItems.add(
                new IconOption(
                        0,
                        AdjustmentIcons.ORIENTATION,
                        false
                )
        );
        secondaryItems.add(
                new IconOption(
                        1,
                        AdjustmentIcons.FLIP,
                        false
                )
        );
    }

    /**
     * Returns the live list, not a copy, so changes to it alter this configuration directly.
     */
    public ItemList<AdjustmentEntity> getAdjustments() {
        return adjustments;
    }

    public ItemList<OptionEntity> getSecondaryItems() {
        return secondaryItems;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass data goes first, then adjustments, then secondary items; the Parcel
        // constructor reads in exactly this order, and swapping any two would misread the stream.
        super.writeToParcel(dest, flags);
        dest.writeList(this.adjustments);
        dest.writeList(this.secondaryItems);
    }

    /**
     * Mirrors the write order; each list is read with the class loader of its element type so the
     * parcelled entity classes can be resolved.
     */
    protected UiConfigAdjustment(Parcel in) {
        super(in);
        this.adjustments = ItemList.readFromParcel(in, AdjustmentEntity.class.getClassLoader());
        this.secondaryItems = ItemList.readFromParcel(in, OptionEntity.class.getClassLoader());
    }

    /**
     * Always reports no changes, whatever the lists contain.
     */
    @Override
    public boolean hasChanges() {
        return false;
    }
}
