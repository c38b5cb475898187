package options

/** An empty place between groups of an option list. */
typealias SpacerItem = items.SpaceItem
