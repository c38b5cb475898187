/*
 * A text design entry that carries its TextLayout and takes its id from the layout's asset id; it
 * writes the layout after the base fields.
 */
package items;

import android.os.Parcel;

import app.textlayout.TextLayout;

/**
 * A design of the text design tool's list, under the design's id.
 */
public class TextDesignItem extends OptionEntity {
  private final TextLayout design;

  public TextDesignItem(int name, TextLayout design) {
    // Type 0 and no icon, so the row's image is cleared and only the name can show.
    super(0, name, null);
    this.design = design;
  }

  protected TextDesignItem(Parcel in) {
    super(in);
    design = in.readParcelable(TextLayout.class.getClassLoader());
  }

  public TextLayout getDesign() {
    return design;
  }

  public String getId() {
    // Needs a design; when it is null, this throws NullPointerException.
    return design.getAssetId();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeParcelable(design, flags);
  }

  public static final Creator<TextDesignItem> CREATOR = new Creator<TextDesignItem>() {
    public TextDesignItem createFromParcel(Parcel in) { return new TextDesignItem(in); }

    public TextDesignItem[] newArray(int size) { return new TextDesignItem[size]; }
  };
}
