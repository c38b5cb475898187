/*
 * Keeps the layer settings of a LayerListSettings in an ArrayList that, when the config enables
 * it, reports one extra trailing element: a shared placeholder settings object that is never
 * stored. size() adds one for it and get() returns it at index super.size(), so index loops and
 * the pooled iterators both see it as the last item. Iterators come from a static pool of up to
 * 100 and return to it by themselves once hasNext() reports the end.
 */
package ly.img.android.pesdk.backend.model.state.manager;

import android.annotation.SuppressLint;

import java.util.ArrayList;
import java.util.Iterator;

import editor.layer.TransformLayer;
import ly.img.android.pesdk.backend.layer.base.Layer;
import ly.img.android.pesdk.backend.model.state.AbsLayerSettings;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;

/**
 * Used in the {@link ly.img.android.pesdk.backend.model.state.LayerListSettings}. If the placeholder
 * is enabled, this ArrayList implementation contains a Placeholder that is placed on the position
 * after the last element in the list. The list does not contain the placeholder, but functions will
 * return it on that position as PlaceholderLayerSettings
 */
public final class LayerSettingsList extends ArrayList<AbsLayerSettings> {

  /**
   * Fixed at construction from the config; decides whether size() and get() expose the placeholder
   * slot.
   */
  private final boolean hasPlaceholder;
  private AbsLayerSettings placeholder;

  /**
   * Simple constructor of this object
   *
   * @param settings the LayerListSettings that holds this list.
   */
  public LayerSettingsList(LayerListSettings settings) {
    hasPlaceholder = settings.getConfig().isPlaceholderEnabled();
    placeholder = hasPlaceholder ? new PlaceholderLayerSettings(settings) : null;
  }

  @Override
  public boolean add(AbsLayerSettings absLayerSettings) {
    // Placeholder objects are refused with false, so the backing storage only ever holds real
    // layers and the extra slot stays virtual.
    return !(absLayerSettings instanceof PlaceholderLayerSettings) && super.add(absLayerSettings);
  }

  @Override
  public AbsLayerSettings get(int index) {
    // Example: with three real layers super.size() is 3 and size() is 4, so get(3) yields the
    // placeholder while get(4) still throws from ArrayList.
    if (index == super.size() && hasPlaceholder) {
      return placeholder;
    }
    return super.get(index);
  }

  @SuppressLint("ParcelCreator")
  private class PlaceholderLayerSettings extends AbsLayerSettings {
    LayerListSettings settingsList;

    private PlaceholderLayerSettings(LayerListSettings settingsList) {
      this.settingsList = settingsList;
    }

    @Override
    protected Layer createLayer() {
      return new TransformLayer(settingsList.getSettingsList());
    }

    @Override
    protected boolean isAttached() {
      // Reports attached unconditionally; on a call while unattached it first attaches itself to
      // the owning settings list so later lookups through it work.
      boolean attached = super.isAttached();
      if (!attached) {
        attachTo(settingsList.getSettingsList());
      }
      return true;
    }

    @Override
    public boolean isValid() {
      return true;
    }

    @Override
    public boolean equals(Object obj) {
      // Any two placeholders are equal by class alone, which matches the constant hashCode below.
      return this == obj || obj != null && PlaceholderLayerSettings.class == obj.getClass();
    }

    @Override
    public int hashCode() {
      return PlaceholderLayerSettings.class.hashCode();
    }

    @Override
    public boolean isRemovable() {
      return false;
    }

    @Override
    public String getLabel() {
      return null;
    }

    @Override
    public boolean isSelectable() {
      return false;
    }
  }

  private static final int MAX_POOL_SIZE = 100;
  /**
   * Shared by all lists; slots are taken in obtainIterator and filled in recycle, both under this
   * array's monitor.
   */
  private static final RecyclableLayerIterator[] iteratorPool = new RecyclableLayerIterator[MAX_POOL_SIZE];

  /**
   * Obtains an iterator from the {@link #iteratorPool}, which holds up to {@link #MAX_POOL_SIZE}
   * of them. If none can be reused a new one is created, so this method always returns a valid
   * iterator. The iterator puts itself back into the pool as soon as its
   * {@link RecyclableLayerIterator#hasNext()} returns false.
   *
   * @return recycled iterator, but sometimes a new one
   */
  public RecyclableLayerIterator obtainIterator() {

    synchronized (iteratorPool) {
      for (int i = 0; i < MAX_POOL_SIZE; i++) {
        RecyclableLayerIterator iterator = iteratorPool[i];
        if (iterator != null) {
          // The slot is cleared before the check so an iterator is never handed out twice; entries
          // only get here through recycle, which sets recycled first.
          iteratorPool[i] = null;
          if (iterator.recycled) {
            iterator.reset(this);
            return iterator;
          }
        }
      }
    }

    // Reached when the pool holds no reusable iterator; the new one joins the pool only after it
    // runs to the end.
    return new RecyclableLayerIterator(this);
  }

  @Override
  public final Iterator<AbsLayerSettings> iterator() {
    return obtainIterator();
  }

  /**
   * The last index in a list, not counting the placeholder.
   *
   * @return {@code size} minus {@code 1}
   */
  public int lastIndex() {
    // Counts only stored layers, so three layers give 2 whether or not the placeholder is enabled,
    // while size() would give 4 or 3.
    return super.size() - 1;
  }

  @Override
  public int size() {
    return super.size() + (hasPlaceholder ? 1 : 0);
  }

  private static class RecyclableLayerIterator implements Iterator<AbsLayerSettings> {
    private volatile boolean recycled = false;
    private LayerSettingsList list = null;
    private int size = 0;
    private int index = 0;

    RecyclableLayerIterator(LayerSettingsList list) {
      reset(list);
    }

    public void reset(LayerSettingsList list) {
      this.list = list;
      // The size, placeholder included, is captured here, so iteration stops after that many
      // elements even if the list later grows.
      this.size = list.size();
      this.index = 0;
    }

    @Override
    public AbsLayerSettings next() {
      if (list != null) {
        return list.get(index++);
      }
      return null;
    }

    public void recycle() {
      if (!recycled) {
        synchronized (iteratorPool) {

          recycled = true;
          list = null;

          // If all 100 slots are full the iterator is simply not pooled; iterators abandoned
          // before hasNext() returns false never reach this point.
          for (int i = 0; i < MAX_POOL_SIZE; i++) {
            if (iteratorPool[i] == null) {
              iteratorPool[i] = this;
              return;
            }
          }
        }
      }
    }

    @Override
    public boolean hasNext() {
      if (index < size) {
        return true;
      }

      // Running to the end returns this iterator to the pool and drops its list reference, so it
      // must not be used afterwards.
      recycle();
      return false;
    }
  }
}
