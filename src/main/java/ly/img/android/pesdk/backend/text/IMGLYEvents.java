/*
 * Maps a state event to its handler class through TextEventClassMap.HANDLER_CLASSES, trying the
 * event's own class and then each superclass until one is registered. init is empty, so this
 * module sets up no state objects.
 */
package ly.img.android.pesdk.backend.text;

import androidx.annotation.Keep;

import textevents.TextEventClassMap;

import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;
import ly.img.android.pesdk.backend.model.state.manager.SettingsStateHolder;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

public class IMGLYEvents extends ImglyEventDispatcher {
  @Keep
  public IMGLYEvents(StateHandler stateHandler) {
    super(stateHandler);
  }

  @Override
  protected Class<?> getEventHandlerClass(Object stateEvent) {
    Class<?> clazz = stateEvent.getClass();
    Class<?> eventClass = TextEventClassMap.HANDLER_CLASSES.get(clazz);
    // Walk up the class hierarchy until a registered handler class is found.
    while (eventClass == null) {
      clazz = clazz.getSuperclass();
      eventClass = TextEventClassMap.HANDLER_CLASSES.get(clazz);
      // Object is looked up before the loop stops, making it the last fallback key; with no match
      // the method returns null.
      if (clazz == null || clazz == Object.class) {
        break;
      }
    }
    return eventClass;
  }

  @Override
  public void init(SettingsStateHolder stateObject) {
  }
}
