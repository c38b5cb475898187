/*
 * Maps a state event to its handler class through VideoCoreEventClassMap.HANDLER_CLASSES, trying
 * the event's own class and then each superclass until one is registered. init runs a
 * VideoCoreStateInitializer on the settings holder.
 */
package ly.img.android.pesdk.backend.video_core;

import androidx.annotation.Keep;

import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;
import ly.img.android.pesdk.backend.model.state.manager.SettingsStateHolder;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

import videocoreevents.VideoCoreEventClassMap;
import videocoreinit.VideoCoreStateInitializer;

public class IMGLYEvents extends ImglyEventDispatcher {
  @Keep
  public IMGLYEvents(StateHandler stateHandler) {
    super(stateHandler);
  }

  @Override
  protected Class<?> getEventHandlerClass(Object stateEvent) {
    Class<?> clazz = stateEvent.getClass();
    Class<?> eventClass = VideoCoreEventClassMap.HANDLER_CLASSES.get(clazz);
    // Walk up the class hierarchy until a registered handler class is found.
    while (eventClass == null) {
      clazz = clazz.getSuperclass();
      eventClass = VideoCoreEventClassMap.HANDLER_CLASSES.get(clazz);
      // Object is looked up before the loop stops, so it is the last fallback key; with no match
      // the result is null.
      if (clazz == null || clazz == Object.class) {
        break;
      }
    }
    return eventClass;
  }

  @Override
  public void init(SettingsStateHolder stateObject) {
    new VideoCoreStateInitializer(stateObject);
  }
}
