/*
 * An option carrying an int value and a changed flag, with no label resource or icon; only the
 * value is parcelled, after the base fields.
 */
package items;

import android.os.Parcel;

/**
 * An option that shows a value of the tool, such as the index of a colour.
 */
public class ValueOption extends OptionEntity {
  private int value;
  private boolean changed = false;

  public ValueOption(int type, int value) {
    super(type, 0, null);
    this.value = value;
  }

  protected ValueOption(Parcel in) {
    super(in);
    // The changed flag is not in the parcel, so a restored option starts with changed false.
    value = in.readInt();
  }

  public int getValue() {
    return value;
  }

  public void setValue(int value) {
    this.value = value;
  }

  public boolean isChanged() {
    return changed;
  }

  public void setChanged(boolean changed) {
    this.changed = changed;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeInt(value);
  }

  public static final Creator<ValueOption> CREATOR = new Creator<ValueOption>() {
    public ValueOption createFromParcel(Parcel in) { return new ValueOption(in); }

    public ValueOption[] newArray(int size) { return new ValueOption[size]; }
  };
}
