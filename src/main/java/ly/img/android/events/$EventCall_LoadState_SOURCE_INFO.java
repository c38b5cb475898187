package ly.img.android.events;

/**
 * The callbacks of the event "LoadState.SOURCE_INFO": a StateEventHandler implements the one of each
 * thread on which it handles the event.
 */
public interface $EventCall_LoadState_SOURCE_INFO {
  interface Synchrony<T> {
    void $callEvent_LoadState_SOURCE_INFO(T target, boolean forced);
  }
  interface MainThread<T> {
    void $callMainThreadEvent_LoadState_SOURCE_INFO(T target, boolean forced);
  }
  interface WorkerThread<T> {
    void $callWorkerThreadEvent_LoadState_SOURCE_INFO(T target, boolean forced);
  }
}
