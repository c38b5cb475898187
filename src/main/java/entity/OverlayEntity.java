package entity;

import android.os.Parcel;

import java.util.List;

import app.model.OverlayOption;
import items.OptionEntity;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import model.IdItem;

/**
 * An overlay that the overlay tool offers: the OverlayOption asset with its identifier.
 */
public class OverlayEntity extends OptionEntity implements IdItem {
  private final String identifier;

  public OverlayEntity(String identifier, int name, ImageSource thumbnail) {
    super(-1, name, thumbnail);
    this.identifier = identifier;
  }

  protected OverlayEntity(Parcel in) {
    super(in);
    identifier = in.readString();
  }

  public String getIdentifier() {
    return identifier;
  }

  @Override
  public String getId() {
    return identifier;
  }

  /** The asset of this overlay in the list, or null when the list has none with its identifier. */
  public OverlayOption getAsset(List<OverlayOption> assets) {
    for (OverlayOption asset : assets) {
      if (asset.getAssetId().equals(identifier)) return asset;
    }
    return null;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeString(identifier);
  }

  public static final Creator<OverlayEntity> CREATOR = new Creator<OverlayEntity>() {
    public OverlayEntity createFromParcel(Parcel in) { return new OverlayEntity(in); }

    public OverlayEntity[] newArray(int size) { return new OverlayEntity[size]; }
  };
}
