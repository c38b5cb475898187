/*
 * Event dispatcher for the frame package that maps an event key to its call class through
 * FrameRegistry.classMap, walking superclasses when the exact class is unmapped. Unlike the other
 * dispatchers, its init hook builds a FrameLayoutHelper on the settings holder it receives.
 */
package ly.img.android.pesdk.backend.frame;

import androidx.annotation.Keep;

import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;
import ly.img.android.pesdk.backend.model.state.manager.SettingsStateHolder;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

import framehelper.FrameLayoutHelper;
import frameevents.FrameRegistry;

public class IMGLYEvents extends ImglyEventDispatcher{
    @Keep
    public IMGLYEvents(StateHandler stateHandler) {
        super(stateHandler);
    }

    @Override
    public void init(SettingsStateHolder event) {
        // The helper is created with the holder and not stored in this dispatcher.
        new FrameLayoutHelper(event);
    }

    /**
     * Looks up the registered class for the key's class, walking up its superclasses.
     */
    @Override
    protected Class<?> getEventHandlerClass(Object key) {
        Class<?> k = key.getClass();
        Class<?> result = FrameRegistry.classMap.get(k);
        // Same climb as elsewhere: each pass tries the next superclass, ending at Object or null
        // with the last lookup, possibly null.
        while (result == null) {
            k = k.getSuperclass();
            result = FrameRegistry.classMap.get(k);
            if (k == null || k == Object.class) {
                return result;
            }
        }
        return result;
    }
}
