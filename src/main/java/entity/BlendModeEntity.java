package entity;

import android.os.Parcel;
import android.view.View;
import android.widget.TextView;

import items.OptionEntity;
import ly.img.android.pesdk.backend.model.constant.BlendMode;
import model.IdItem;
import resources.R;

/**
 * A blend mode that the overlay tool offers, shown by its label.
 */
public class BlendModeEntity extends OptionEntity implements IdItem {
  private final String label;
  private final BlendMode mode;

  public BlendModeEntity(String label, BlendMode mode) {
    super(-1, 0, null);
    this.label = label;
    this.mode = mode;
  }

  protected BlendModeEntity(Parcel in) {
    super(in);
    label = in.readString();
    mode = BlendMode.values()[in.readInt()];
  }

  public BlendMode getMode() {
    return mode;
  }

  @Override
  public String getId() {
    return mode.name();
  }

  @Override
  public void bindView(View view) {
    super.bindView(view);
    TextView labelView = view.findViewById(R.id.label);
    labelView.setVisibility(View.VISIBLE);
    labelView.setText(label);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeString(label);
    dest.writeInt(mode.ordinal());
  }

  public static final Creator<BlendModeEntity> CREATOR = new Creator<BlendModeEntity>() {
    public BlendModeEntity createFromParcel(Parcel in) { return new BlendModeEntity(in); }

    public BlendModeEntity[] newArray(int size) { return new BlendModeEntity[size]; }
  };
}
