package ly.img.android.events;

/**
 * The callbacks of the event "ImageStickerLayerSettings.REMOVE_BACKGROUND": a StateEventHandler implements the one of each
 * thread on which it handles the event.
 */
public interface $EventCall_ImageStickerLayerSettings_REMOVE_BACKGROUND {
  interface MainThread<T> {
    void onImageRemoveBackground(T target, boolean forced);
  }
}
