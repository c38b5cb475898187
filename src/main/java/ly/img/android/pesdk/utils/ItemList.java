package ly.img.android.pesdk.utils;

import android.os.Parcel;

import java.util.Collection;

/**
 * A list of the items that a tool offers, parcelled with the settings that hold it.
 */
public class ItemList<T> extends DataSourceArrayList<T> {
  public ItemList() {
    super();
  }

  public ItemList(Collection<? extends T> items) {
    super(items);
  }

  /** Reads a list that writeToParcel wrote, with its items' classes from loader. */
  public static <T> ItemList<T> readFromParcel(Parcel in, ClassLoader loader) {
    ItemList<T> list = new ItemList<>();
    in.readList(list, loader);
    return list;
  }
}
