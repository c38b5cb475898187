/*
 * Event dispatcher for the focus package that maps an event key to its call class through the
 * classMap of focusevents.FilterRegistry, trying the key's runtime class and then each superclass.
 * Its init hook registers the focus tool's panel under its tool id.
 */
package ly.img.android.pesdk.backend.focus;

import androidx.annotation.Keep;

import focusevents.FilterRegistry;

import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;
import ly.img.android.pesdk.backend.model.state.manager.SettingsStateHolder;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.panels.FocusToolPanel;
import panel.option.ToolPanelOption;

public class IMGLYEvents extends ImglyEventDispatcher {
    @Keep
    public IMGLYEvents(StateHandler stateHandler) {
        super(stateHandler);
    }

    @Override
    public void init(SettingsStateHolder event) {
        event.getStateByClass(AssetConfig.class).addConfigs(new ToolPanelOption("imgly_tool_focus", FocusToolPanel.class));
    }

    /**
     * Looks up the registered class for the key's class, walking up its superclasses.
     */
    @Override
    protected Class<?> getEventHandlerClass(Object key) {
        Class<?> k = key.getClass();
        Class<?> result = FilterRegistry.classMap.get(k);
        // Each pass moves one level up; a key whose own class is unmapped but whose parent is
        // mapped gets the parent's entry.
        while (result == null) {
            k = k.getSuperclass();
            result = FilterRegistry.classMap.get(k);
            // The lookup for Object is made before returning, so when nothing in the chain is
            // mapped the result is null.
            if (k == null || k == Object.class) {
                return result;
            }
        }
        return result;
    }
}
