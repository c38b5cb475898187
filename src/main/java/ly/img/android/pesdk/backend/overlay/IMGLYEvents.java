/*
 * Maps a state event to its handler class through OverlayEventClassMap.HANDLER_CLASSES. It tries
 * the event's own class first and then each superclass in turn, so a subclass of a registered
 * event reaches the same handler. init runs an OverlayStateInitializer on the settings holder.
 */
package ly.img.android.pesdk.backend.overlay;

import androidx.annotation.Keep;

import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;
import ly.img.android.pesdk.backend.model.state.manager.SettingsStateHolder;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

import overlayinit.OverlayStateInitializer;

import overlayevents.OverlayEventClassMap;

public class IMGLYEvents extends ImglyEventDispatcher {
  @Keep
  public IMGLYEvents(StateHandler stateHandler) {
    super(stateHandler);
  }

  @Override
  protected Class<?> getEventHandlerClass(Object stateEvent) {
    Class<?> clazz = stateEvent.getClass();
    Class<?> eventClass = OverlayEventClassMap.HANDLER_CLASSES.get(clazz);
    // Walk up the class hierarchy until a registered handler class is found.
    while (eventClass == null) {
      clazz = clazz.getSuperclass();
      eventClass = OverlayEventClassMap.HANDLER_CLASSES.get(clazz);
      // Object is still looked up before the loop stops, so a mapping for Object is the last
      // fallback; with none, null is returned.
      if (clazz == null || clazz == Object.class) {
        break;
      }
    }
    return eventClass;
  }

  @Override
  public void init(SettingsStateHolder stateObject) {
    // Only the constructor runs; the initializer instance is not kept.
    new OverlayStateInitializer(stateObject);
  }
}
