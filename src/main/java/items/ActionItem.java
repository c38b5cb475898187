/*
 * An OptionEntity with no state of its own. Its constructors pass the type, name and icon, or the
 * parcel, straight to OptionEntity, and CREATOR rebuilds it from a parcel.
 */
package items;

import android.os.Parcel;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * An option that does its action when clicked.
 */
public class ActionItem extends OptionEntity {
  public ActionItem(int type, int name, ImageSource icon) {
    super(type, name, icon);
  }

  protected ActionItem(Parcel in) {
    super(in);
  }

  public static final Creator<ActionItem> CREATOR = new Creator<ActionItem>() {
    public ActionItem createFromParcel(Parcel in) { return new ActionItem(in); }

    public ActionItem[] newArray(int size) { return new ActionItem[size]; }
  };
}
