/*
 * An option with a checked flag on top of the base state; subclasses such as ResourceToggleItem
 * inherit the flag along with its parcel layout.
 */
package items;

import android.os.Parcel;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * An option that is on or off.
 */
public class ToggleOption extends OptionEntity {
  private boolean checked = false;

  public ToggleOption(int type, int name, ImageSource icon) {
    super(type, name, icon);
  }

  protected ToggleOption(Parcel in) {
    super(in);
    // The flag is the last field: it is read after every base field, as writeToParcel writes it
    // after them.
    checked = in.readByte() != 0;
  }

  public boolean isChecked() {
    return checked;
  }

  public void setChecked(boolean checked) {
    this.checked = checked;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeByte((byte) (checked ? 1 : 0));
  }

  public static final Creator<ToggleOption> CREATOR = new Creator<ToggleOption>() {
    public ToggleOption createFromParcel(Parcel in) { return new ToggleOption(in); }

    public ToggleOption[] newArray(int size) { return new ToggleOption[size]; }
  };
}
