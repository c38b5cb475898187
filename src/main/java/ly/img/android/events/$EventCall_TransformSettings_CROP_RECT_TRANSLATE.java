package ly.img.android.events;

/**
 * The callbacks of the event "TransformSettings.CROP_RECT_TRANSLATE": a StateEventHandler implements the one of each
 * thread on which it handles the event.
 */
public interface $EventCall_TransformSettings_CROP_RECT_TRANSLATE {
  interface Synchrony<T> {
    void $callEvent_TransformSettings_CROP_RECT_TRANSLATE(T target, boolean forced);
  }
}
