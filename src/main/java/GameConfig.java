/**
 * The level of the monsters that WorldMap's spawn tables place.
 */
public class GameConfig {
    public static int spawnLevel = 1;
}
