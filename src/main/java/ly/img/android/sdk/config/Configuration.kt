/*
 * Copies an editor configuration onto a SettingsList and onto class-level defaults of the layer
 * classes. applyOn first rebuilds the main menu tool list from tools, keeping only licensed tools,
 * then handles forced cropping. It then calls the nested sections' own applyOn in a fixed order
 * and builds the quick options row from mainCanvasActions. Last, it writes snapping values into
 * TextLayer, StickerLayer and TextDesignLayer. Each step that touches an optional class catches
 * NoClassDefFoundError, so a missing class skips only that step. Snapping writes class-level
 * fields rather than the settings list, so those values are not held by the SettingsList passed
 * in.
 */
package ly.img.android.sdk.config

import android.util.Log
import layer.StickerLayer
import editor.layer.TextDesignLayer
import editor.layer.TextLayer
import ly.img.android.Event
import ly.img.android.Product
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.model.state.UiConfigAspect
import ly.img.android.pesdk.ui.model.state.UiConfigMainMenu
import ly.img.android.pesdk.ui.panels.MenuToolPanel
import items.IconOption
import items.SpaceItem
import items.ToggleItem
import items.ToolItem

/**
 * applyOn skips any section whose property is null. sticker, frame, filter, overlay and text start
 * with default instances, so they are applied unless set to null. export falls back to a fresh
 * Export when null, so export settings are always applied.
 */
class Configuration {
    /**
     * This value is never applied; a non-null theme only produces an info log at the end of
     * applyOn.
     */
    var theme: String? = null
    var sticker: StickerClass? = StickerClass()
    var frame: FrameClass? = FrameClass()
    var filter: FilterClass? = FilterClass()
    var overlay: OverlayClass? = OverlayClass()
    var adjustment: Adjustment? = null
    /**
     * Only true has an effect; false and null both leave the aspect tool visibility and
     * allowFreeCrop unchanged.
     */
    var forceCrop: Boolean? = null
    var transform: Transform? = null
    var focus: Focus? = null
    var brush: Brush? = null
    /**
     * Only false has an effect; null and true leave the default canvas mode unchanged.
     */
    var enableZoom: Boolean? = null
    var export: Export? = null
    internal var text: Text? = Text()
    var trim: TrimClass? = null
    internal var textdesign: Textdesign? = null
    var audio: AudioClass? = null
    var watermark: WatermarkClass? = null
    var snapping: Snapping? = null
    var custom: Custom? = null
    /**
     * Selects which quick options applyOn puts on the main menu; null leaves the quick options
     * list untouched.
     */
    var mainCanvasActions: Array<MainCanvasAction>? = null
    internal var composition: CompositionClass? = null
    /**
     * This is the ordered list of tools for the main menu. Null keeps the existing tool list,
     * while an empty array clears it and adds nothing.
     */
    internal var tools: Array<Tool>? = null

    /**
     * The license must cover the feature, and TRIM also needs the configured product to be VESDK.
     * For example, a licensed TRIM under any other product yields false, so the trim tool is
     * dropped while other licensed tools are kept.
     */
    private fun isFeatureAvailable(stateHandler: SettingsList, feature: Event): Boolean {
        return stateHandler.isLicensed(feature) && (feature != Event.TRIM || stateHandler.getConfig() == Product.VESDK)
    }

