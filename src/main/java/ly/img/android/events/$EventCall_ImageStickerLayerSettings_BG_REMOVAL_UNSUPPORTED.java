package ly.img.android.events;

/**
 * The callbacks of the event "ImageStickerLayerSettings.BG_REMOVAL_UNSUPPORTED": a StateEventHandler implements the one of each
 * thread on which it handles the event.
 */
public interface $EventCall_ImageStickerLayerSettings_BG_REMOVAL_UNSUPPORTED {
  interface MainThread<T> {
    void onBgRemovalUnsupported(T target, boolean forced);
  }
}
