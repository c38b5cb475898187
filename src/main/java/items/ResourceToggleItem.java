/*
 * Builds a toggle option from a label resource and an icon resource, and restores one from a
 * parcel with ToggleOption's layout.
 */
package items;

import android.os.Parcel;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * A toggle option with its label and icon given as resources.
 */
public class ResourceToggleItem extends ToggleOption {
  public ResourceToggleItem(int type, int name, int icon) {
    // The icon id is wrapped as an ImageSource, the form the base class holds and parcels.
    super(type, name, ImageSource.create(icon));
  }

  protected ResourceToggleItem(Parcel in) {
    super(in);
  }

  public static final Creator<ResourceToggleItem> CREATOR = new Creator<ResourceToggleItem>() {
    public ResourceToggleItem createFromParcel(Parcel in) { return new ResourceToggleItem(in); }

    public ResourceToggleItem[] newArray(int size) { return new ResourceToggleItem[size]; }
  };
}
