package options

/** A line between groups of an option list, shown as an empty place. */
typealias DividerItem = items.SpaceItem
