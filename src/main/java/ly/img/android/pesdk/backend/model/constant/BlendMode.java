/*
 * Blend modes with a lowercase display name for each.
 */
package ly.img.android.pesdk.backend.model.constant;

public enum  BlendMode {

    NORMAL,
    OVERLAY,
    HARD_LIGHT,
    SOFT_LIGHT,
    MULTIPLY,
    DARKEN,
    LIGHTEN,
    SCREEN,
    COLOR_BURN;

    /**
     * Every constant has a case, so the empty-string default is reached by no current value; a new
     * constant without a case would return it.
     */
    public String getDisplayName() {
        switch (this) {
            case NORMAL:return "normal"; //$NON-NLS-1$
            case OVERLAY:return "overlay"; //$NON-NLS-1$
            case SOFT_LIGHT:return "soft light"; //$NON-NLS-1$
            case HARD_LIGHT:return "hard light"; //$NON-NLS-1$
            case MULTIPLY:return "multiply"; //$NON-NLS-1$
            case DARKEN:return "darken"; //$NON-NLS-1$
            case LIGHTEN:return "lighten"; //$NON-NLS-1$
            case SCREEN:return "screen"; //$NON-NLS-1$
            case COLOR_BURN:return "color burn"; //$NON-NLS-1$
            default:return "";
        }
    }
}
