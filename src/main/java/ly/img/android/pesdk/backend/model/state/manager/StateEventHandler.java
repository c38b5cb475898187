package ly.img.android.pesdk.backend.model.state.manager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import ly.img.android.pesdk.utils.LockedList;

/**
 * Hands a StateHandler's events to the listener objects of one kind (a view, a layer, a panel, a
 * state...). A subclass names the events it handles on each thread (synchrony: the sending thread,
 * the main thread, the worker thread) and implements the matching callbacks, one interface
 * ly.img.android.events.$EventCall_&lt;Model&gt;_&lt;EVENT&gt;.&lt;Thread&gt; each; its add may catch a
 * new listener up with the events sent before it came (initStates).
 */
public abstract class StateEventHandler {

  /**
   * The names of the events that the StateHandler has sent so far.
   */
  protected Set<String> initStates = Collections.emptySet();

  private StateHandler stateHandler;
  private final LockedList<Object> listeners = new LockedList<>();
  private final Map<String, Method> callbacks = new ConcurrentHashMap<>();

  void bind(StateHandler stateHandler, Set<String> sentEvents) {
    this.stateHandler = stateHandler;
    initStates = sentEvents;
  }

  public synchronized void add(Object listener) {
    listeners.add(listener);
  }

  public synchronized void remove(Object listener) {
    listeners.remove(listener);
  }

  public <StateClass extends SettingsBase<?>> StateClass getStateModel(Class<StateClass> stateClass) {
    return stateHandler.getStateModel(stateClass);
  }

  public abstract String[] getSynchronyEventNames();

  public abstract String[] getMainThreadEventNames();

  public abstract String[] getWorkerThreadEventNames();

  /**
   * Calls the callback of the event for the given thread ("Synchrony", "MainThread" or
   * "WorkerThread") with each listener, on the calling thread.
   */
  void callEvent(String event, String thread, boolean force) {
    Method callback = callbacks.get(event + thread);
    try {
      if (callback == null) {
        String callClass = "ly.img.android.events.$EventCall_" + event.replace('.', '_') + "$" + thread;
        callback = Class.forName(callClass, false, getClass().getClassLoader()).getMethods()[0];
        callbacks.put(event + thread, callback);
      }
      for (Object listener : listeners) {
        callback.invoke(this, listener, force);
      }
    } catch (InvocationTargetException e) {
      throw new RuntimeException(e.getCause());
    } catch (ReflectiveOperationException e) {
      throw new RuntimeException(e);
    }
  }
}
