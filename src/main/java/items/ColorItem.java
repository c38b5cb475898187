package items;

import android.os.Parcel;
import android.view.View;
import android.widget.ImageView;

import app.model.ColorValue;
import resources.R;

/**
 * A colour in a list: a swatch of it with its name. In a tool's options (with a type), it shows
 * the colour that the option stands for.
 */
public class ColorItem extends OptionEntity {
  private int color;

  public ColorItem(int name, ColorValue colorValue) {
    this(0, name, colorValue.getSafeColor());
  }

  public ColorItem(int type, int name, int color) {
    super(type, name, null);
    this.color = color;
  }

  protected ColorItem(Parcel in) {
    super(in);
    color = in.readInt();
  }

  public int getColor() {
    return color;
  }

  public void setColor(int color) {
    this.color = color;
  }

  @Override
  public void bindView(View view) {
    super.bindView(view);
    ImageView icon = view.findViewById(R.id.icon);
    if (icon != null) {
      icon.setBackgroundColor(color);
    }
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeInt(color);
  }

  public static final Creator<ColorItem> CREATOR = new Creator<ColorItem>() {
    public ColorItem createFromParcel(Parcel in) { return new ColorItem(in); }

    public ColorItem[] newArray(int size) { return new ColorItem[size]; }
  };
}
