/*
 * Static text holders shared across the package: purchaseText and userId.
 */
package unnamed;

final class GameClock {
    static String purchaseText = "", userId = "";
}
