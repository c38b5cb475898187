package res

/** The layouts of the text tools. */
object LayoutIds {
    @JvmField
    val textOptionPanel = R.layout.imgly_panel_tool_text_option
}
