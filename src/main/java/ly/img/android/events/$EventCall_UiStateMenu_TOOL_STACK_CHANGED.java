package ly.img.android.events;

/**
 * The callbacks of the event "UiStateMenu.TOOL_STACK_CHANGED": a StateEventHandler implements the one of each
 * thread on which it handles the event.
 */
public interface $EventCall_UiStateMenu_TOOL_STACK_CHANGED {
  interface MainThread<T> {
    void onToolStackChanged(T target, boolean forced);
  }
}