    /**
     * Models from settingsList are changed in place, and order matters. The forceCrop step sets
     * transform.allowFreeCrop before transform.applyOn reads that section. The position snapping
     * threshold is also written after the rotation threshold to the same three fields.
     */
    fun applyOn(settingsList: SettingsList) {
        try {
            with(tools) {
                if (this != null) {
                    // Inside with(tools), this is the configured array, and the local tools
                    // shadows the field. The local holds the menu's live tool list, which is
                    // edited in place.
                    val tools = settingsList.getSettingsModel(UiConfigMainMenu::class.java)
                        .toolList

                    // Clearing first leaves exactly the configured tools that pass the license
                    // check, in array order. A Tool repeated in the array adds a repeated item.
                    tools.clear()
                    this.forEach { tool ->
                        val toolItem: ToolItem? = when (tool) {
                            // Each branch maps one Tool to its menu id, title and icon. It returns
                            // null when isFeatureAvailable rejects the matching Event, so that
                            // tool is left out.
                            Tool.FILTER -> {
                                if (isFeatureAvailable(
                                        settingsList,
                                        Event.FILTER
                                    )
                                )
                                    ToolItem(
                                        "imgly_tool_filter",
                                        R.string.pesdk_filter_title_name,
                                        ImageSource.create(R.drawable.imgly_icon_tool_filters)
                                    ) else null
                            }
                            Tool.ADJUSTMENT -> {
                                if (isFeatureAvailable(
                                        settingsList,
                                        Event.ADJUSTMENTS
                                    )
                                )
                                    ToolItem(
                                        "imgly_tool_adjustment",
                                        R.string.pesdk_adjustments_title_name,
                                        ImageSource.create(R.drawable.imgly_icon_tool_adjust)
                                    ) else null
                            }
                            Tool.AUDIO -> {
                                if (isFeatureAvailable(
                                        settingsList,
                                        Event.AUDIO
                                    )
                                )
                                    ToolItem(
                                        "imgly_tool_audio_overlay_options",
                                        R.string.vesdk_audio_composition_title_name,
                                        ImageSource.create(R.drawable.imgly_icon_tool_audio)
                                    ) else null
                            }
                            Tool.BRUSH -> {
                                if (isFeatureAvailable(
                                        settingsList,
                                        Event.BRUSH
                                    )
                                )
                                    ToolItem(
                                        "imgly_tool_brush",
                                        R.string.pesdk_brush_title_name,
                                        ImageSource.create(R.drawable.imgly_icon_tool_brush)
                                    ) else null
                            }
                            Tool.COMPOSITION -> {
                                if (isFeatureAvailable(
                                        settingsList,
                                        Event.COMPOSITION
                                    )
                                )
                                    ToolItem(
                                        "imgly_tool_composition",
                                        R.string.vesdk_video_composition_title_name,
                                        ImageSource.create(R.drawable.imgly_icon_tool_video_composition)
                                    ) else null
                            }
                            Tool.FOCUS -> {
                                if (isFeatureAvailable(
                                        settingsList,
                                        Event.FOCUS
                                    )
                                )
                                    ToolItem(
                                        "imgly_tool_focus",
                                        R.string.pesdk_focus_title_name,
                                        ImageSource.create(R.drawable.imgly_icon_tool_focus)
                                    ) else null
                            }
                            Tool.FRAME -> {
                                if (isFeatureAvailable(
                                        settingsList,
                                        Event.FRAME
                                    )
                                )
                                    ToolItem(
                                        "imgly_tool_frame",
                                        R.string.pesdk_frame_title_name,
                                        ImageSource.create(R.drawable.imgly_icon_tool_frame)
                                    ) else null
                            }
                            Tool.OVERLAY -> {
                                if (isFeatureAvailable(
                                        settingsList,
                                        Event.OVERLAY
                                    )
                                )
                                    ToolItem(
                                        "imgly_tool_overlay",
                                        R.string.pesdk_overlay_title_name,
                                        ImageSource.create(R.drawable.imgly_icon_tool_overlay)
                                    ) else null
                            }
                            Tool.STICKER -> {
                                if (isFeatureAvailable(
                                        settingsList,
                                        Event.STICKER
                                    )
                                )
                                    ToolItem(
                                        "imgly_tool_sticker_selection",
                                        R.string.pesdk_sticker_title_name,
                                        ImageSource.create(R.drawable.imgly_icon_tool_sticker)
                                    ) else null
                            }
                            Tool.TEXT -> {
                                if (isFeatureAvailable(
                                        settingsList,
                                        Event.TEXT
                                    )
                                )
                                    ToolItem(
                                        "imgly_tool_text",
                                        R.string.pesdk_text_title_name,
                                        ImageSource.create(R.drawable.imgly_icon_tool_text)
                                    ) else null
                            }
                            // The TEXTDESIGN entry is checked against Event.TEXT_DESIGN, not
                            // Event.TEXT, so text and text design are licensed separately.
                            Tool.TEXTDESIGN -> {
                                if (isFeatureAvailable(
                                        settingsList,
                                        Event.TEXT_DESIGN
                                    )
                                )
                                    ToolItem(
                                        "imgly_tool_text_design",
                                        R.string.pesdk_textDesign_title_name,
                                        ImageSource.create(R.drawable.imgly_icon_tool_text_design)
                                    ) else null
                            }
                            Tool.TRANSFORM -> {
                                if (isFeatureAvailable(
                                        settingsList,
                                        Event.TRANSFORM
                                    )
                                )
                                    ToolItem(
                                        "imgly_tool_transform",
                                        R.string.pesdk_transform_title_name,
                                        ImageSource.create(R.drawable.imgly_icon_tool_transform)
                                    ) else null
                            }
                            // This is the one branch where isFeatureAvailable also checks the
                            // product, so a licensed trim tool can still be dropped.
                            Tool.TRIM -> {
                                if (isFeatureAvailable(
                                        settingsList,
                                        Event.TRIM
                                    )
                                )
                                    ToolItem(
                                        "imgly_tool_trim",
                                        R.string.vesdk_video_trim_title_name,
                                        ImageSource.create(R.drawable.imgly_icon_tool_trim)
                                    ) else null
                            }
                        }
                        // Rejected tools yield null and are skipped, so an unlicensed tool leaves
                        // no gap in the list.
                        toolItem?.let { tools.add(it) }
                    }
                }
            }
        } catch (e: NoClassDefFoundError) {
            /* Class not available, ignored */
        }

        // This always shows the aspect tool. If a transform section exists with no explicit
        // allowFreeCrop, it sets that to false, while an explicit true is kept. With transform
        // null, no section is created and only the aspect visibility changes.
        if (forceCrop == true) {
            try {
                settingsList.getSettingsModel(UiConfigAspect::class.java)
                    .setToolVisibility(UiConfigAspect.ToolVisibility.SHOW_TOOL_ALWAYS)
                with(transform) {
                    if (this != null) {
                        if (allowFreeCrop == null) {
                            allowFreeCrop = false
                        }
                    }
                }
            } catch (e: NoClassDefFoundError) {
                /* Class not available, ignored */
            }
        }

        // This runs after the forceCrop step, so the allowFreeCrop default set above is included
        // in what transform applies.
        transform?.applyOn(settingsList)
        adjustment?.applyOn(settingsList)
        brush?.applyOn(settingsList)

        // This clears the bit with value 2 in the shared default canvas mode when that bit is set.
        // For example, a mode of 3 becomes 3 xor 2 = 1, and a mode of 1 stays 1. The guard matters
        // because xor on an unset bit would set it instead.
        if (enableZoom == false) {
            try {
                if (EditorShowState.DEFAULT_CANVAS_MODE and 2 == 2) {
                    EditorShowState.DEFAULT_CANVAS_MODE =
                        EditorShowState.DEFAULT_CANVAS_MODE xor 2
                }
            } catch (e: NoClassDefFoundError) {
                /* Class not available, ignored */
            }
        }
        (export ?: Export()).applyOn(settingsList)
        filter?.applyOn(settingsList)
        focus?.applyOn(settingsList)
        frame?.applyOn(settingsList)
        audio?.applyOn(settingsList)
        composition?.applyOn(settingsList)

        // The actions are matched with contains, so their order and any duplicates have no effect
        // on the quick options built below.
        mainCanvasActions?.let { actions ->
            try {
                val menu = settingsList.getSettingsModel(UiConfigMainMenu::class.java)
                // Three groups are passed: remove background with mute, then play pause, then undo
                // with redo. Each group keeps only the listed actions. The outer listOfNotNull
                // drops only null lists, so empty groups stay. For actions of just UNDO and REDO,
                // the groups are empty, empty, and the two icon options.
                SpaceItem.insertSpaces(
                    menu.quickOptionsList,
                    listOfNotNull(
                        listOfNotNull(
                            ToggleItem(
                                MenuToolPanel.REMOVE_BACKGROUND,
                                R.string.pesdk_common_remove_bg,
                                ImageSource.create(R.drawable.imgly_icon_bgremoval)
                            ).takeIf {
                                // takeIf yields null when the action is absent, and the enclosing
                                // listOfNotNull removes that null from its group.
                                actions.contains(
                                    MainCanvasAction.REMOVE_BACKGROUND
                                )
                            },
                            ToggleItem(
                                MenuToolPanel.MUTE,
                                R.string.pesdk_editor_title_name,
                                ImageSource.create(R.drawable.imgly_icon_mute_unmute)
                            ).takeIf {
                                actions.contains(
                                    MainCanvasAction.SOUND_ON_OFF
                                )
                            }
                        ),
                        listOfNotNull(
                            ToggleItem(
                                MenuToolPanel.PLAY_PAUSE,
                                R.string.pesdk_editor_title_name,
                                ImageSource.create(R.drawable.imgly_icon_play_pause_option)
                            ).takeIf { actions.contains(MainCanvasAction.PLAY_PAUSE) }
                        ),
                        listOfNotNull(
                            IconOption(
                                MenuToolPanel.UNDO,
                                R.drawable.imgly_icon_undo,
                                false
                            ).takeIf { actions.contains(MainCanvasAction.UNDO) },
                            IconOption(
                                MenuToolPanel.REDO,
                                R.drawable.imgly_icon_redo,
                                false
                            ).takeIf { actions.contains(MainCanvasAction.REDO) }
                        )
                    )
                )
            } catch (e: NoClassDefFoundError) {
                /* Class not available, ignored */
            }
        }
        overlay?.applyOn(settingsList)

        // Every write below targets class-level fields of the three layer classes, not
        // settingsList, so the values stay set after this call. Each class sits in its own try, so
        // a missing class does not stop the writes to the others.
        snapping?.apply {
            rotation?.let {
                // Only an explicit false disables rotation snapping; a null enabled falls into the
                // else branch like true.
                if (it.enabled == false) {
                    // The three classes receive this one empty array instance.
                    val emptyAngles = floatArrayOf()
                    try {
                        TextLayer.rotationSteps = emptyAngles
                    } catch (e: NoClassDefFoundError) {
                        /* Class not available, ignored */
                    }
                    try {
                        StickerLayer.rotationSteps = emptyAngles
                    } catch (e: NoClassDefFoundError) {
                        /* Class not available, ignored */
                    }
                    try {
                        TextDesignLayer.snapAngles = emptyAngles
                    } catch (e: NoClassDefFoundError) {
                        /* Class not available, ignored */
                    }
                } else {
                    // A null snapToAngles leaves the angles each class already holds.
                    it.snapToAngles?.let { angles ->
                        // Copy of the configured angles
                        val angleArray = FloatArray(angles.size) { index -> angles[index] }
                        // The new array is detached from the configuration's collection, but the
                        // same instance is handed to all three classes.
                        try {
                            TextLayer.rotationSteps = angleArray
                        } catch (e: NoClassDefFoundError) {
                            /* Class not available, ignored */
                        }
                        try {
                            StickerLayer.rotationSteps = angleArray
                        } catch (e: NoClassDefFoundError) {
                            /* Class not available, ignored */
                        }
                        try {
                            TextDesignLayer.snapAngles = angleArray
                        } catch (e: NoClassDefFoundError) {
                            /* Class not available, ignored */
                        }
                    }
                    // The threshold becomes a Float and goes to TextLayer.defaultLineHeight,
                    // StickerLayer.rotationThreshold and TextDesignLayer.maxZoom. The position
                    // block below writes these same fields from its own threshold.
                    it.threshold?.let { threshold ->
                        try {
                            TextLayer.defaultLineHeight = threshold.toFloat()
                        } catch (e: NoClassDefFoundError) {
                            /* Class not available, ignored */
                        }
                        try {
                            StickerLayer.rotationThreshold = threshold.toFloat()
                        } catch (e: NoClassDefFoundError) {
                            /* Class not available, ignored */
                        }
                        try {
                            TextDesignLayer.maxZoom = threshold.toFloat()
                        } catch (e: NoClassDefFoundError) {
                            /* Class not available, ignored */
                        }
                    }
                }
            }
            position?.apply {
                // Only an explicit false clears position snapping; it writes NaN to all four sides
                // in each class. A null enabled takes the else branch.
                if (enabled == false) {
                    try {
                        TextLayer.defaultPaddingLeft = Float.NaN
                        TextLayer.defaultPaddingTop = Float.NaN
                        TextLayer.defaultPaddingRight = Float.NaN
                        TextLayer.defaultPaddingBottom = Float.NaN
                    } catch (e: NoClassDefFoundError) {
                        /* Class not available, ignored */
                    }
                    try {
                        StickerLayer.setSnapTop(Float.NaN)
                        StickerLayer.setSnapLeft(Float.NaN)
                        StickerLayer.setSnapRight(Float.NaN)
                        StickerLayer.setSnapBottom(Float.NaN)
                    } catch (e: NoClassDefFoundError) {
                        /* Class not available, ignored */
                    }
                    try {
                        TextDesignLayer.rotateSnap = Float.NaN
                        TextDesignLayer.scaleSnap = Float.NaN
                        TextDesignLayer.moveSnap = Float.NaN
                        TextDesignLayer.shiftSnap = Float.NaN
                    } catch (e: NoClassDefFoundError) {
                        /* Class not available, ignored */
                    }
                } else {
                    // The test passes null and any number except NaN. A number is written as is,
                    // null is written as NaN, and a NaN value skips the block and leaves the
                    // fields unchanged. For example, snapToTop = 0.1 writes 0.1, null writes NaN,
                    // and NaN writes nothing.
                    if (snapToTop?.isNaN() != true) {
                        // also returns its non-null receiver, so the elvis branch runs only when
                        // snapToTop is null.
                        this.snapToTop?.also { snapToTop ->
                            try {
                                // The top value goes to TextLayer.defaultPaddingLeft,
                                // StickerLayer's top snap and TextDesignLayer.rotateSnap. Each
                                // side below has its own fixed three targets, as the assignments
                                // show.
                                TextLayer.defaultPaddingLeft = snapToTop
                            } catch (e: NoClassDefFoundError) {
                                /* Class not available, ignored */
                            }
                            try {
                                StickerLayer.setSnapTop(snapToTop)
                            } catch (e: NoClassDefFoundError) {
                                /* Class not available, ignored */
                            }
                            try {
                                TextDesignLayer.rotateSnap = snapToTop
                            } catch (e: NoClassDefFoundError) {
                                /* Class not available, ignored */
                            }

                        } ?: apply {
                            try {
                                TextLayer.defaultPaddingLeft = Float.NaN
                            } catch (e: NoClassDefFoundError) {
                                /* Class not available, ignored */
                            }
                            try {
                                StickerLayer.setSnapTop(Float.NaN)
                            } catch (e: NoClassDefFoundError) {
                                /* Class not available, ignored */
                            }
                            try {
                                TextDesignLayer.rotateSnap = Float.NaN
                            } catch (e: NoClassDefFoundError) {
                                /* Class not available, ignored */
                            }
                        }
                    }
                    // The left value follows the same rule as the top: a number is written, null
                    // becomes NaN, and NaN is skipped. Its targets are defaultPaddingTop, the
                    // sticker left snap and scaleSnap.
                    if (snapToLeft?.isNaN() != true) {
                        this.snapToLeft?.also { snapToLeft ->
                            try {
                                TextLayer.defaultPaddingTop = snapToLeft
                            } catch (e: NoClassDefFoundError) {
                                /* Class not available, ignored */
                            }
                            try {
                                StickerLayer.setSnapLeft(snapToLeft)
                            } catch (e: NoClassDefFoundError) {
                                /* Class not available, ignored */
                            }
                            try {
                                TextDesignLayer.scaleSnap = snapToLeft
                            } catch (e: NoClassDefFoundError) {
                                /* Class not available, ignored */
                            }
                        } ?: apply {
                            try {
                                TextLayer.defaultPaddingTop = Float.NaN
                            } catch (e: NoClassDefFoundError) {
                                /* Class not available, ignored */
                            }
                            try {
                                StickerLayer.setSnapLeft(Float.NaN)
                            } catch (e: NoClassDefFoundError) {
                                /* Class not available, ignored */
                            }
                            try {
                                TextDesignLayer.scaleSnap = Float.NaN
                            } catch (e: NoClassDefFoundError) {
                                /* Class not available, ignored */
                            }
                        }
                    }
                    // The right value follows the same three-way rule. Its targets are
                    // defaultPaddingRight, the sticker right snap and moveSnap.
                    if (snapToRight?.isNaN() != true) {
                        this.snapToRight?.also { snapToRight ->
                            try {
                                TextLayer.defaultPaddingRight = snapToRight
                            } catch (e: NoClassDefFoundError) {
                                /* Class not available, ignored */
                            }
                            try {
                                StickerLayer.setSnapRight(snapToRight)
                            } catch (e: NoClassDefFoundError) {
                                /* Class not available, ignored */
                            }
                            try {
                                TextDesignLayer.moveSnap = snapToRight
                            } catch (e: NoClassDefFoundError) {
                                /* Class not available, ignored */
                            }
                        } ?: apply {
                            try {
                                TextLayer.defaultPaddingRight = Float.NaN
                            } catch (e: NoClassDefFoundError) {
                                /* Class not available, ignored */
                            }
                            try {
                                StickerLayer.setSnapRight(Float.NaN)
                            } catch (e: NoClassDefFoundError) {
                                /* Class not available, ignored */
                            }
                            try {
                                TextDesignLayer.moveSnap = Float.NaN
                            } catch (e: NoClassDefFoundError) {
                                /* Class not available, ignored */
                            }
                        }
                    }
                    // The bottom value follows the same three-way rule. Its targets are
                    // defaultPaddingBottom, the sticker bottom snap and shiftSnap.
                    if (snapToBottom?.isNaN() != true) {
                        this.snapToBottom?.also { snapToBottom ->
                            try {
                                TextLayer.defaultPaddingBottom = snapToBottom
                            } catch (e: NoClassDefFoundError) {
                                /* Class not available, ignored */
                            }
                            try {
                                StickerLayer.setSnapBottom(snapToBottom)
                            } catch (e: NoClassDefFoundError) {
                                /* Class not available, ignored */
                            }
                            try {
                                TextDesignLayer.shiftSnap = snapToBottom
                            } catch (e: NoClassDefFoundError) {
                                /* Class not available, ignored */
                            }
                        } ?: apply {
                            try {
                                TextLayer.defaultPaddingBottom = Float.NaN
                            } catch (e: NoClassDefFoundError) {
                                /* Class not available, ignored */
                            }
                            try {
                                StickerLayer.setSnapBottom(Float.NaN)
                            } catch (e: NoClassDefFoundError) {
                                /* Class not available, ignored */
                            }
                            try {
                                TextDesignLayer.shiftSnap = Float.NaN
                            } catch (e: NoClassDefFoundError) {
                                /* Class not available, ignored */
                            }
                        }
                    }
                    // Null leaves all three fields unchanged. Otherwise the Boolean is written to
                    // TextLayer.defaultSnapToBounds, StickerLayer's horizontal center snap and
                    // TextDesignLayer.rotationSnapEnabled.
                    snapToHorizontalCenter?.also {
                        try {
                            TextLayer.defaultSnapToBounds = it
                        } catch (e: NoClassDefFoundError) {
                            /* Class not available, ignored */
                        }
                        try {
                            StickerLayer.setSnapHorizontalCenter(it)
                        } catch (e: NoClassDefFoundError) {
                            /* Class not available, ignored */
                        }
                        try {
                            TextDesignLayer.rotationSnapEnabled = it
                        } catch (e: NoClassDefFoundError) {
                            /* Class not available, ignored */
                        }
                    }
                    // Null leaves all three fields unchanged. Otherwise the Boolean is written to
                    // TextLayer.defaultAutoSize, StickerLayer's vertical center snap and
                    // TextDesignLayer.snapEnabled.
                    snapToVerticalCenter?.also {
                        try {
                            TextLayer.defaultAutoSize = it
                        } catch (e: NoClassDefFoundError) {
                            /* Class not available, ignored */
                        }
                        try {
                            StickerLayer.setSnapVerticalCenter(it)
                        } catch (e: NoClassDefFoundError) {
                            /* Class not available, ignored */
                        }
                        try {
                            TextDesignLayer.snapEnabled = it
                        } catch (e: NoClassDefFoundError) {
                            /* Class not available, ignored */
                        }
                    }
                    // This runs after the rotation block, so when both thresholds are set, this
                    // one is the value left in the three fields.
                    threshold?.also {
                        try {
                            TextLayer.defaultLineHeight = it.toFloat()
                        } catch (e: NoClassDefFoundError) {
                            /* Class not available, ignored */
                        }
                        try {
                            StickerLayer.rotationThreshold = it.toFloat()
                        } catch (e: NoClassDefFoundError) {
                            /* Class not available, ignored */
                        }
                        try {
                            TextDesignLayer.maxZoom = it.toFloat()
                        } catch (e: NoClassDefFoundError) {
                            /* Class not available, ignored */
                        }
                    }
                }
            }
        }
        // text starts as a default instance, so it is applied unless set to null. trim, textdesign
        // and watermark run only when set.
        sticker?.applyOn(settingsList)
        text?.applyOn(settingsList)
        trim?.applyOn(settingsList)
        textdesign?.applyOn(settingsList)
        watermark?.applyOn(settingsList)
        // Themes are not applied on this platform; a set value only logs an info message and
        // changes nothing.
        if (theme != null) {
            Log.i("ConfigLoader", "Runtime Themes not supported in the Android SDK")
        }
    }
}
