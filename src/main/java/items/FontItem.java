/*
 * Wraps a FontAsset as an option with type 0, name 0 and no icon, and its id is the asset's id.
 * Binding sets the label's typeface from the font. The label's text is the option's title, or the
 * font's name when the title is null. The font is parcelled after the base fields and read back
 * with FontAsset's class loader.
 */
package items;

import android.os.Parcel;
import android.view.View;

import app.model.FontAsset;
import model.IdItem;
import ly.img.android.pesdk.ui.model.FontStyleTextView;
import resources.R;

/**
 * A font of the text tool's font list: its name written in the font itself (FontStyleTextView).
 */
public class FontItem extends OptionEntity implements IdItem {
  private final FontAsset font;

  public FontItem(FontAsset font) {
    super(0, 0, null);
    this.font = font;
  }

  protected FontItem(Parcel in) {
    super(in);
    font = in.readParcelable(FontAsset.class.getClassLoader());
  }

  public FontAsset getFont() {
    return font;
  }

  @Override
  public String getId() {
    return font.getAssetId();
  }

  @Override
  public int getLayoutRes() {
    return R.layout.imgly_list_item_font;
  }

  @Override
  public void bindView(View view) {
    // super.bindView is not called, so only the label is bound here.
    FontStyleTextView label = view.findViewById(R.id.label);
    label.setTypeface(font.getTypeface());
    label.setText(getTitle() != null ? getTitle() : font.getName());
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeParcelable(font, flags);
  }

  public static final Creator<FontItem> CREATOR = new Creator<FontItem>() {
    public FontItem createFromParcel(Parcel in) { return new FontItem(in); }

    public FontItem[] newArray(int size) { return new FontItem[size]; }
  };
}
