/*
 * Holds the text design tool's current design name and color, each null until set or until its
 * getter fills it from the UiConfigTextDesign defaults. The config comes from the state handler in
 * attachToList, which must run before a getter meets a null value.
 */
package ly.img.android.pesdk.ui.model.state;

import ly.img.android.pesdk.backend.model.state.manager.ImglyState;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

import org.jetbrains.annotations.NotNull;

/**
 * current text design ui state
 */
public class UiStateTextDesign extends ImglyState {
    private UiConfigTextDesign config = null;
    private String designName = null;
    private Integer color = null;

    public UiStateTextDesign setDesignName(String design) {
        this.designName = design;
        return this;
    }

    public UiStateTextDesign setColor(Integer color) {
        this.color = color;
        return this;
    }

    @Override
    protected void attachToList(@NotNull StateHandler stateHandler) {
        super.attachToList(stateHandler);
        config = stateHandler.getStateModel(UiConfigTextDesign.class);
    }

    public String getDesignName() {
        if (designName == null) {
            designName = config.resolveDefaultLayoutId();
        }
        return designName;
    }

    /**
     * Once cached, the default is not refreshed from the config until setColor(null) clears it.
     */
    public int getColor() {
        if(color == null) {
            color = config.resolveDefaultTextColor();
        }
        return color;
    }
}
