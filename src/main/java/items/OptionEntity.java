package items;

import android.os.Parcel;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.adapter.AdapterItem;
import ly.img.android.pesdk.ui.adapter.OptionListAdapter;
import ly.img.android.pesdk.ui.viewholder.OptionViewHolder;
import resources.R;

/**
 * An entry of an option list (the options of a tool, the main menu's tools and quick options): its
 * type tells the tool what it does. It shows its label and icon in the row of its layout, bound by
 * OptionViewHolder.
 */
public abstract class OptionEntity implements AdapterItem {
  private final int type;
  private final int name;
  private ImageSource icon;
  private boolean enabled = true;
  private boolean selected = false;
  private String title;

  protected OptionEntity(int type, int name, ImageSource icon) {
    this.type = type;
    this.name = name;
    this.icon = icon;
  }

  protected OptionEntity(Parcel in) {
    this(in.readInt(), in.readInt(), (ImageSource) in.readParcelable(ImageSource.class.getClassLoader()));
    enabled = in.readByte() != 0;
    title = in.readString();
  }

  public int getType() {
    return type;
  }

  public int getName() {
    return name;
  }

  public ImageSource getIcon() {
    return icon;
  }

  public void setIcon(ImageSource icon) {
    this.icon = icon;
  }

  /** A name given as text (from a configuration), shown in place of the name resource. */
  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  @Override
  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  @Override
  public boolean isSelected() {
    return selected;
  }

  @Override
  public void setSelected(boolean selected) {
    this.selected = selected;
  }

  @Override
  public Class<? extends OptionListAdapter.ViewHolder> getViewHolderClass() {
    return OptionViewHolder.class;
  }

  @Override
  public int getLayoutRes() {
    return R.layout.imgly_list_item_option;
  }

  @Override
  public void bindView(View view) {
    TextView label = view.findViewById(R.id.label);
    if (label != null) {
      label.setVisibility(name != 0 || title != null ? View.VISIBLE : View.GONE);
      if (title != null) label.setText(title);
      else if (name != 0) label.setText(name);
    }
    ImageView iconView = view.findViewById(R.id.icon);
    if (iconView != null) {
      // The rows draw with the editor's context: a smart sticker reads the editor's session through it.
      if (icon != null) icon.setContext(view.getContext());
      iconView.setImageBitmap(icon != null ? icon.getBitmap() : null);
    }
    view.setEnabled(enabled);
  }

  @Override
  public int findIndex(String id) {
    return -1;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(type);
    dest.writeInt(name);
    dest.writeParcelable(icon, flags);
    dest.writeByte((byte) (enabled ? 1 : 0));
    dest.writeString(title);
  }

  @Override
  public int describeContents() {
    return 0;
  }
}
