/*
 * Holds the text tool's in-progress edit values: text, text color, background color and alignment.
 * Each value starts as null and is filled from the UiConfigText defaults the first time its getter
 * runs. The config is fetched in attachToList, so any getter whose value is still null needs that
 * call to have happened first.
 */
package ly.img.android.pesdk.ui.model.state;

import android.graphics.Paint;

import ly.img.android.pesdk.backend.model.state.manager.ImglyState;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

import org.jetbrains.annotations.NotNull;

/**
 * current text edit ui state
 */
public class UiStateText extends ImglyState {

    private String text = null;
    private UiConfigText config = null;
    private Integer textColor = null;
    private Integer backgroundColor = null;
    private Paint.Align alignment = null;

    /**
     * Passing null to setBackgroundColor clears the stored value, so the next call here reloads
     * the config default and caches it.
     */
    public int getBackgroundColor() {
        if (backgroundColor == null) {
            backgroundColor = config.getDefaultBackgroundColor();
        }

        return backgroundColor;
    }

    public int getTextColor() {
        if (textColor == null) {
            textColor = config.getDefaultTextColor();
        }
        return textColor;
    }

    /**
     * Setters return this for chaining and do not notify listeners.
     */
    public UiStateText setText(String text) {
        this.text = text;
        return this;
    }

    public UiStateText setAlignment(Paint.Align alignment) {
        this.alignment = alignment;
        return this;
    }

    public UiStateText setBackgroundColor(Integer backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public UiStateText setTextColor(Integer textColor) {
        this.textColor = textColor;
        return this;
    }

    @Override
    protected void attachToList(@NotNull StateHandler stateHandler) {
        super.attachToList(stateHandler);
        config = stateHandler.getStateModel(UiConfigText.class);
    }

    public Paint.Align getAlignment() {
        if (alignment == null) {
            alignment = config.getDefaultAlignment();
        }
        return alignment;
    }

    public String getText() {
        if (text == null) {
            text = config.getDefaultText();
        }
        return text;
    }
}
