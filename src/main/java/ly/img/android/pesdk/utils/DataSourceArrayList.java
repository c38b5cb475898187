package ly.img.android.pesdk.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An ArrayList that tells its callbacks about every change. Removals are told before the items
 * leave, additions and changes after they happened.
 */
public class DataSourceArrayList<T> extends ArrayList<T> implements Parcelable {

  public interface Callback {
    void onItemAdded(List<?> data, int index);

    /** Items fromIndex (inclusive) to toIndex (exclusive) were added. */
    void onItemRangeAdded(List<?> data, int fromIndex, int toIndex);

    /** The item at index is about to be removed. */
    void onItemRemoved(List<?> data, int index);

    /** Items fromIndex to toIndex, both inclusive, are about to be removed. */
    void onItemRangeRemoved(List<?> data, int fromIndex, int toIndex);

    void onItemChanged(List<?> data, int index);

    /** The item at index was moved there. */
    void onItemMoved(List<?> data, int index);

    /** The items fromIndex to toIndex were moved. */
    void onItemRangeMoved(List<?> data, int fromIndex, int toIndex);

    /** The whole list may have changed. */
    void onDataChanged(List<?> data);
  }

  private final List<Callback> callbacks = new CopyOnWriteArrayList<>();

  public DataSourceArrayList() {
    super();
  }

  public DataSourceArrayList(int capacity) {
    super(capacity);
  }

  public DataSourceArrayList(Collection<? extends T> items) {
    super(items);
  }

  protected DataSourceArrayList(Parcel in) {
    super();
    in.readList(this, DataSourceArrayList.class.getClassLoader());
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeList(this);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public void addCallback(Callback callback) {
    callbacks.add(callback);
  }

  public void removeCallback(Callback callback) {
    callbacks.remove(callback);
  }

  /** Replaces the whole content with the items of list. */
  public void setAll(List<T> list) {
    super.clear();
    super.addAll(list);
    for (Callback callback : callbacks) callback.onDataChanged(this);
  }

  @Override
  public boolean add(T item) {
    boolean added = super.add(item);
    for (Callback callback : callbacks) callback.onItemAdded(this, size() - 1);
    return added;
  }

  @Override
  public void add(int index, T item) {
    super.add(index, item);
    for (Callback callback : callbacks) callback.onItemAdded(this, index);
  }

  @Override
  public boolean addAll(Collection<? extends T> items) {
    return addAll(size(), items);
  }

  @Override
  public boolean addAll(int index, Collection<? extends T> items) {
    boolean changed = super.addAll(index, items);
    for (Callback callback : callbacks) callback.onItemRangeAdded(this, index, index + items.size());
    return changed;
  }

  @Override
  public T set(int index, T item) {
    T old = super.set(index, item);
    for (Callback callback : callbacks) callback.onItemChanged(this, index);
    return old;
  }

  @Override
  public T remove(int index) {
    for (Callback callback : callbacks) callback.onItemRemoved(this, index);
    return super.remove(index);
  }

  @Override
  public boolean remove(Object item) {
    int index = indexOf(item);
    if (index < 0) return false;
    remove(index);
    return true;
  }

  @Override
  protected void removeRange(int fromIndex, int toIndex) {
    if (fromIndex < toIndex) {
      for (Callback callback : callbacks) callback.onItemRangeRemoved(this, fromIndex, toIndex - 1);
    }
    super.removeRange(fromIndex, toIndex);
  }

  @Override
  public boolean removeAll(Collection<?> items) {
    boolean changed = super.removeAll(items);
    if (changed) for (Callback callback : callbacks) callback.onDataChanged(this);
    return changed;
  }

  @Override
  public void clear() {
    super.clear();
    for (Callback callback : callbacks) callback.onDataChanged(this);
  }
}
