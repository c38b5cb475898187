package app.random

import app.property.PseudoRandom

/** Draws true or false. */
class RandomFlag : PseudoRandom() {
  fun next() = nextBoolean()
}
