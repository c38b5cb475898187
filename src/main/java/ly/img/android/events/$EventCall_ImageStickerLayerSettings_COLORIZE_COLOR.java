package ly.img.android.events;

/**
 * The callbacks of the event "ImageStickerLayerSettings.COLORIZE_COLOR": a StateEventHandler implements the one of each
 * thread on which it handles the event.
 */
public interface $EventCall_ImageStickerLayerSettings_COLORIZE_COLOR {
  interface MainThread<T> {
    void onColorizeColor(T target, boolean forced);
  }
}
