package items;

import android.os.Parcel;

/**
 * A gap between groups of options; it does nothing.
 */
public class SeparatorItem extends OptionEntity {
  public SeparatorItem(int type) {
    super(type, 0, null);
    setEnabled(false);
  }

  protected SeparatorItem(Parcel in) {
    super(in);
  }

  public static final Creator<SeparatorItem> CREATOR = new Creator<SeparatorItem>() {
    public SeparatorItem createFromParcel(Parcel in) { return new SeparatorItem(in); }

    public SeparatorItem[] newArray(int size) { return new SeparatorItem[size]; }
  };
}
