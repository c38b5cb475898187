package geometry

/**
 * A pooled object that can hang in a chain of other pooled objects (see [TransformSource]).
 */
interface Recyclable {
    /**
     * The object chained before this one, or null.
     */
    var parent: Recyclable?
}
