package items;

import android.os.Parcel;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * An option with a label and an icon that a tool enables or disables as its state allows.
 */
public class ToggleItem extends OptionEntity {

  public ToggleItem(int type, int name, ImageSource icon) {
    super(type, name, icon);
  }

  protected ToggleItem(Parcel in) {
    super(in);
  }

  public static final Creator<ToggleItem> CREATOR = new Creator<ToggleItem>() {
    public ToggleItem createFromParcel(Parcel in) { return new ToggleItem(in); }

    public ToggleItem[] newArray(int size) { return new ToggleItem[size]; }
  };
}
