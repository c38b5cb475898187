/*
 * Read-only access to a StateHandler for objects that expose one.
 */
package ly.img.android.pesdk.backend.model.state.manager

interface StateHandlerProvider {
    val stateHandler: StateHandler
}
