/**
 * Holds five game counters as package-visible ints, each starting at zero.
 */
class Stats {
    int lives, bonus, timer, speed, level;
}
