/*
 * An option with a type only: no label resource and no icon.
 */
package items;

import android.os.Parcel;

/**
 * An option known by its type alone.
 */
public class SimpleOption extends OptionEntity {
  public SimpleOption(int type) {
    // With name 0, a null icon and no title, bindView hides the label and clears the icon image.
    super(type, 0, null);
  }

  protected SimpleOption(Parcel in) {
    super(in);
  }

  public static final Creator<SimpleOption> CREATOR = new Creator<SimpleOption>() {
    public SimpleOption createFromParcel(Parcel in) { return new SimpleOption(in); }

    public SimpleOption[] newArray(int size) { return new SimpleOption[size]; }
  };
}
