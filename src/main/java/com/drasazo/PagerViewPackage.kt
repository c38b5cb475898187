/*
 * Exposes PagerViewViewManager to React Native as this package's single view manager and registers
 * no native modules, so a host app adds the view by listing this package.
 */
package com.drasazo

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

class PagerViewPackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext) = listOf<NativeModule>()
    override fun createViewManagers(reactContext: ReactApplicationContext) = listOf<ViewManager<*, *>>(PagerViewViewManager())
}
