package ly.img.android.events;

/**
 * The callbacks of the event "EditorShowState.UI_OVERLAY_INVALID": a StateEventHandler implements the one of each
 * thread on which it handles the event.
 */
public interface $EventCall_EditorShowState_UI_OVERLAY_INVALID {
  interface MainThread<T> {
    void $callMainThreadEvent_EditorShowState_UI_OVERLAY_INVALID(T target, boolean forced);
  }
}
