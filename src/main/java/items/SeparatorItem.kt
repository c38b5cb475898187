package items

/** A gap between groups of options. */
typealias SeparatorItem = SpaceItem
