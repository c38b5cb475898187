/*
 * Lets an object receive its StateHandler after it is created.
 */
package ly.img.android.pesdk.backend.model.state.manager

interface StateHandlerOwner {

    var stateHandler: StateHandler

    /**
     * The default only stores the handler in the implementer's property.
     */
    fun initStateHandler(stateHandler: StateHandler) {
        this.stateHandler = stateHandler
    }
}
