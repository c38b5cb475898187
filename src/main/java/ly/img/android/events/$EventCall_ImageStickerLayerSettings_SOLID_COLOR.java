package ly.img.android.events;

/**
 * The callbacks of the event "ImageStickerLayerSettings.SOLID_COLOR": a StateEventHandler implements the one of each
 * thread on which it handles the event.
 */
public interface $EventCall_ImageStickerLayerSettings_SOLID_COLOR {
  interface MainThread<T> {
    void onSolidColor(T target, boolean forced);
  }
}
