/*
 * Keeps a Paint.Align on top of OptionEntity's state. The public constructor names the option with
 * the alignment button string, and binding overwrites the label view with the name of the current
 * alignment. The alignment is parcelled by its ordinal after the base fields, and the parcel
 * constructor reads it back by that ordinal in the same order.
 */
package items;

import android.graphics.Paint;
import android.os.Parcel;
import android.view.View;
import android.widget.TextView;

import resources.R;

/**
 * The alignment option of the text tool: its label names the alignment that the text has.
 */
public class AlignItem extends OptionEntity {
  private Paint.Align align;

  public AlignItem(int type, Paint.Align align) {
    super(type, R.string.pesdk_text_button_alignment, null);
    this.align = align;
  }

  protected AlignItem(Parcel in) {
    super(in);
    align = Paint.Align.values()[in.readInt()];
  }

  public Paint.Align getAlign() {
    return align;
  }

  public void setAlign(Paint.Align align) {
    this.align = align;
  }

  @Override
  public void bindView(View view) {
    super.bindView(view);
    TextView label = view.findViewById(R.id.label);
    if (label != null) {
      // LEFT and CENTER get their own strings; any other value, such as RIGHT, shows the right
      // label.
      label.setText(align == Paint.Align.LEFT ? R.string.pesdk_text_alignment_left
          : align == Paint.Align.CENTER ? R.string.pesdk_text_alignment_center : R.string.pesdk_text_alignment_right);
    }
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeInt(align.ordinal());
  }

  public static final Creator<AlignItem> CREATOR = new Creator<AlignItem>() {
    public AlignItem createFromParcel(Parcel in) { return new AlignItem(in); }

    public AlignItem[] newArray(int size) { return new AlignItem[size]; }
  };
}
