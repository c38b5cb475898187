/*
 * Tracks which sticker category is selected, starting at 0, and notifies with a fixed event name
 * on every set.
 */
package ly.img.android.pesdk.ui.model.state;

import ly.img.android.pesdk.backend.model.state.manager.ImglyState;

public class UiStateSticker extends ImglyState {

    private int selectedCategory = 0;

    public int getSelectedCategory() {
        return selectedCategory;
    }

    public void setSelectedCategory(int selectedCategory) {
        this.selectedCategory = selectedCategory;
        notifyChanged("UiStateSticker.SELECTED_CATEGORY_CHANGED");
    }
}
