package items;

import android.os.Parcel;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * An option shown by its icon alone, enabled or not from the start.
 */
public class IconOption extends ToggleItem {

  public IconOption(int type, int icon, boolean enabled) {
    super(type, 0, ImageSource.create(icon));
    setEnabled(enabled);
  }

  protected IconOption(Parcel in) {
    super(in);
  }

  public static final Creator<IconOption> CREATOR = new Creator<IconOption>() {
    public IconOption createFromParcel(Parcel in) { return new IconOption(in); }

    public IconOption[] newArray(int size) { return new IconOption[size]; }
  };
}
