/*
 * Drives a fresh game from Emulator.newGame with simulated keys and frames, then checks the hero's
 * position, the camera, the loaded map index, its NPC names and its monster count. Each test
 * starts its own game and uses placePlayer or loadMap when it needs a particular spot.
 * walkThroughExit holds a key until mapIndex changes. Arrow codes -1 to -4 are up, down, left and
 * right here, the same order as a portal's direction and the player's direction field (0 up, 1
 * down, 2 left, 3 right), which the exit tests rely on.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The game screen as BattleScreen shows it: a new game, walking, exits, NPCs and monsters.
 */
public class GameScreenTest {

    /**
     * Joins only the first npcCount entries of npcs with single spaces, so unused array slots past
     * the count are ignored; trim drops the trailing space and leaves an empty string for a map
     * with no NPCs.
     */
    static String npcNames(WorldMap map) {
        StringBuffer names = new StringBuffer();
        for (int i = 0; i < map.npcCount; i++) {
            names.append(map.npcs[i].name).append(' ');
        }
        return names.toString().trim();
    }

    /**
     * Holds key until the map changes, at most 40 frames.
     */
    static void walkThroughExit(Game game, int key) {
        int from = game.mapIndex;
        Emulator.canvas.keyPressed(key);
        // The loop stops on the first frame that loads another map; if no exit is reached, the key
        // is still released after 40 frames and the caller's assertion on mapIndex fails.
        for (int i = 0; i < 40 && game.mapIndex == from; i++) {
            Emulator.frame();
        }
        // Releasing here leaves the key up for whatever the test does next.
        Emulator.canvas.keyReleased(key);
    }

    @Test
    public void newGameStartsInTheVillageCentre() throws Exception {
        Game game = Emulator.newGame();
        // Map 4 is where a new game begins, and the hero stands at the exact pixel centre of that
        // map, half its pixelWidth and half its pixelHeight.
        assertEquals(4, game.mapIndex);
        assertEquals("牛家村", game.map.mapNames[game.mapIndex]);
        assertEquals("爷爷 铁匠 合成商人 杂货商 路人甲", npcNames(game.map));
        assertEquals(game.map.pixelWidth / 2, game.getPlayerX());
        assertEquals(game.map.pixelHeight / 2, game.getPlayerY());
    }

    @Test
    public void arrowsWalkAndTheCameraFollows() throws Exception {
        Game game = Emulator.newGame();
        int x = game.getPlayerX();
        int y = game.getPlayerY();
        int cameraY = game.map.cameraY;
        // Five frames of the down arrow move the hero 20 pixels, 4 per frame, and the camera
        // scrolls by the same 20.
        Emulator.hold(-2, 5);
        assertEquals(y + 20, game.getPlayerY());
        assertEquals(cameraY + 20, game.map.cameraY);
        // Key code 56, the MIDP digit 8 key, walks down like the arrow does: another 20 pixels.
        Emulator.hold(56, 5);
        assertEquals(y + 40, game.getPlayerY());
        // Three frames left and then five frames right with key 54, the digit 6 key, net two
        // frames of 4 pixels. So x ends 8 to the right of where it began, and the hero faces right
        // (direction 3).
        Emulator.hold(-3, 3);
        Emulator.hold(54, 5);
        assertEquals(x + 8, game.getPlayerX());
        assertEquals(3, game.player.direction);
    }

    @Test
    public void wallsAndTheMapEdgeStopTheHero() throws Exception {
        Game game = Emulator.newGame();
        // A short wall lies three tiles above the village centre.
        Emulator.hold(-1, 20);
        // Twenty frames would be 80 pixels on open ground, but the hero stops at y 288, and the
        // point 4 pixels above his feet is not walkable.
        assertEquals(288, game.getPlayerY());
        assertFalse(game.map.isWalkable(game.getPlayerX(), game.getPlayerY() - 4));
        // The hero's 24x32 picture, drawn above his feet, stays whole on the map.
        game.placePlayer(100, 44, 0, 0, 0, 0);
        Emulator.hold(-1, 5);
        assertEquals(32, game.getPlayerY());
        assertEquals(0, game.map.cameraY);
        // Thirty frames left stop at x 12, half the picture's 24-pixel width.
        Emulator.hold(-3, 30);
        assertEquals(12, game.getPlayerX());
    }

