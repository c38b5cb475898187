/*
 * Dispatches events for the adjustment tool. init constructs the common and the adjustment event
 * objects with the settings holder and keeps no reference to them. getEventHandlerClass maps an
 * object to its handler class through the adjustment event type table.
 */
package ly.img.android.pesdk.ui.adjustment;

import androidx.annotation.Keep;

import adjustment.AdjustmentEvents;
import adjustmentevents.AdjustmentEventTypes;
import common.CommonEvents;

import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;
import ly.img.android.pesdk.backend.model.state.manager.SettingsStateHolder;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

public class IMGLYEvents extends ImglyEventDispatcher {
    @Keep
    public IMGLYEvents(StateHandler stateHandler) {
        super(stateHandler);
    }

    @Override
    public void init(SettingsStateHolder settingsStateHolder) {
        new CommonEvents(settingsStateHolder);
        new AdjustmentEvents(settingsStateHolder);
    }

    @Override
    protected Class<?> getEventHandlerClass(Object o) {
        Class<?> aClass = o.getClass();

        // The exact runtime class is tried first; on a miss the loop climbs superclasses, so an
        // unregistered subclass of a registered class B resolves to B's entry.
        Class<?> eventClass = AdjustmentEventTypes.eventTypes.get(aClass);
        // walk up the class hierarchy until an event type is registered
        while (eventClass == null) {
            aClass = aClass.getSuperclass();
            eventClass = AdjustmentEventTypes.eventTypes.get(aClass);
            // The walk ends at Object or null, so the result is still null when no class in the
            // chain is registered.
            if (aClass == null || aClass == Object.class) {
                break;
            }
        }
        return eventClass;
    }
}
