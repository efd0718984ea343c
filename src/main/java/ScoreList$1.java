/**
 * Declares no fields or methods, so it holds no state.
 */
class ScoreList$1 {}