    @Test
    public void anExitIsTakenFromAgainstTheEdge() throws Exception {
        Game game = Emulator.newGame();
        // The hero starts facing right near the right edge. The first hold pushes him against the
        // edge and the second walks him up along it, so the exit is entered by pressing right
        // while he already touches the edge.
        game.placePlayer(440, 400, 3, 0, 0, 0);
        Emulator.hold(-4, 10);
        Emulator.hold(-1, 15);
        walkThroughExit(game, -4);
        assertEquals("the right exit, from the right edge", 5, game.mapIndex);
        // Past the bottom exit of map 6 (box y 461-477), between it and the edge.
        game.loadMap("stageMap001", 6, 0, 0);
        // y 479 is two pixels below the box's bottom at 477. Walking left first moves him along
        // that row before the down key takes the exit.
        game.placePlayer(150, 479, 1, 0, 0, 0);
        Emulator.hold(-3, 10);
        walkThroughExit(game, -2);
        assertEquals("the bottom exit, from the bottom edge", 7, game.mapIndex);
    }

    @Test
    public void theBottomExitLeadsSouthAndBack() throws Exception {
        Game game = Emulator.newGame();
        // At x 367, facing down over map 4's bottom exit, holding down loads map 15 with its one
        // NPC and four monsters, arriving at x 560 still facing down.
        game.placePlayer(367, 600, 1, 0, 0, 0);
        walkThroughExit(game, -2);
        assertEquals(15, game.mapIndex);
        assertEquals("福伯", npcNames(game.map));
        assertEquals(4, game.monsters.count);
        assertEquals(560, game.getPlayerX());
        assertEquals(1, game.player.direction);
        // Walking back up returns to map 4, which has no monsters, at the same x 367 and at y 633
        // - 8 - 16 = 609, facing up.
        walkThroughExit(game, -1);
        assertEquals(4, game.mapIndex);
        assertEquals(0, game.monsters.count);
        assertEquals(367, game.getPlayerX());
        assertEquals("just above the exit, facing away from it", 633 - 8 - 16, game.getPlayerY());
        assertEquals(0, game.player.direction);
    }

    @Test
    public void everyExitLoadsItsDestination() throws Exception {
        Game game = Emulator.newGame();
        int[] maps = {1, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31};
        for (int m = 0; m < maps.length; m++) {
            game.loadMap("stageMap001", maps[m], 0, 0);
            Portal[] portals = game.map.portals;
            for (int i = 0; i < portals.length; i++) {
                Portal portal = portals[i];
                // Coming from the destination puts the hero beside this exit.
                game.mapIndex = portal.nameIndex;
                game.loadMap("stageMap001", maps[m], 0, 0);
                // The portal's direction, 0 to 3, picks the key to hold. The arrival point must be
                // walkable on the destination map, not just have the right index.
                walkThroughExit(game, new int[]{-1, -2, -3, -4}[portal.direction]);
                String exit = "map " + maps[m] + " exit " + i;
                assertEquals(exit, portal.nameIndex, game.mapIndex);
                assertTrue(exit, game.map.isWalkable(game.getPlayerX(), game.getPlayerY()));
            }
        }
    }

    @Test
    public void anExitNeedsTheHeroToFaceIt() throws Exception {
        Game game = Emulator.newGame();
        // Placed at x 472 inside map 4's right exit and facing down, four frames of walking up
        // keep him on map 4 because he is not facing the exit; only the right arrow takes him
        // through.
        game.placePlayer(472, 330, 1, 0, 0, 0);
        Emulator.hold(-1, 4);
        assertEquals("inside the right exit, walking up", 4, game.mapIndex);
        walkThroughExit(game, -4);
        assertEquals(5, game.mapIndex);
        // He arrives 24 pixels (8 plus 16) to the right of map 5's left exit at x 9, facing right.
        assertEquals("right of the left exit at x 9", 9 + 8 + 16, game.getPlayerX());
        assertEquals(3, game.player.direction);
    }

    @Test
    public void theNearestPersonWithinReachIsSelected() throws Exception {
        Game game = Emulator.newGame();
        // npcs[3] is the grocer, fourth in the name list checked for a new game.
        Npc grocer = game.map.npcs[3];
        assertFalse(game.isNpcSelected(grocer));
        // One frame after he stands at 270, 340 the grocer is selected. Ten frames left, 40
        // pixels, take him out of reach and clear the selection.
        game.placePlayer(270, 340, 1, 0, 0, 0);
        Emulator.frame();
        assertTrue(game.isNpcSelected(grocer));
        Emulator.hold(-3, 10);
        assertFalse(game.isNpcSelected(grocer));
    }
}
