package ly.img.android.events;

/**
 * The callbacks of the event "ImageStickerLayerSettings.CONFIG": a StateEventHandler implements the one of each
 * thread on which it handles the event.
 */
public interface $EventCall_ImageStickerLayerSettings_CONFIG {
  interface MainThread<T> {
    void onConfig(T target, boolean forced);
  }
}
