/*
 * Holds the crop aspect tool's UI configuration: an identified list of aspect entries and a
 * visibility mode for the tool. The constructor seeds six entries: the original aspect, free crop,
 * 1:1, and three pairs, each joining a ratio with its inverse. Both fields are carried through a
 * Parcel in one fixed order.
 */
package ly.img.android.pesdk.ui.model.state;

import android.os.Parcel;
import android.os.Parcelable;

import aspect.AspectIcons;
import aspect.AspectType;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.state.manager.Settings;

import ui.collection.IdentifiedList;

import entity.AspectEntity;
import entity.AspectPairEntity;
import entity.OriginalAspectEntity;

public class UiConfigAspect extends Settings<UiConfigAspect.AspectEvent> {

    enum AspectEvent {
        CONFIG_DIRTY
    }
    public static final Parcelable.Creator<UiConfigAspect> CREATOR = new Parcelable.Creator<UiConfigAspect>() {
        public UiConfigAspect createFromParcel(Parcel source) {
            return new UiConfigAspect(source);
        }

        public UiConfigAspect[] newArray(int size) {
            return new UiConfigAspect[size];
        }
    };

    /**
     * Parcelled by ordinal, so reordering these constants changes how stored values are read back.
     */
    public enum ToolVisibility {
        SHOW_TOOL_NEVER,
        SHOW_TOOL_WHEN_CROP_UNMATCHED,
        SHOW_TOOL_ALWAYS
    }

    private IdentifiedList<AspectEntity> aspects = new IdentifiedList<>();
    /**
     * Defaults to the middle constant, which is written to the parcel as ordinal 1.
     */
    private ToolVisibility toolVisibility = ToolVisibility.SHOW_TOOL_WHEN_CROP_UNMATCHED;

    public UiConfigAspect() {
        super(AspectEvent.class);

        aspects.add(new OriginalAspectEntity());

        aspects.add(new AspectEntity(
                "imgly_crop_free",
                AspectType.FREE,
                ImageSource.create(AspectIcons.FREE))
        );
        aspects.add(new AspectEntity(
                "imgly_crop_1_1",
                AspectType.ONE_TO_ONE
        ));

        // Each pair holds two entries whose ids are inverse ratios, such as 16:9 and 9:16, but is
        // added as a single item of the list.
        aspects.add(
                new AspectPairEntity(
                        new AspectEntity("imgly_crop_16_9"),
                        new AspectEntity("imgly_crop_9_16")
                )
        );

        aspects.add(
                new AspectPairEntity(
                        new AspectEntity("imgly_crop_4_3"),
                        new AspectEntity("imgly_crop_3_4")
                )
        );

        aspects.add(
                new AspectPairEntity(
                        new AspectEntity("imgly_crop_3_2"),
                        new AspectEntity("imgly_crop_2_3")
                )
        );
    }

    public IdentifiedList<AspectEntity> getAspects() {
        return aspects;
    }

    public ToolVisibility getToolVisibility() {
        return toolVisibility;
    }

    public void setToolVisibility(ToolVisibility toolVisibility) {
        this.toolVisibility = toolVisibility;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeList(this.aspects);
        // Written as the enum ordinal, so SHOW_TOOL_ALWAYS becomes 2.
        dest.writeInt(this.toolVisibility.ordinal());
    }

    protected UiConfigAspect(Parcel in) {
        super(in);
        this.aspects = IdentifiedList.readFromParcel(in, AspectEntity.class.getClassLoader());
        int tmpToolVisibility = in.readInt();
        // Indexes values() with the parcelled ordinal; any number outside 0 to 2 throws
        // ArrayIndexOutOfBoundsException.
        this.toolVisibility = ToolVisibility.values()[tmpToolVisibility];
    }

    /**
     * Always false, regardless of the list contents or the visibility mode.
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
