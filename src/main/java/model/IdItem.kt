package model

/** An item that a list ([ui.collection.IdentifiedList]) finds by its id. */
interface IdItem {
    fun getId(): String?
}

/** An item that is found under each of several ids. */
interface AliasIdItem : IdItem {
    fun getAliasIds(): Set<String>
}

/** An item that holds a list of items, searched by a recursive findById. */
interface FolderItem : IdItem {
    fun getItemList(): ui.collection.IdentifiedList<out IdItem>
}
