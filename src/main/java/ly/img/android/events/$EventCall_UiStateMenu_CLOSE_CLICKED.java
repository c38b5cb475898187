package ly.img.android.events;

/**
 * The callbacks of the event "UiStateMenu.CLOSE_CLICKED": a StateEventHandler implements the one of each
 * thread on which it handles the event.
 */
public interface $EventCall_UiStateMenu_CLOSE_CLICKED {
  interface MainThread<T> {
    void $callMainThreadEvent_UiStateMenu_CLOSE_CLICKED(T target, boolean forced);
  }
}
