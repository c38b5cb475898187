/*
 * A main-menu tool entry known by a string tool id, which both getToolId and getId return; it
 * keeps type -1 and writes the id after the base fields.
 */
package items;

import android.os.Parcel;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import model.IdItem;

/**
 * A tool of the main menu: a click opens the tool with its id (UiStateMenu).
 */
public class ToolItem extends OptionEntity implements IdItem {
  private final String toolId;

  public ToolItem(String toolId, int name, ImageSource icon) {
    // The type is fixed at -1 for every tool, so only the id tells tools apart.
    super(-1, name, icon);
    this.toolId = toolId;
  }

  protected ToolItem(Parcel in) {
    super(in);
    toolId = in.readString();
  }

  public String getToolId() {
    return toolId;
  }

  @Override
  public String getId() {
    return toolId;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeString(toolId);
  }

  public static final Creator<ToolItem> CREATOR = new Creator<ToolItem>() {
    public ToolItem createFromParcel(Parcel in) { return new ToolItem(in); }

    public ToolItem[] newArray(int size) { return new ToolItem[size]; }
  };
}
