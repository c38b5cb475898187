package items

import android.graphics.Color

/** The entry of a colour list that takes the colour away: its colour is 0, none. */
class NoColorItem(name: Int) : ColorItem(0, name, Color.TRANSPARENT)
