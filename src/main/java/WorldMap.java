/*
 * Holds one tile map at a time and draws it. loadMap reads a tile grid from a .dat resource and
 * picks a tile sheet. loadStage then fills the portal and NPC arrays for a stage number and calls
 * spawnMonsters. The draw methods render tiles, portals, NPCs, name labels and a minimap relative
 * to cameraX and cameraY. drawTiles is the only caller of computeVisibleRange, so it must run
 * before drawPortals and drawNpcNames in a frame, since those read the startCol and startRow it
 * refreshes. Collision queries read layer 3 of tileData and treat any point outside the grid as
 * value 1, while the current map index, the player and the monster list are reached through the
 * Game.instance singleton.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public class WorldMap {
   /**
    * Every tile is 16 by 16 pixels, both on screen and in the tile sheet. The tile-to-pixel
    * conversions in loadMap, drawTiles, computeVisibleRange, tileAt and the minimap marker all
    * multiply or divide by these two values.
    */
   private final int          tileWidth         = 16;
   private final int          tileHeight        = 16;
   public final int           dirDown           = 0;
   private final int          dirUp             = 0;
   private final int          dirLeft           = 1;
   private final int          dirRight          = 2;
   private final int          dirNone           = 3;
   /**
    * pixelWidth and pixelHeight are the whole map's size in pixels, mapCols and mapRows times 16.
    * They are set at the end of a loadMap that reads the file without error.
    */
   public int                 pixelWidth;
   public int                 pixelHeight;
   /**
    * These are the largest camera positions that keep the view inside the map; isOutOfBounds tests
    * against them. A 40-column map is 640 pixels wide, so with the 240-pixel view maxScrollX is
    * 400. A map narrower than the view gives a negative value, and then every x fails the test.
    */
   private int                maxScrollX;
   private int                maxScrollY;
   /**
    * The view size set by the constructor is 240 by 284. drawTiles resets its clip to this area
    * after each tile, and computeVisibleRange uses it to find the last visible column and row.
    */
   public int                 viewWidth;
   public int                 viewHeight;
   private int                state;
   private int                tickLimit;
   private int                mapCols;
   private int                mapRows;
   /**
    * tileData is indexed [layer][row][col]. loadMap fills layers 1 and 3 from the file, while
    * layers 0 and 2 are allocated but stay zero. Layer 3 is also what tileAt callers, isWalkable
    * and the minimap read.
    */
   public int[][][]           tileData;
   /**
    * The tile sheet chosen by loadMap; drawTiles shows it through a one-tile clip. After
    * clearImages it stays null until the next loadMap.
    */
   private Image              mapImage;
   /**
    * drawTiles reads entry 7 - shakeIndex as a pixel shift, so shakeIndex must lie in 0..7. A
    * shakeIndex of 0 reads the last entry, 0, and draws unshifted, while 7 reads the first entry,
    * 1.
    */
   byte[]                     shakeOffsets      = { 1, -1, 2, -2, 1, -1, 0, 0 };
   /**
    * startCol and startRow are inclusive and endCol and endRow exclusive bounds of the tiles on
    * screen, as computeVisibleRange found them. drawPortals and drawNpcNames also add startCol and
    * startRow to their positions, so they use whatever the latest drawTiles call computed.
    */
   private int                startCol;
   private int                startRow;
   private int                endCol;
   private int                endRow;
   /**
    * Camera position in map pixels: the map point shown at the view's top-left corner. Anything's
    * screen position is its map position minus these values.
    */
   public int                 cameraX;
   public int                 cameraY;
   /**
    * loadStage replaces npcs only for stages that have NPCs, and sizes the array to exactly
    * npcCount, so no slot is null after such a stage.
    */
   public Npc[]               npcs;
   /**
    * portalCount is the number of live entries at the front of portals. Every portal loop stops
    * there, and removePortal shrinks it by one.
    */
   int                        portalCount;
   public Portal[]            portals;
   /**
    * arrowFrame steps 0, 1, 2, 0 and so on, once per drawPortalHints call, and chooses the arrow
    * animation frame.
    */
   int                        arrowFrame        = 0;
   Image                      arrowImage;
   /**
    * mapNames is indexed by Game.instance.mapIndex for the minimap label and by Portal.nameIndex
    * for portal hints, so both values must stay within 0..31.
    */
   String[]                   mapNames          = { "练剑池", "后山树林", "  ", "荷花池", "牛家村", "牛家村外", "姑苏城北", "姑苏城", "姑苏城南", "荒野", "雪山山脚", "雪山山麓", "地底熔洞一层", "地底熔洞二层", "地底熔洞三层", "牛家村南", "古代陵墓一层", "古代陵墓二层", "古代陵墓三层", "北边境", "塞外", "塞北小镇", "幽暗沼泽", "暗沼贼穴", "临安城北", "临湖东", "临湖", "临湖西", "临安城-东湖", "临安城-闹市", "临安城-住宅区", "临安城-贫民区" };
   /**
    * An npcCount above this value would run past spareNpcs in clearNpcs and past faceSprites in
    * drawNpcs. The stages in loadStage set at most 5.
    */
   int                        maxNpcs           = 10;
   int                        npcCount;
   /**
    * spareNpcs and faceSprites both hold maxNpcs (10) slots. faceSprites is indexed by NPC slot.
    */
   Npc[]                      spareNpcs         = new Npc[maxNpcs];
   Sprite[]                   faceSprites       = new Sprite[maxNpcs];
   /**
    * Bounds the image indices drawNpc can use: an Npc.imageIndex of 27 or more falls outside the
    * npcImages cache.
    */
   byte                       npcImageCount     = 27;
   /**
    * One cached sheet per NPC image index, filled lazily by drawNpc.
    */
   Image[]                    npcImages         = new Image[npcImageCount];
   /**
    * Controls whether loadStage calls spawnMonsters for the stages whose branch tests it. The
    * stages with an if/else branch make the call either way.
    */
   public boolean             autoSpawn         = true;
   int                        tick;
   /**
    * Starts at -1, and at -1 loadStage does not load stage events. Every branch of loadStage sets
    * it back to -1.
    */
   int                        stageId           = -1;

   /**
    * Only sets the view size and counters. Since mapCols, portalCount and npcCount start at 0, the
    * draw loops have nothing to visit until loadMap and loadStage have run.
    */
   public WorldMap() {
      viewWidth = 240;
      viewHeight = 284;
      state = 0;
      tickLimit = 20;
   }

   /**
    * Loads the grid for a map and picks its tile sheet. The sheet is chosen from
    * Game.instance.mapIndex, not from index, so mapIndex must already hold the new map when this
    * runs. Every exception is caught here, so the caller cannot tell from the call whether the map
    * loaded.
    */
   public void loadMap(String name, int index) {
      // Also drops the arrow image, so drawPortalHints reloads it for the new map.
      this.clearImages();

      try {
         this.mapImage = null;
         // Map indices that share artwork share one sheet. Index 2 and any index above 31 fall to
         // default and leave mapImage null.
         switch(Game.instance.mapIndex) {
         case 0:
         case 1:
         case 3:
         case 5:
         case 6:
         case 8:
         case 9:
         case 15:
         case 22:
         case 23:
         case 24:
         case 25:
         case 26:
         case 27:
            this.mapImage = GameUtil.loadImage("stageMap001_0");
            break;
         case 4:
            this.mapImage = GameUtil.loadImage("stageMap001");
            break;
         case 7:
         case 28:
         case 29:
         case 30:
         case 31:
            this.mapImage = GameUtil.loadImage("stageMap001_6");
            break;
         case 10:
         case 11:
         case 19:
         case 20:
         case 21:
            this.mapImage = GameUtil.loadImage("stageMap001_8");
            break;
         case 12:
         case 13:
         case 14:
            this.mapImage = GameUtil.loadImage("stageMap001_9");
            break;
         case 16:
         case 17:
         case 18:
            this.mapImage = GameUtil.loadImage("stageMap001_10");
            break;
         default:
            break;
         }

         // The resource name is built from both arguments. For example, name stageMap001 with
         // index 4 opens /stageMap001_4.dat.
         DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream("/" + name + "_" + index + ".dat"));
         // header: map width and height in tiles
         int[] header = new int[4];

         for(int i = 0; i < header.length; ++i) {
            header[i] = stream.readUnsignedByte();
         }

         // Each size is two bytes, low byte first, so bytes 40 and 0 give 40. The byte cast keeps
         // only the low eight bits of the combined value, as a signed number.
         this.mapCols = (byte)(header[1] << 8 | header[0] & 255);
         this.mapRows = (byte)(header[3] << 8 | header[2] & 255);
         // The tile block has four bytes per tile in row order, so a 40 by 40 map needs 6400 bytes
         // after the header. A shorter file makes readUnsignedByte throw EOFException, which lands
         // in the catch.
         int dataLength = this.mapCols * this.mapRows * 4;
         int[] data = new int[dataLength];

         for(int i = 0; i < dataLength; ++i) {
            data[i] = stream.readUnsignedByte();
         }

         stream.close();
         // tileData is replaced only after the whole file has been read. If reading fails, the
         // previous grid stays in place, but mapCols and mapRows already hold the new header
         // values.
         this.tileData = null;
         this.tileData = new int[4][this.mapRows][this.mapCols];

         // each tile has four bytes; only layers 1 and 3 are kept
         for(int row = 0; row < this.mapRows; ++row) {
            for(int col = 0; col < this.mapCols; ++col) {
               // A tile's byte offset is (row * mapCols + col) * 4. With 40 columns, row 2, col 3
               // starts at byte 332, so layer 1 reads byte 333 and layer 3 reads byte 335.
               int offset = this.mapCols * row * 4 + 4 * col;
               // readUnsignedByte yields 0 to 255, so every stored tile value stays in that range.
               this.tileData[1][row][col] = data[offset + 1];
               this.tileData[3][row][col] = data[offset + 3];
            }
         }

         this.pixelWidth = this.mapCols * tileWidth;
         this.pixelHeight = this.mapRows * tileHeight;
         // With 40 rows the map is 640 pixels tall and maxScrollY becomes 640 - 284 = 356.
         this.maxScrollX = this.pixelWidth - this.viewWidth;
         this.maxScrollY = this.pixelHeight - this.viewHeight;
      } catch (Exception e) {
         if (GameUtil.printErrors) {
            e.printStackTrace();
         }
      }

   }

   /**
    * Releases the two images this class loads for the map and the portal hints. NPC sheets are
    * released by clearNpcs instead. arrowImage comes back on the next drawPortalHints, but
    * mapImage only on the next loadMap.
    */
   public void clearImages() {
      this.mapImage = null;
      this.arrowImage = null;
   }

   /**
    * Draws one layer of the visible tiles with a shake shift. The shift is a translation of the
    * shared Graphics applied before the loop and undone with the opposite translation after it, so
    * anything that leaves between the two would leave the canvas shifted for later drawing. The
    * visible range is recomputed first, which also refreshes startCol and startRow for drawPortals
    * and drawNpcNames.
    */
   public void drawTiles(int layer, int shakeIndex) {
      this.computeVisibleRange();
      // shakeIndex 7 reads shakeOffsets[0], which is 1, and shakeIndex 6 reads -1. With
      // shakeVertical the same amount also moves the picture vertically the other way: x +1, y -1.
      byte offset = this.shakeOffsets[7 - shakeIndex];
      if (Game.instance.shakeVertical) {
         GameCanvas.graphics.translate(offset, -offset);
      } else {
         GameCanvas.graphics.translate(offset, 0);
      }

      // Rows and columns run over the half-open range from computeVisibleRange, which is already
      // clamped to the grid, so tileData is not indexed outside it here.
      for(int row = this.startRow; row < this.endRow; ++row) {
         for(int col = this.startCol; col < this.endCol; ++col) {
            int tileX = col * tileWidth - this.cameraX;
            int tileY = row * tileHeight - this.cameraY;
            // the tile value picks a cell in a sheet ten cells wide
            int imageX = tileX - this.tileData[layer][row][col] % 10 * tileWidth;
            // A tile value of 23 picks sheet column 3 and row 2. The sheet is then drawn 48 pixels
            // left and 32 pixels up from the tile's screen position, and only that cell shows
            // through the clip.
            int imageY = tileY - this.tileData[layer][row][col] / 10 * tileHeight;
            // The clip limits the whole-sheet draw to one tile. It is reset to the view after each
            // tile, so drawing after this loop is not confined to the last tile.
            GameUtil.setClip(tileX, tileY, tileWidth, tileHeight);
            GameUtil.drawImage(this.mapImage, imageX, imageY, 20);
            GameUtil.setClip(0, 0, this.viewWidth, this.viewHeight);
         }
      }

      // Undoes the translation using the same test. shakeVertical must not change while the loop
      // runs, or the canvas stays offset.
      if (Game.instance.shakeVertical) {
         GameCanvas.graphics.translate(-offset, offset);
      } else {
         GameCanvas.graphics.translate(-offset, 0);
      }

   }

   /**
    * Draws three things: a map-name label above the minimap at the screen's right edge, a
    * two-pixel-per-tile view of layer 3 inside the box x, y, width, height, and the player marker.
    * The Graphics is translated to x, y and clipped to the box, and both are undone at the end.
    * The clip restored afterwards is the full screen, not whatever clip was set before the call.
    */
   public void drawMinimap(int x, int y, int width, int height) {
      String name = this.mapNames[Game.instance.mapIndex];
      int labelWidth = GameCanvas.font.stringWidth(name) + 4;
      int labelHeight = GameCanvas.fontHeight + 4;
      // The label is right-aligned to the screen and sits one pixel above the minimap box. For
      // example, with fontHeight 12 and y 40, labelY is 40 - 16 - 1 = 23.
      int labelX = GameCanvas.screenWidth - labelWidth;
      int labelY = y - labelHeight - 1;
      if (Game.instance != null) {
         GameUtil.tileImage(Game.instance.panelImages[0], labelX, labelY, labelWidth, labelHeight);
      } else {
         GameUtil.setColor(0);
         GameUtil.fillRect(labelX, labelY, labelWidth, labelHeight);
      }

      UiUtil.drawBorderedRect(4820878, 464661, labelX, labelY, labelWidth, labelHeight);
      UiUtil.drawColoredText(0, 65535, name, labelX + 2, labelY + 2, 0);
      // Each tile becomes a two-pixel cell, so scale is 8: eight map pixels per minimap pixel.
      int cell = 2;
      int scale = 16 / cell;
      // firstCol is cameraX / 8 / 2, the same tile the camera's left edge falls on. With cameraX
      // 320 and width 60, firstCol is 20 and lastCol is (40 + 60) / 2 + 1 = 51, then clamped to
      // mapCols. The cells fill the box starting from the camera's left edge rather than centred
      // on it.
      int firstCol = this.cameraX / scale / cell;
      int firstRow = this.cameraY / scale / cell;
      int lastCol = (Math.abs(this.cameraX / scale) + width) / cell + 1;
      int lastRow = (Math.abs(this.cameraY / scale) + height) / cell + 1;
      // Clamping keeps the loop inside tileData when the box reaches past the map edge or the
      // camera is negative.
      if (lastCol > this.mapCols) {
         lastCol = this.mapCols;
      }

      if (lastRow > this.mapRows) {
         lastRow = this.mapRows;
      }

      if (firstCol < 0) {
         firstCol = 0;
      }

      if (firstRow < 0) {
         firstRow = 0;
      }

      GameCanvas.graphics.translate(x, y);
      GameUtil.setColor(0);
      // This fill runs before the clip is set and reaches one pixel outside the box on every side,
      // which leaves a frame in colour 0 around the minimap.
      GameCanvas.graphics.fillRect(-1, -1, width + 2, height + 2);
      // The clip is given in translated coordinates, so it covers exactly the box at x, y.
      GameUtil.setClip(0, 0, width, height);
      GameUtil.setColor(7105644);
      GameCanvas.graphics.fillRect(0, 0, width, height);

      for(int row = firstRow; row < lastRow; ++row) {
         for(int col = firstCol; col < lastCol; ++col) {
            // cellX is the tile's minimap position relative to the camera. Col 25 with cameraX 320
            // lands at 50 - 40 = 10.
            int cellX = col * cell - this.cameraX / scale;
            int cellY = row * cell - this.cameraY / scale;
            cellX -= this.tileData[3][row][col] % 10 * cell;
            cellY -= this.tileData[3][row][col] / 10 * cell;
            // Only layer-3 values 0 and 2 are drawn, value 2 as a larger four-pixel square. Every
            // other value leaves the background fill showing.
            if (this.tileData[3][row][col] == 0) {
               GameUtil.setColor(65280);
               GameUtil.fillRect(cellX, cellY, cell, cell);
            } else if (this.tileData[3][row][col] == 2) {
               GameUtil.setColor(16711680);
               GameUtil.fillRect(cellX, cellY, cell + 2, cell + 2);
            }
         }
      }

      int markerSize = 5;
      int markerHalf = markerSize >> 1;
      // The player marker is a 5-pixel circle centred on the player's tile, scaled to 2 pixels per
      // tile and shifted by the camera like the cells. markerHalf is 2.
      int markerX = Game.instance.player.getX() / tileWidth * cell - this.cameraX / scale - markerHalf;
      int markerY = Game.instance.player.getY() / tileHeight * cell - this.cameraY / scale - markerHalf;
      GameUtil.setColor(16711935);
      GameCanvas.graphics.fillArc(markerX, markerY, markerSize, markerSize, 0, 360);
      // Undoes the translation, then widens the clip to the whole screen for later drawing.
      GameCanvas.graphics.translate(-x, -y);
      GameUtil.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
   }

   /**
    * Outlines each portal's box and writes a label at its top-left corner. The box spans x ±
    * halfWidth and y ± halfHeight in map pixels and is moved to the screen by the camera. The
    * positions also add startCol and startRow from the latest drawTiles call. The second rectangle
    * starts one pixel up and to the left, which doubles the top and left edges.
    */
   public void drawPortals() {
      for(int i = 0; i < this.portalCount; ++i) {
         Portal portal = this.portals[i];
         int left = portal.x - portal.halfWidth + this.startCol - this.cameraX;
         int top = portal.y - portal.halfHeight + this.startRow - this.cameraY;
         int right = portal.x + portal.halfWidth + this.startCol - this.cameraX;
         int bottom = portal.y + portal.halfHeight + this.startRow - this.cameraY;
         GameCanvas.graphics.setColor(43520);
         GameCanvas.graphics.drawRect(left, top, right - left, bottom - top);
         GameCanvas.graphics.setColor(43775);
         GameCanvas.graphics.drawRect(left - 1, top - 1, right - left + 1, bottom - top + 1);
         GameCanvas.graphics.setColor(1048575);
         GameCanvas.graphics.drawString("传送门", left, top, 0);
      }

   }

   /**
    * Turns the camera into a half-open tile range. With cameraX 100, startCol is 6 and endCol is
    * (100 + 240) / 16 + 1 = 22, so columns 6 to 21 are visible; the extra column covers a partly
    * visible tile at the right edge. Both ends are clamped to the grid, so a camera beyond the map
    * gives an empty or shorter range rather than an index error.
    */
   private void computeVisibleRange() {
      this.startCol = this.cameraX / tileWidth;
      this.startRow = this.cameraY / tileHeight;
      this.endCol = (Math.abs(this.cameraX) + this.viewWidth) / tileWidth + 1;
      this.endRow = (Math.abs(this.cameraY) + this.viewHeight) / tileHeight + 1;
      if (this.endCol > this.mapCols) {
         this.endCol = this.mapCols;
      }

      if (this.endRow > this.mapRows) {
         this.endRow = this.mapRows;
      }

      if (this.startCol < 0) {
         this.startCol = 0;
      }

      if (this.startRow < 0) {
         this.startRow = 0;
      }

   }

   /**
    * Returns the layer value under a map pixel, or 1 for any point outside the grid. The lower
    * bounds test px and py rather than col and row because integer division truncates toward zero:
    * px = -8 gives col 0, so testing col would treat that point as inside.
    */
   public int tileAt(int layer, int px, int py) {
      int col = px / tileWidth;
      int row = py / tileHeight;
      if (px >= 0 && col < this.mapCols && py >= 0 && row < this.mapRows) {
         return this.tileData[layer][row][col];
      } else {
         return 1;
      }
   }

   public boolean isWalkable(int px, int py) {
      // A pixel is blocked when its layer-3 value is 1 or 3. Every other value, 0 and 2 included,
      // is walkable. Since tileAt returns 1 outside the grid, the map edge behaves as a wall.
      if (this.tileAt(3, px, py) != 1 && this.tileAt(3, px, py) != 3) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Tests a position against the camera range 0..maxScrollX and 0..maxScrollY, not against the
    * map size, with both ends inclusive. On a 640-pixel-wide map, x = 400 is in bounds and x = 401
    * is out.
    */
   public boolean isOutOfBounds(int px, int py) {
      if (px >= 0 && px <= this.maxScrollX && py >= 0 && py <= this.maxScrollY) {
         return false;
      } else {
         return true;
      }
   }

   /**
    * Neither this method nor moveCamera clamps the camera. A camera beyond maxScrollX shows the
    * area past the map, where computeVisibleRange simply returns fewer tiles.
    */
   public void setCamera(int cameraX, int cameraY) {
      this.cameraX = cameraX;
      this.cameraY = cameraY;
   }

   /**
    * Adds to the current camera position without clamping.
    */
   public void moveCamera(int dx, int dy) {
      this.cameraX += dx;
      this.cameraY += dy;
   }

   /**
    * Same effect as setCamera: both assign the two fields directly.
    */
   public void setCameraPosition(int cameraX, int cameraY) {
      this.cameraX = cameraX;
      this.cameraY = cameraY;
   }

   public int getCameraX() {
      return this.cameraX;
   }

   public int getCameraY() {
      return this.cameraY;
   }

   public void onEnter() {
   }

   /**
    * For each portal whose centre lies strictly inside the screen, draws the destination map's
    * name on a panel beside it and an animated arrow over the centre. A portal whose centre is off
    * screen gets no hint, even if part of its box is visible. The arrow sheet is loaded here on
    * first use, and again after clearImages or removePortal has dropped it.
    */
   public void drawPortalHints() {
      if (this.arrowImage == null) {
         this.arrowImage = GameUtil.loadImage("arrowhead");
      }

      // The animation advances once per call, not once per portal, so every portal shows the same
      // frame.
      ++this.arrowFrame;
      this.arrowFrame %= 3;

      for(int i = 0; i < this.portalCount; ++i) {
         Portal portal = this.portals[i];
         int screenX = portal.x - this.cameraX;
         int screenY = portal.y - this.cameraY;
         if (screenX > 0 && screenX < GameCanvas.screenWidth && screenY > 0 && screenY < GameCanvas.screenHeight) {
            int gap = 20;
            String name = this.mapNames[portal.nameIndex];
            int textWidth = GameCanvas.font.stringWidth(name);
            // The direction chooses where the label goes. Direction 0 puts the label's top 18
            // pixels below the centre and direction 1 puts its bottom 18 pixels above. Direction 2
            // starts it 28 pixels to the right and direction 3 ends it 28 pixels to the left. Any
            // other direction draws only the arrow.
            switch(portal.direction) {
            case 0: {
               int labelWidth = textWidth + 4;
               int labelHeight = GameCanvas.fontHeight + 4;
               // Centres the label horizontally on the portal. A label 60 pixels wide at screenX
               // 100 starts at 70.
               int labelX = screenX - labelWidth / 2;
               int labelY = screenY + gap - 2;
               // When Game.instance is null the panel tiles are unavailable, so a plain fill in
               // colour 0 takes their place.
               if (Game.instance != null) {
                  GameUtil.tileImage(Game.instance.panelImages[0], labelX, labelY, labelWidth, labelHeight);
               } else {
                  GameUtil.setColor(0);
                  GameCanvas.graphics.fillRect(labelX, labelY, labelWidth, labelHeight);
               }

               UiUtil.drawBorderedRect(4820878, 464661, labelX, labelY, labelWidth, labelHeight);
               UiUtil.drawColoredText(0, 16776960, name, labelX + 2, labelY + 2, 0);
               break;
            }
            case 1: {
               int labelWidth = textWidth + 4;
               int labelHeight = GameCanvas.fontHeight + 4;
               int labelX = screenX - labelWidth / 2;
               int labelY = screenY - gap - GameCanvas.fontHeight - 2;
               if (Game.instance != null) {
                  GameUtil.tileImage(Game.instance.panelImages[0], labelX, labelY, labelWidth, labelHeight);
               } else {
                  GameUtil.setColor(0);
                  GameCanvas.graphics.fillRect(labelX, labelY, labelWidth, labelHeight);
               }

               UiUtil.drawBorderedRect(4820878, 464661, labelX, labelY, labelWidth, labelHeight);
               UiUtil.drawColoredText(0, 16776960, name, labelX + 2, labelY + 2, 0);
               break;
            }
            case 2: {
               int labelWidth = textWidth + 4;
               int labelHeight = GameCanvas.fontHeight + 4;
               // With gap 20 this is screenX + 28. The arrow box spans 12 pixels either side of
               // the centre, so the label starts clear of it.
               int labelX = screenX + gap - 2 + 10;
               int labelY = screenY - 2 - GameCanvas.fontHeight;
               if (Game.instance != null) {
                  GameUtil.tileImage(Game.instance.panelImages[0], labelX, labelY, labelWidth, labelHeight);
               } else {
                  GameUtil.setColor(0);
                  GameCanvas.graphics.fillRect(labelX, labelY, labelWidth, labelHeight);
               }

               UiUtil.drawBorderedRect(4820878, 464661, labelX, labelY, labelWidth, labelHeight);
               UiUtil.drawColoredText(0, 16776960, name, labelX + 2, labelY + 2, 0);
               break;
            }
            case 3: {
               int labelWidth = textWidth + 4;
               int labelHeight = GameCanvas.fontHeight + 4;
               int labelX = screenX - gap - labelWidth + 2 - 10;
               int labelY = screenY - 2 - GameCanvas.fontHeight;
               if (Game.instance != null) {
                  GameUtil.tileImage(Game.instance.panelImages[0], labelX, labelY, labelWidth, labelHeight);
               } else {
                  GameUtil.setColor(0);
                  GameCanvas.graphics.fillRect(labelX, labelY, labelWidth, labelHeight);
               }

               UiUtil.drawBorderedRect(4820878, 464661, labelX, labelY, labelWidth, labelHeight);
               UiUtil.drawColoredText(0, 16776960, name, labelX + 2, labelY + 2, 0);
               break;
            }
            default:
               break;
            }

            // The 24 by 13 box drawn at screenX - 12, screenY - 6 sits around the portal centre.
            // The offset argument arrowFrame * 24 steps through 0, 24 and 48 as the animation
            // cycles.
            GameUtil.drawImageFrame(this.arrowImage, screenX - 12, screenY - 6, 24, 13, this.arrowFrame * 24, 0, 0);
         }
      }

   }

   /**
    * Returns the first portal, in array order, whose box strictly contains the point and whose
    * direction equals the one given. A point on the box edge does not match, and a containing box
    * with a different direction is skipped. Returns null when nothing matches or portalCount is 0.
    */
   public Portal findPortalAt(int px, int py, int direction) {
      for(int i = 0; i < this.portalCount; ++i) {
         Portal portal = this.portals[i];
         int left = portal.x - portal.halfWidth;
         int top = portal.y - portal.halfHeight;
         int right = portal.x + portal.halfWidth;
         int bottom = portal.y + portal.halfHeight;
         if (direction == portal.direction && px > left && px < right && py > top && py < bottom) {
            return portal;
         }
      }

      return null;
   }

   /**
    * Linear search by id. If two portals share an id, the earlier one is returned; null means none
    * matched.
    */
   public Portal findPortalById(int id) {
      for(int i = 0; i < this.portalCount; ++i) {
         Portal portal = this.portals[i];
         if (portal.id == id) {
            return portal;
         }
      }

      return null;
   }

   /**
    * Drops the last portal by shrinking portalCount and clearing that entry; the Portal object
    * stays in the array, past the count. portalCount must be at least 1, otherwise the index
    * becomes -1 and the array access throws. The arrow image is released too and is reloaded by
    * the next drawPortalHints.
    */
   public void removePortal() {
      --this.portalCount;
      this.portals[this.portalCount].clear();
      if (this.arrowImage != null) {
         this.arrowImage = null;
      }

   }

   /**
    * Resets NPC state before a new stage. It empties spareNpcs up to the old count, drops every
    * cached NPC sheet so drawNpc reloads them, and requests garbage collection to free the images.
    * npcs and faceSprites are left as they are; only the zero count hides them.
    */
   public void clearNpcs() {
      for(int i = 0; i < this.npcCount; ++i) {
         // Clears only the first npcCount slots, so the count must not exceed the array's 10
         // slots.
         this.spareNpcs[i] = null;
      }

      for(int i = 0; i < this.npcImageCount; ++i) {
         this.npcImages[i] = null;
      }

      // With npcCount at 0, the NPC draw loops do nothing until a stage sets a new count.
      this.npcCount = 0;
      GameUtil.collectGarbage();
   }

   /**
    * Draws the NPCs that stand behind the player. The screen test uses the camera of
    * Game.instance.map, which equals this object's camera only when this object is the game's
    * current map.
    */
   public void drawNpcsBehind() {
      for(int i = 0; i < this.npcCount; ++i) {
         // The loop stops at the first null slot, so entries after a gap are never drawn.
         if (this.npcs[i] == null) {
            return;
         }

         // An NPC above the player (smaller y) goes in this pass, behind the player.
         // drawNpcsAhead takes y >= the player's y, so each on-screen NPC falls into exactly one
         // of the two passes.
         if (this.isOnScreen(this.npcs[i].x - Game.instance.map.getCameraX(), this.npcs[i].y - Game.instance.map.getCameraY()) && this.npcs[i].y < Game.instance.getPlayerY()) {
            this.drawNpc(this.npcs[i]);
         }
      }

   }

   /**
    * Applies strict bounds to the NPC's anchor point. An NPC at screen x 0, or exactly at
    * screenWidth, is skipped even if some of its parts would be visible. With the camera at 10, an
    * NPC at map x 5 sits at -5 and is not drawn.
    */
   public boolean isOnScreen(int screenX, int screenY) {
      if (screenX > 0 && screenX < GameCanvas.screenWidth && screenY > 0 && screenY < GameCanvas.screenHeight) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Counterpart of drawNpcsBehind for NPCs whose y is at or below the player's. The first null
    * slot ends the loop here as well.
    */
   public void drawNpcsAhead() {
      for(int i = 0; i < this.npcCount; ++i) {
         if (this.npcs[i] == null) {
            return;
         }

         if (this.isOnScreen(this.npcs[i].x - Game.instance.map.getCameraX(), this.npcs[i].y - Game.instance.map.getCameraY()) && this.npcs[i].y >= Game.instance.getPlayerY()) {
            this.drawNpc(this.npcs[i]);
         }
      }

   }

   /**
    * Layer 0 draws NPCs behind the player and layer 1 those in front, using the same y split as
    * drawNpcsBehind and drawNpcsAhead. Other values draw nothing.
    */
   public void drawNpcs(byte layer) {
      for(int i = 0; i < this.npcCount; ++i) {
         if (this.npcs[i] == null) {
            return;
         }

         // The screen position uses this object's own camera, whereas drawNpcsBehind and
         // drawNpcsAhead read Game.instance.map.
         int screenX = this.npcs[i].x - this.getCameraX();
         int screenY = this.npcs[i].y - this.getCameraY();
         if (this.isOnScreen(screenX, screenY)) {
            switch(layer) {
            case 0:
               if (this.npcs[i].y < Game.instance.getPlayerY()) {
                  this.drawNpc(this.npcs[i]);
                  // A faceIndex of -1 means no face icon, and the slot's sprite is dropped. The
                  // frame is set only when a sprite is created, so a changed faceIndex takes
                  // effect only after a pass with -1 has cleared the slot.
                  if (this.npcs[i].faceIndex != -1) {
                     if (this.faceSprites[i] == null) {
                        this.faceSprites[i] = new Sprite("/HeroFace.sprite", "/HeroFace.png");
                        this.faceSprites[i].setFrame(this.npcs[i].faceIndex);
                     }

                     // The face sprite is drawn at the NPC's screen x, 28 pixels above its anchor.
                     this.faceSprites[i].setPosition(screenX, screenY - 28);
                     this.faceSprites[i].update();
                     this.faceSprites[i].paint(GameCanvas.graphics);
                  } else if (this.npcs[i].faceIndex == -1) {
                     this.faceSprites[i] = null;
                  }
               }
               break;
            case 1:
               if (this.npcs[i].y >= Game.instance.getPlayerY()) {
                  this.drawNpc(this.npcs[i]);
                  if (this.npcs[i].faceIndex != -1) {
                     if (this.faceSprites[i] == null) {
                        this.faceSprites[i] = new Sprite("/HeroFace.sprite", "/HeroFace.png");
                        this.faceSprites[i].setFrame(this.npcs[i].faceIndex);
                     }

                     this.faceSprites[i].setPosition(screenX, screenY - 28);
                     this.faceSprites[i].update();
                     this.faceSprites[i].paint(GameCanvas.graphics);
                  } else if (this.npcs[i].faceIndex == -1) {
                     this.faceSprites[i] = null;
                  }
               }
               break;
            default:
               break;
            }
         }
      }

   }

   /**
    * Advances the NPC's animation by one frame and draws that frame part by part. Only animation 0
    * of npc.frames is used. The frame advances on every call, so drawing the same NPC twice in one
    * screen update makes it animate twice as fast. Each entry of the frame names a row of
    * npc.parts, and -1 ends the list early.
    */
   public void drawNpc(Npc npc) {
      int baseX = npc.x - Game.instance.map.getCameraX();
      int baseY = npc.y - Game.instance.map.getCameraY();
      ++npc.frame;
      // The frame wraps at the length of animation 0: with 4 frames it runs 0, 1, 2, 3, 0.
      npc.frame %= npc.frames[0].length;
      int partCount = npc.frames[0][npc.frame].length;

      for(int i = 0; i < partCount; ++i) {
         int part = npc.frames[0][npc.frame][i];
         if (part == -1) {
            return;
         }

         // A parts row holds, in columns 1 to 6, the source x and y, width and height in the
         // sheet, and an offset from the NPC anchor. Column 0 is not read here.
         int srcX = npc.parts[part][1];
         int srcY = npc.parts[part][2];
         int partWidth = npc.parts[part][3];
         int partHeight = npc.parts[part][4];
         int offsetX = npc.parts[part][5];
         int offsetY = npc.parts[part][6];
         int clipX = baseX + offsetX;
         int clipY = baseY + offsetY;
         // The whole sheet is drawn shifted so the part's source corner lands on the clip corner.
         // Take a part at source (32, 0), 16 by 24, with offset (-8, -24), for an NPC at screen
         // (100, 200). The clip is at (92, 176), 16 by 24, and the sheet is drawn at (60, 176).
         int drawX = clipX - srcX;
         int drawY = clipY - srcY;
         GameUtil.setClip(clipX, clipY, partWidth, partHeight);
         // Sheets are loaded on first use under npc followed by the index, such as npc16, and kept
         // until clearNpcs. NPCs with the same image index share one sheet.
         if (this.npcImages[npc.imageIndex] == null) {
            this.npcImages[npc.imageIndex] = GameUtil.loadImage("npc" + npc.imageIndex);
         }

         GameUtil.drawImage(this.npcImages[npc.imageIndex], drawX, drawY, 0);
         GameUtil.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
         // The selection label is drawn after every part, so it stays above the NPC's graphics.
         this.drawNpcLabel(npc);
      }

   }

   /**
    * Writes every NPC's name above its anchor with no on-screen test. The text sits 34 pixels plus
    * one font height above the anchor, and the position also adds startCol and startRow from the
    * latest drawTiles call.
    */
   public void drawNpcNames() {
      for(int i = 0; i < this.npcCount; ++i) {
         if (this.npcs[i] == null) {
            return;
         }

         int textX = this.npcs[i].x + this.startCol - this.cameraX;
         int textY = this.npcs[i].y + this.startRow - this.cameraY - 34 - GameCanvas.fontHeight;
         UiUtil.drawColoredText(263170, 16310171, this.npcs[i].name, textX, textY, 17);
      }

   }

   /**
    * Shows the name only for the NPC that Game.instance reports as selected, 35 pixels plus one
    * font height above the anchor. The name is drawn first one pixel down and right, then again in
    * place on top, so the first copy shows as an edge.
    */
   public void drawNpcLabel(Npc npc) {
      if (!Game.instance.isNpcSelected(npc)) {
         return;
      }

      int textX = npc.x - Game.instance.map.getCameraX();
      int textY = npc.y - Game.instance.map.getCameraY() - 35 - GameCanvas.fontHeight;
      UiUtil.drawColoredText(16711935, 0, npc.name, textX + 1, textY + 1, 17);
      UiUtil.drawColoredText(16711935, 16711935, npc.name, textX, textY, 17);
   }

   /**
    * Sets up portals, NPCs and monsters for a stage. Only chapter 1 is handled; other chapters
    * change nothing apart from the event check at the end. Each branch with portals builds a new
    * portals array sized to portalCount. NPCs are replaced only by stages 4, 7, 15 and 28 to 31;
    * other stages leave npcs and npcCount as they were, so the previous stage's NPCs remain unless
    * clearNpcs ran first. Stage 0, stage 2 and any stage not listed leave the portals unchanged as
    * well.
    */
   public void loadStage(int chapter, int stage) {
      switch(chapter) {
      case 1:
         switch(stage) {
         case 0:
            this.stageId = -1;
            break;
         case 1:
            this.stageId = -1;
            this.portalCount = 2;
            this.portals = new Portal[this.portalCount];
            this.portals[0] = new Portal();
            this.portals[0].init(0, 10, 80, 16, 96, 2, "stageMap001", 1, 1, 4, 0);
            this.portals[1] = new Portal();
            this.portals[1].init(1, 470, 560, 16, 64, 3, "stageMap001", 1, 3, 2, 0);
            // For this stage both outcomes of the autoSpawn test make the same call, so monsters
            // are spawned whatever autoSpawn holds.
            if (this.autoSpawn) {
               this.spawnMonsters(stage);
            } else {
               this.spawnMonsters(stage);
            }
            break;
         case 3:
            this.stageId = -1;
            this.portalCount = 1;
            this.portals = new Portal[this.portalCount];
            this.portals[0] = new Portal();
            this.portals[0].init(0, 10, 156, 16, 128, 2, "stageMap001", 1, 1, 100, 1);
            this.spawnMonsters(stage);
            break;
         case 4:
            this.stageId = -1;
            this.portalCount = 2;
            this.portals = new Portal[this.portalCount];
            this.portals[0] = new Portal();
            this.portals[0].init(0, 367, 633, 96, 16, 1, "stageMap001", 1, 15, 101, 0);
            this.portals[1] = new Portal();
            this.portals[1].init(1, 472, 306, 32, 96, 3, "stageMap001", 1, 5, 100, 0);
            // Five NPCs for this stage. The array is sized to npcCount, so the draw loops meet no
            // null slot.
            this.npcCount = 5;
            this.npcs = new Npc[this.npcCount];
            this.npcs[0] = new Npc();
            // The first NPC's setup depends on Settings.flags[0]. Below 3 it gets 105, 105 for
            // those two arguments; from 3 upward it gets -50, -50.
            if (Settings.flags[0] < 3) {
               this.npcs[0].init("爷爷", 1, 0, 105, 105, 1, -1);
            } else {
               this.npcs[0].init("爷爷", 1, 0, -50, -50, 1, -1);
            }

            this.npcs[0].dialog = "";
            this.npcs[1] = new Npc();
            this.npcs[1].init("铁匠", 16, 302, 400, 105, 1, -1);
            this.npcs[1].dialog = "";
            this.npcs[2] = new Npc();
            this.npcs[2].init("合成商人", 18, 299, 65, 365, 1, -1);
            this.npcs[2].dialog = "";
            this.npcs[3] = new Npc();
            this.npcs[3].init("杂货商", 2, 310, 270, 365, 1, -1);
            this.npcs[3].dialog = "";
            this.npcs[4] = new Npc();
            this.npcs[4].init("路人甲", 11, 10, 340, 530, 1, -1);
            this.npcs[4].dialog = "";
            // spawnMonsters has no case for stage 4, so this call adds no monsters.
            if (this.autoSpawn) {
               this.spawnMonsters(stage);
            }
            break;
         case 5:
            this.stageId = -1;
            this.portalCount = 2;
            this.portals = new Portal[this.portalCount];
            this.portals[0] = new Portal();
            this.portals[0].init(0, 9, 204, 16, 96, 2, "stageMap001", 1, 4, 100, 1);
            this.portals[1] = new Portal();
            this.portals[1].init(1, 629, 191, 16, 128, 3, "stageMap001", 1, 6, 100, 1);
            if (this.autoSpawn) {
               this.spawnMonsters(stage);
            } else {
               this.spawnMonsters(stage);
            }
            break;
         case 6:
            this.stageId = -1;
            this.portalCount = 3;
            this.portals = new Portal[this.portalCount];
            this.portals[0] = new Portal();
            this.portals[0].init(0, 527, 30, 96, 16, 0, "stageMap001", 1, 19, 102, 1);
            this.portals[1] = new Portal();
            this.portals[1].init(1, 10, 112, 16, 128, 2, "stageMap001", 1, 5, 100, 1);
            this.portals[2] = new Portal();
            this.portals[2].init(2, 74, 469, 96, 16, 1, "stageMap001", 1, 7, 100, 0);
            if (this.autoSpawn) {
               this.spawnMonsters(stage);
            }
            break;
         case 7:
            this.stageId = -1;
            this.portalCount = 2;
            this.portals = new Portal[this.portalCount];
            this.portals[0] = new Portal();
            this.portals[0].init(0, 48, 30, 32, 16, 0, "stageMap001", 1, 6, 104, 2);
            this.portals[1] = new Portal();
            this.portals[1].init(1, 111, 632, 96, 16, 1, "stageMap001", 1, 8, 103, 0);
            this.npcCount = 5;
            this.npcs = new Npc[this.npcCount];
            this.npcs[0] = new Npc();
            this.npcs[0].init("孙爷爷", 3, 5, 75, 295, 1, -1);
            this.npcs[0].dialog = "";
            this.npcs[1] = new Npc();
            this.npcs[1].init("铁匠", 16, 302, 440, 280, 1, -1);
            this.npcs[1].dialog = "";
            this.npcs[2] = new Npc();
            this.npcs[2].init("合成商人", 18, 299, 440, 540, 1, -1);
            this.npcs[2].dialog = "";
            this.npcs[3] = new Npc();
            this.npcs[3].init("杂货商", 2, 310, 40, 470, 1, -1);
            this.npcs[3].dialog = "";
            this.npcs[4] = new Npc();
            this.npcs[4].init("王夫人", 10, 11, 265, 245, 1, -1);
            this.npcs[4].dialog = "";
            // As with stage 4, spawnMonsters has no case for stage 7 and adds nothing.
            if (this.autoSpawn) {
               this.spawnMonsters(stage);
            }
            break;
         case 8:
            this.stageId = -1;
            this.portalCount = 3;
            this.portals = new Portal[this.portalCount];
            this.portals[0] = new Portal();
            this.portals[0].init(0, 272, 30, 96, 16, 0, "stageMap001", 1, 7, 105, 1);
            this.portals[1] = new Portal();
            this.portals[1].init(1, 10, 211, 16, 96, 2, "stageMap001", 1, 22, 106, 1);
            this.portals[2] = new Portal();
            this.portals[2].init(2, 120, 630, 128, 16, 1, "stageMap001", 1, 9, 107, 0);
            if (this.autoSpawn) {
               this.spawnMonsters(stage);
            } else {
               this.spawnMonsters(stage);
            }
            break;
         case 9:
            this.stageId = -1;
            this.portalCount = 2;
            this.portals = new Portal[this.portalCount];
            this.portals[0] = new Portal();
            this.portals[0].init(0, 108, 30, 128, 16, 0, "stageMap001", 1, 8, 108, 2);
            this.portals[1] = new Portal();
            this.portals[1].init(1, 179, 630, 160, 16, 1, "stageMap001", 1, 10, 100, 0);
            if (this.autoSpawn) {
               this.spawnMonsters(stage);
            } else {
               this.spawnMonsters(stage);
            }
            break;
         case 10:
            this.stageId = -1;
            this.portalCount = 2;
            this.portals = new Portal[this.portalCount];
            this.portals[0] = new Portal();
            this.portals[0].init(0, 128, 30, 64, 16, 0, "stageMap001", 1, 9, 100, 1);
            this.portals[1] = new Portal();
            this.portals[1].init(1, 258, 633, 64, 16, 1, "stageMap001", 1, 11, 100, 0);
            if (this.autoSpawn) {
               this.spawnMonsters(stage);
            }
            break;
         case 11:
            this.stageId = -1;
            this.portalCount = 2;
            this.portals = new Portal[this.portalCount];
            this.portals[0] = new Portal();
            this.portals[0].init(0, 242, 30, 96, 16, 0, "stageMap001", 1, 10, 100, 1);
            this.portals[1] = new Portal();
            this.portals[1].init(1, 275, 633, 64, 16, 1, "stageMap001", 1, 12, 109, 0);
            if (this.autoSpawn) {
               this.spawnMonsters(stage);
            } else {
               this.spawnMonsters(stage);
            }
            break;
         case 12:
            this.stageId = -1;
            this.portalCount = 2;
            this.portals = new Portal[this.portalCount];
            this.portals[0] = new Portal();
            this.portals[0].init(0, 68, 30, 96, 16, 0, "stageMap001", 1, 11, 100, 1);
            this.portals[1] = new Portal();
            this.portals[1].init(1, 466, 576, 16, 64, 3, "stageMap001", 1, 13, 100, 0);
            if (this.autoSpawn) {
               this.spawnMonsters(stage);
            }
            break;
         case 13:
            this.stageId = -1;
            this.portalCount = 2;
            this.portals = new Portal[this.portalCount];
            this.portals[0] = new Portal();
            this.portals[0].init(0, 10, 449, 16, 32, 2, "stageMap001", 1, 12, 100, 1);
            this.portals[1] = new Portal();
            this.portals[1].init(1, 607, 469, 32, 16, 1, "stageMap001", 1, 14, 100, 0);
            if (this.autoSpawn) {
               this.spawnMonsters(stage);
            }
            break;
         case 14:
            this.stageId = -1;
            this.portalCount = 2;
            this.portals = new Portal[this.portalCount];
            this.portals[0] = new Portal();
            this.portals[0].init(0, 295, 30, 96, 16, 0, "stageMap001", 1, 13, 114, 1);
            this.portals[1] = new Portal();
            this.portals[1].init(0, 295, 30, 96, 16, 0, "stageMap001", 1, 13, 100, 1);
            if (this.autoSpawn) {
               this.spawnMonsters(stage);
            } else {
               this.spawnMonsters(stage);
            }
            break;
         case 15:
            this.stageId = -1;
            this.portalCount = 2;
            this.portals = new Portal[this.portalCount];
            this.portals[0] = new Portal();
            this.portals[0].init(0, 560, 30, 64, 16, 0, "stageMap001", 1, 4, 100, 0);
            this.portals[1] = new Portal();
            this.portals[1].init(1, 60, 30, 64, 16, 0, "stageMap001", 1, 16, 100, 1);
            this.npcCount = 1;
            this.npcs = new Npc[this.npcCount];
            this.npcs[0] = new Npc();
            this.npcs[0].init("福伯", 24, 7, 127, 105, 1, -1);
            this.npcs[0].dialog = "";
            if (this.autoSpawn) {
               this.spawnMonsters(stage);
            }
            break;
         case 16:
            this.stageId = -1;
            this.portalCount = 2;
            this.portals = new Portal[this.portalCount];
            this.portals[0] = new Portal();
            this.portals[0].init(0, 280, 30, 64, 16, 0, "stageMap001", 1, 17, 100, 1);
            this.portals[1] = new Portal();
            this.portals[1].init(1, 55, 464, 64, 16, 1, "stageMap001", 1, 15, 113, 1);
            if (this.autoSpawn) {
               this.spawnMonsters(stage);
            }
            break;
         case 17:
            this.stageId = -1;
            this.portalCount = 2;
            this.portals = new Portal[this.portalCount];
            this.portals[0] = new Portal();
            this.portals[0].init(0, 130, 30, 48, 16, 0, "stageMap001", 1, 18, 100, 0);
            this.portals[1] = new Portal();
            this.portals[1].init(1, 240, 460, 48, 16, 1, "stageMap001", 1, 16, 100, 0);
            if (this.autoSpawn) {
               this.spawnMonsters(stage);
            }
            break;
         case 18:
            this.stageId = -1;
            this.portalCount = 1;
            this.portals = new Portal[this.portalCount];
            this.portals[0] = new Portal();
            this.portals[0].init(0, 35, 630, 64, 16, 1, "stageMap001", 1, 17, 100, 0);
            if (this.autoSpawn) {
               this.spawnMonsters(stage);
            } else {
               this.spawnMonsters(stage);
            }
            break;
         case 19:
            this.stageId = -1;
            this.portalCount = 2;
            this.portals = new Portal[this.portalCount];
            this.portals[0] = new Portal();
            this.portals[0].init(0, 10, 177, 16, 64, 2, "stageMap001", 1, 20, 100, 1);
            this.portals[1] = new Portal();
            this.portals[1].init(1, 592, 470, 64, 16, 1, "stageMap001", 1, 6, 100, 0);
            if (this.autoSpawn) {
               this.spawnMonsters(stage);
            }
            break;
         case 20:
            this.stageId = -1;
            this.portalCount = 2;
            this.portals = new Portal[this.portalCount];
            this.portals[0] = new Portal();
            this.portals[0].init(0, 80, 469, 32, 16, 1, "stageMap001", 1, 21, 110, 0);
            this.portals[1] = new Portal();
            this.portals[1].init(1, 625, 100, 16, 64, 3, "stageMap001", 1, 19, 100, 0);
            if (this.autoSpawn) {
               this.spawnMonsters(stage);
            } else {
               this.spawnMonsters(stage);
            }
            break;
         case 21:
            this.stageId = -1;
            this.portalCount = 2;
            this.portals = new Portal[this.portalCount];
            this.portals[0] = new Portal();
            this.portals[0].init(0, 470, 30, 48, 16, 0, "stageMap001", 1, 20, 100, 0);
            this.portals[1] = new Portal();
            this.portals[1].init(1, 8, 219, 16, 128, 2, "stageMap001", 1, 21, 100, 1);
            if (this.autoSpawn) {
               this.spawnMonsters(stage);
            }
            break;
         case 22:
            this.stageId = -1;
            this.portalCount = 2;
            this.portals = new Portal[this.portalCount];
            this.portals[0] = new Portal();
            this.portals[0].init(0, 11, 280, 16, 128, 2, "stageMap001", 1, 23, 100, 1);
            this.portals[1] = new Portal();
            this.portals[1].init(1, 625, 380, 16, 128, 3, "stageMap001", 1, 8, 100, 1);
            if (this.autoSpawn) {
               this.spawnMonsters(stage);
            }
            break;
         case 23:
            this.stageId = -1;
            this.portalCount = 2;
            this.portals = new Portal[this.portalCount];
            this.portals[0] = new Portal();
            this.portals[0].init(0, 14, 62, 16, 96, 2, "stageMap001", 1, 24, 100, 1);
            this.portals[1] = new Portal();
            this.portals[1].init(1, 627, 380, 16, 128, 3, "stageMap001", 1, 22, 100, 0);
            if (this.autoSpawn) {
               this.spawnMonsters(stage);
            } else {
               this.spawnMonsters(stage);
            }
            break;
         case 24:
            this.stageId = -1;
            this.portalCount = 2;
            this.portals = new Portal[this.portalCount];
            this.portals[0] = new Portal();
            this.portals[0].init(0, 180, 465, 64, 16, 1, "stageMap001", 1, 25, 100, 0);
            this.portals[1] = new Portal();
            this.portals[1].init(1, 627, 94, 16, 96, 3, "stageMap001", 1, 23, 100, 0);
            if (this.autoSpawn) {
               this.spawnMonsters(stage);
            }
            break;
         case 25:
            this.stageId = -1;
            this.portalCount = 2;
            this.portals = new Portal[this.portalCount];
            this.portals[0] = new Portal();
            this.portals[0].init(0, 400, 30, 48, 16, 0, "stageMap001", 1, 24, 100, 0);
            this.portals[1] = new Portal();
            this.portals[1].init(1, 160, 30, 64, 16, 0, "stageMap001", 1, 26, 100, 0);
            if (this.autoSpawn) {
               this.spawnMonsters(stage);
            }
            break;
         case 26:
            this.stageId = -1;
            this.portalCount = 2;
            this.portals = new Portal[this.portalCount];
            this.portals[0] = new Portal();
            this.portals[0].init(0, 385, 620, 48, 16, 1, "stageMap001", 1, 25, 100, 1);
            this.portals[1] = new Portal();
            this.portals[1].init(1, 70, 620, 48, 16, 1, "stageMap001", 1, 27, 100, 0);
            if (this.autoSpawn) {
               this.spawnMonsters(stage);
            }
            break;
         case 27:
            this.stageId = -1;
            this.portalCount = 2;
            this.portals = new Portal[this.portalCount];
            this.portals[0] = new Portal();
            this.portals[0].init(0, 220, 30, 48, 16, 0, "stageMap001", 1, 26, 100, 1);
            this.portals[1] = new Portal();
            this.portals[1].init(1, 110, 620, 64, 16, 1, "stageMap001", 1, 29, 100, 0);
            if (this.autoSpawn) {
               this.spawnMonsters(stage);
            }
            break;
         case 28:
            this.stageId = -1;
            this.portalCount = 1;
            this.portals = new Portal[this.portalCount];
            this.portals[0] = new Portal();
            this.portals[0].init(0, 10, 440, 16, 64, 2, "stageMap001", 1, 29, 100, 2);
            // Stages 28 to 31 set up NPCs and never call spawnMonsters, so no monsters are added
            // on those maps.
            this.npcCount = 4;
            this.npcs = new Npc[this.npcCount];
            this.npcs[0] = new Npc();
            this.npcs[0].init("少女", 26, 6, 375, 202, 1, -1);
            this.npcs[0].dialog = "";
            this.npcs[1] = new Npc();
            this.npcs[1].init("张虎", 11, 12, 560, 30, 1, -1);
            this.npcs[1].dialog = "";
            this.npcs[2] = new Npc();
            this.npcs[2].init("牛大爷", 24, 13, 120, 140, 1, -1);
            this.npcs[2].dialog = "";
            this.npcs[3] = new Npc();
            this.npcs[3].init("渔叟", 25, 14, 280, 230, 1, -1);
            this.npcs[3].dialog = "";
            break;
         case 29:
            this.stageId = -1;
            this.portalCount = 3;
            this.portals = new Portal[this.portalCount];
            this.portals[0] = new Portal();
            this.portals[0].init(0, 343, 30, 64, 16, 0, "stageMap001", 1, 27, 100, 1);
            this.portals[1] = new Portal();
            this.portals[1].init(1, 256, 625, 64, 16, 1, "stageMap001", 1, 30, 100, 0);
            this.portals[2] = new Portal();
            this.portals[2].init(2, 467, 319, 16, 64, 3, "stageMap001", 1, 28, 111, 0);
            this.npcCount = 4;
            this.npcs = new Npc[this.npcCount];
            this.npcs[0] = new Npc();
            this.npcs[0].init("官兵", 8, 8, 225, 90, 1, -1);
            this.npcs[0].dialog = "";
            this.npcs[1] = new Npc();
            this.npcs[1].init("铁匠", 16, 302, 60, 85, 1, -1);
            this.npcs[1].dialog = "";
            this.npcs[2] = new Npc();
            this.npcs[2].init("杂货商", 2, 310, 375, 410, 1, -1);
            this.npcs[2].dialog = "";
            this.npcs[3] = new Npc();
            this.npcs[3].init("合成商人", 18, 299, 80, 410, 1, -1);
            this.npcs[3].dialog = "";
            break;
         case 30:
            this.stageId = -1;
            this.portalCount = 2;
            this.portals = new Portal[this.portalCount];
            this.portals[0] = new Portal();
            this.portals[0].init(0, 442, 30, 64, 16, 0, "stageMap001", 1, 29, 100, 1);
            this.portals[1] = new Portal();
            this.portals[1].init(1, 464, 375, 16, 64, 3, "stageMap001", 1, 31, 112, 0);
            this.npcCount = 4;
            this.npcs = new Npc[this.npcCount];
            this.npcs[0] = new Npc();
            this.npcs[0].init("静慧散人", 23, 15, 80, 55, 1, -1);
            this.npcs[0].dialog = "";
            this.npcs[1] = new Npc();
            this.npcs[1].init("贾嫂", 10, 16, 285, 55, 1, -1);
            this.npcs[1].dialog = "";
            this.npcs[2] = new Npc();
            this.npcs[2].init("小强", 13, 17, 255, 245, 1, -1);
            this.npcs[2].dialog = "";
            this.npcs[3] = new Npc();
            this.npcs[3].init("谭婆", 6, 18, 275, 530, 1, -1);
            this.npcs[3].dialog = "";
            break;
         case 31:
            this.stageId = -1;
            this.portalCount = 1;
            this.portals = new Portal[this.portalCount];
            this.portals[0] = new Portal();
            this.portals[0].init(0, 20, 110, 16, 32, 2, "stageMap001", 1, 30, 100, 1);
            this.npcCount = 4;
            this.npcs = new Npc[this.npcCount];
            this.npcs[0] = new Npc();
            this.npcs[0].init("福伯", 5, 7, 185, 500, 1, -1);
            this.npcs[0].dialog = "";
            this.npcs[1] = new Npc();
            this.npcs[1].init("于樵夫", 14, 19, 255, 45, 1, -1);
            this.npcs[1].dialog = "";
            this.npcs[2] = new Npc();
            this.npcs[2].init("张长胜", 15, 20, 185, 370, 1, -1);
            this.npcs[2].dialog = "";
            this.npcs[3] = new Npc();
            this.npcs[3].init("小虎子", 22, 21, 425, 450, 1, -1);
            this.npcs[3].dialog = "";
            break;
         default:
            break;
         }
         break;
      default:
         break;
      }

      // Stage events load only when GameCanvas.instance.dataFlag is 1 and stageId is not -1, and
      // the events are loaded before they are started.
      if (GameCanvas.instance.dataFlag == 1 && this.stageId != -1) {
         Game.instance.events.load(this.stageId);
         Game.instance.events.start();
      }
   }

   // each row: type, level, x, y, mode, unused
   public void spawnMonsters(int stage) {
      switch(stage) {
      case 1: {
         // Thirteen spawns for stage 1, all of them in mode 2.
         int[][] spawns = new int[][]{{0, GameConfig.spawnLevel, 101, 86, 2, 1}, {12, GameConfig.spawnLevel, 64, 174, 2, 1}, {13, GameConfig.spawnLevel, 207, 238, 2, 1}, {13, GameConfig.spawnLevel, 177, 403, 2, 1}, {0, GameConfig.spawnLevel, 96, 330, 2, 1}, {0, GameConfig.spawnLevel, 269, 478, 2, 1}, {0, GameConfig.spawnLevel, 180, 551, 2, 1}, {12, GameConfig.spawnLevel, 89, 536, 2, 1}, {12, GameConfig.spawnLevel, 305, 550, 2, 1}, {0, GameConfig.spawnLevel, 376, 126, 2, 1}, {0, GameConfig.spawnLevel, 383, 269, 2, 1}, {12, GameConfig.spawnLevel, 383, 348, 2, 1}, {14, GameConfig.spawnLevel, 55, 470, 2, 1}};

         for(int i = 0; i < spawns.length; ++i) {
            int type = spawns[i][0];
            int level = spawns[i][1];
            int x = spawns[i][2];
            int y = spawns[i][3];
            int mode = spawns[i][4];
            Game.instance.monsters.spawn(type, level, x, y, mode, null);
         }
         break;
      }
      case 3: {
         // A single row: type 17 at level 1 in mode 3, the only mode-3 spawn in these tables.
         int[][] spawns = new int[][]{{17, 1, 324, 160, 3, 1}};

         for(int i = 0; i < spawns.length; ++i) {
            int type = spawns[i][0];
            int level = spawns[i][1];
            int x = spawns[i][2];
            int y = spawns[i][3];
            int mode = spawns[i][4];
            Game.instance.monsters.spawn(type, level, x, y, mode, null);
         }
         break;
      }
      case 5: {
         // The first two rows share the position 86, 98, so two monsters start on the same spot.
         int[][] spawns = new int[][]{{0, GameConfig.spawnLevel, 86, 98, 2, 1}, {12, GameConfig.spawnLevel, 86, 98, 2, 1}, {0, GameConfig.spawnLevel, 194, 137, 2, 1}, {12, GameConfig.spawnLevel, 84, 239, 2, 1}, {12, GameConfig.spawnLevel, 166, 318, 2, 1}, {0, GameConfig.spawnLevel, 114, 369, 2, 1}, {12, GameConfig.spawnLevel, 428, 111, 2, 1}, {0, GameConfig.spawnLevel, 474, 119, 2, 1}, {0, GameConfig.spawnLevel, 590, 70, 2, 1}, {13, GameConfig.spawnLevel, 583, 37, 2, 1}, {0, GameConfig.spawnLevel, 411, 360, 2, 1}, {13, GameConfig.spawnLevel, 342, 277, 2, 1}, {14, GameConfig.spawnLevel, 615, 390, 2, 1}, {14, GameConfig.spawnLevel, 167, 455, 2, 1}};

         for(int i = 0; i < spawns.length; ++i) {
            int type = spawns[i][0];
            int level = spawns[i][1];
            int x = spawns[i][2];
            int y = spawns[i][3];
            int mode = spawns[i][4];
            Game.instance.monsters.spawn(type, level, x, y, mode, null);
         }
         break;
      }
      case 6: {
         int[][] spawns = new int[][]{{12, GameConfig.spawnLevel, 101, 134, 2, 1}, {0, GameConfig.spawnLevel, 84, 300, 2, 1}, {12, GameConfig.spawnLevel, 163, 274, 2, 1}, {12, GameConfig.spawnLevel, 103, 388, 2, 1}, {0, GameConfig.spawnLevel, 302, 309, 2, 1}, {12, GameConfig.spawnLevel, 325, 340, 2, 1}, {12, GameConfig.spawnLevel, 352, 100, 2, 1}, {0, GameConfig.spawnLevel, 404, 139, 2, 1}, {13, GameConfig.spawnLevel, 280, 70, 2, 1}, {12, GameConfig.spawnLevel, 589, 127, 2, 1}, {13, GameConfig.spawnLevel, 496, 278, 2, 1}, {14, GameConfig.spawnLevel, 614, 406, 2, 1}, {12, GameConfig.spawnLevel, 587, 422, 2, 1}};

         for(int i = 0; i < spawns.length; ++i) {
            int type = spawns[i][0];
            int level = spawns[i][1];
            int x = spawns[i][2];
            int y = spawns[i][3];
            int mode = spawns[i][4];
            Game.instance.monsters.spawn(type, level, x, y, mode, null);
         }
         break;
      }
      case 8: {
         // When Settings.flags[103] is 1, the usual table is replaced by eight spawns in mode 0,
         // grouped between x 100 and 200 and y 120 and 160. Any other value uses the eleven mode-2
         // rows.
         if (Settings.flags[103] == 1) {
            int[][] spawns = new int[][]{{6, GameConfig.spawnLevel, 152, 120, 0, 1}, {1, GameConfig.spawnLevel, 127, 136, 0, 1}, {2, GameConfig.spawnLevel, 127, 160, 0, 1}, {2, GameConfig.spawnLevel, 100, 160, 0, 1}, {2, GameConfig.spawnLevel, 152, 160, 0, 1}, {1, GameConfig.spawnLevel, 178, 136, 0, 1}, {2, GameConfig.spawnLevel, 178, 160, 0, 1}, {2, GameConfig.spawnLevel, 200, 160, 0, 1}};

            for(int i = 0; i < spawns.length; ++i) {
               int type = spawns[i][0];
               int level = spawns[i][1];
               int x = spawns[i][2];
               int y = spawns[i][3];
               int mode = spawns[i][4];
               Game.instance.monsters.spawn(type, level, x, y, mode, null);
            }
         } else {
            int[][] spawns = new int[][]{{12, GameConfig.spawnLevel, 223, 83, 2, 1}, {0, GameConfig.spawnLevel, 346, 119, 2, 1}, {12, GameConfig.spawnLevel, 177, 172, 2, 1}, {0, GameConfig.spawnLevel, 64, 223, 2, 1}, {14, GameConfig.spawnLevel, 73, 388, 2, 1}, {12, GameConfig.spawnLevel, 70, 500, 2, 1}, {0, GameConfig.spawnLevel, 97, 541, 2, 1}, {13, GameConfig.spawnLevel, 206, 442, 2, 1}, {13, GameConfig.spawnLevel, 299, 389, 2, 1}, {0, GameConfig.spawnLevel, 368, 425, 2, 1}, {13, GameConfig.spawnLevel, 403, 558, 2, 1}};

            for(int i = 0; i < spawns.length; ++i) {
               int type = spawns[i][0];
               int level = spawns[i][1];
               int x = spawns[i][2];
               int y = spawns[i][3];
               int mode = spawns[i][4];
               Game.instance.monsters.spawn(type, level, x, y, mode, null);
            }
         }
         break;
      }
      case 9: {
         int[][] spawns = new int[][]{{12, GameConfig.spawnLevel, 105, 89, 2, 1}, {12, GameConfig.spawnLevel, 152, 76, 2, 1}, {12, GameConfig.spawnLevel, 263, 124, 2, 1}, {3, GameConfig.spawnLevel, 359, 76, 2, 1}, {3, GameConfig.spawnLevel, 340, 211, 2, 1}, {3, GameConfig.spawnLevel, 270, 261, 2, 1}, {12, GameConfig.spawnLevel, 129, 322, 2, 1}, {3, GameConfig.spawnLevel, 243, 378, 2, 1}, {13, GameConfig.spawnLevel, 186, 434, 2, 1}, {16, GameConfig.spawnLevel, 123, 577, 2, 1}, {13, GameConfig.spawnLevel, 240, 543, 2, 1}, {16, GameConfig.spawnLevel, 396, 405, 2, 1}, {13, GameConfig.spawnLevel, 361, 547, 2, 1}};

         for(int i = 0; i < spawns.length; ++i) {
            int type = spawns[i][0];
            int level = spawns[i][1];
            int x = spawns[i][2];
            int y = spawns[i][3];
            int mode = spawns[i][4];
            Game.instance.monsters.spawn(type, level, x, y, mode, null);
         }
         break;
      }
      case 10: {
         int[][] spawns = new int[][]{{12, GameConfig.spawnLevel, 110, 137, 2, 1}, {12, GameConfig.spawnLevel, 44, 209, 2, 1}, {16, GameConfig.spawnLevel, 73, 411, 2, 1}, {16, GameConfig.spawnLevel, 161, 300, 2, 1}, {12, GameConfig.spawnLevel, 223, 420, 2, 1}, {16, GameConfig.spawnLevel, 101, 584, 2, 1}, {16, GameConfig.spawnLevel, 165, 579, 2, 1}, {16, GameConfig.spawnLevel, 292, 548, 2, 1}, {13, GameConfig.spawnLevel, 302, 283, 2, 1}, {12, GameConfig.spawnLevel, 332, 199, 2, 1}, {13, GameConfig.spawnLevel, 394, 103, 2, 1}, {12, GameConfig.spawnLevel, 196, 96, 2, 1}, {13, GameConfig.spawnLevel, 370, 420, 2, 1}};

         for(int i = 0; i < spawns.length; ++i) {
            int type = spawns[i][0];
            int level = spawns[i][1];
            int x = spawns[i][2];
            int y = spawns[i][3];
            int mode = spawns[i][4];
            Game.instance.monsters.spawn(type, level, x, y, mode, null);
         }
         break;
      }
      case 11: {
         // The first row fixes level 1 for type 15; the remaining rows follow
         // GameConfig.spawnLevel.
         int[][] spawns = new int[][]{{15, 1, 430, 355, 2, 1}, {16, GameConfig.spawnLevel, 164, 122, 2, 1}, {16, GameConfig.spawnLevel, 32, 212, 2, 1}, {13, GameConfig.spawnLevel, 42, 519, 2, 1}, {16, GameConfig.spawnLevel, 98, 332, 2, 1}, {14, GameConfig.spawnLevel, 115, 431, 2, 1}, {16, GameConfig.spawnLevel, 169, 303, 2, 1}, {16, GameConfig.spawnLevel, 343, 464, 2, 1}, {16, GameConfig.spawnLevel, 341, 408, 2, 1}, {13, GameConfig.spawnLevel, 411, 192, 2, 1}, {16, GameConfig.spawnLevel, 304, 111, 2, 1}, {13, GameConfig.spawnLevel, 255, 163, 2, 1}, {16, GameConfig.spawnLevel, 245, 467, 2, 1}};

         for(int i = 0; i < spawns.length; ++i) {
            int type = spawns[i][0];
            int level = spawns[i][1];
            int x = spawns[i][2];
            int y = spawns[i][3];
            int mode = spawns[i][4];
            Game.instance.monsters.spawn(type, level, x, y, mode, null);
         }
         break;
      }
      case 12: {
         int[][] spawns = new int[][]{{10, GameConfig.spawnLevel, 190, 31, 2, 1}, {10, GameConfig.spawnLevel, 70, 108, 2, 1}, {13, GameConfig.spawnLevel, 253, 149, 2, 1}, {10, GameConfig.spawnLevel, 260, 278, 2, 1}, {14, GameConfig.spawnLevel, 127, 317, 2, 1}, {10, GameConfig.spawnLevel, 92, 471, 2, 1}, {16, GameConfig.spawnLevel, 122, 532, 2, 1}, {16, GameConfig.spawnLevel, 311, 534, 2, 1}, {13, GameConfig.spawnLevel, 376, 537, 2, 1}, {16, GameConfig.spawnLevel, 404, 280, 2, 1}, {13, GameConfig.spawnLevel, 392, 55, 2, 1}, {16, GameConfig.spawnLevel, 436, 26, 2, 1}};

         for(int i = 0; i < spawns.length; ++i) {
            int type = spawns[i][0];
            int level = spawns[i][1];
            int x = spawns[i][2];
            int y = spawns[i][3];
            int mode = spawns[i][4];
            Game.instance.monsters.spawn(type, level, x, y, mode, null);
         }
         break;
      }
      case 13: {
         int[][] spawns = new int[][]{{15, GameConfig.spawnLevel, 37, 44, 2, 1}, {15, GameConfig.spawnLevel, 17, 156, 2, 1}, {13, GameConfig.spawnLevel, 34, 321, 2, 1}, {15, GameConfig.spawnLevel, 77, 449, 2, 1}, {14, GameConfig.spawnLevel, 240, 438, 2, 1}, {10, GameConfig.spawnLevel, 180, 217, 2, 1}, {10, GameConfig.spawnLevel, 250, 39, 2, 1}, {10, GameConfig.spawnLevel, 384, 48, 2, 1}, {13, GameConfig.spawnLevel, 544, 43, 2, 1}, {15, GameConfig.spawnLevel, 326, 246, 2, 1}, {13, GameConfig.spawnLevel, 388, 270, 2, 1}, {15, GameConfig.spawnLevel, 410, 409, 2, 1}, {13, GameConfig.spawnLevel, 548, 41, 2, 1}, {10, GameConfig.spawnLevel, 565, 305, 2, 1}};

         for(int i = 0; i < spawns.length; ++i) {
            int type = spawns[i][0];
            int level = spawns[i][1];
            int x = spawns[i][2];
            int y = spawns[i][3];
            int mode = spawns[i][4];
            Game.instance.monsters.spawn(type, level, x, y, mode, null);
         }
         break;
      }
      case 14: {
         // The first and ninth rows both start at 319, 207, with types 7 and 8. Only the first of
         // the two fixes its level at 1.
         int[][] spawns = new int[][]{{7, 1, 319, 207, 2, 1}, {10, GameConfig.spawnLevel, 31, 102, 2, 1}, {10, GameConfig.spawnLevel, 211, 37, 2, 1}, {13, GameConfig.spawnLevel, 474, 34, 2, 1}, {10, GameConfig.spawnLevel, 33, 228, 2, 1}, {10, GameConfig.spawnLevel, 117, 275, 2, 1}, {10, GameConfig.spawnLevel, 120, 443, 2, 1}, {10, GameConfig.spawnLevel, 250, 458, 2, 1}, {8, GameConfig.spawnLevel, 319, 207, 2, 1}, {13, GameConfig.spawnLevel, 324, 110, 2, 1}, {10, GameConfig.spawnLevel, 522, 213, 2, 1}, {13, GameConfig.spawnLevel, 602, 194, 2, 1}, {10, GameConfig.spawnLevel, 601, 315, 2, 1}, {13, GameConfig.spawnLevel, 455, 436, 2, 1}};

         for(int i = 0; i < spawns.length; ++i) {
            int type = spawns[i][0];
            int level = spawns[i][1];
            int x = spawns[i][2];
            int y = spawns[i][3];
            int mode = spawns[i][4];
            Game.instance.monsters.spawn(type, level, x, y, mode, null);
         }
         break;
      }
      case 15: {
         int[][] spawns = new int[][]{{3, GameConfig.spawnLevel, 66, 87, 2, 1}, {3, GameConfig.spawnLevel, 223, 178, 2, 1}, {3, GameConfig.spawnLevel, 506, 170, 2, 1}, {3, GameConfig.spawnLevel, 534, 204, 2, 1}};

         for(int i = 0; i < spawns.length; ++i) {
            int type = spawns[i][0];
            int level = spawns[i][1];
            int x = spawns[i][2];
            int y = spawns[i][3];
            int mode = spawns[i][4];
            Game.instance.monsters.spawn(type, level, x, y, mode, null);
         }
         break;
      }
      case 16: {
         int[][] spawns = new int[][]{{11, GameConfig.spawnLevel, 72, 110, 2, 1}, {11, GameConfig.spawnLevel, 63, 351, 2, 1}, {13, GameConfig.spawnLevel, 273, 221, 2, 1}, {11, GameConfig.spawnLevel, 301, 300, 2, 1}, {11, GameConfig.spawnLevel, 261, 433, 2, 1}, {9, GameConfig.spawnLevel, 461, 433, 2, 1}, {9, GameConfig.spawnLevel, 534, 347, 2, 1}, {11, GameConfig.spawnLevel, 459, 206, 2, 1}, {13, GameConfig.spawnLevel, 529, 140, 2, 1}, {9, GameConfig.spawnLevel, 389, 91, 2, 1}};

         for(int i = 0; i < spawns.length; ++i) {
            int type = spawns[i][0];
            int level = spawns[i][1];
            int x = spawns[i][2];
            int y = spawns[i][3];
            int mode = spawns[i][4];
            Game.instance.monsters.spawn(type, level, x, y, mode, null);
         }
         break;
      }
      case 17: {
         int[][] spawns = new int[][]{{11, GameConfig.spawnLevel, 70, 100, 2, 1}, {11, GameConfig.spawnLevel, 180, 60, 2, 1}, {13, GameConfig.spawnLevel, 250, 60, 2, 1}, {14, GameConfig.spawnLevel, 570, 140, 2, 1}, {14, GameConfig.spawnLevel, 490, 170, 2, 1}, {9, GameConfig.spawnLevel, 320, 230, 2, 1}, {9, GameConfig.spawnLevel, 410, 320, 2, 1}, {9, GameConfig.spawnLevel, 300, 410, 2, 1}, {9, GameConfig.spawnLevel, 150, 380, 2, 1}, {9, GameConfig.spawnLevel, 350, 70, 2, 1}, {9, GameConfig.spawnLevel, 140, 260, 2, 1}, {9, GameConfig.spawnLevel, 570, 380, 2, 1}, {9, GameConfig.spawnLevel, 530, 420, 2, 1}};

         for(int i = 0; i < spawns.length; ++i) {
            int type = spawns[i][0];
            int level = spawns[i][1];
            int x = spawns[i][2];
            int y = spawns[i][3];
            int mode = spawns[i][4];
            Game.instance.monsters.spawn(type, level, x, y, mode, null);
         }
         break;
      }
      case 18: {
         int[][] spawns = new int[][]{{9, GameConfig.spawnLevel, 70, 70, 2, 1}, {11, GameConfig.spawnLevel, 230, 130, 2, 1}, {13, GameConfig.spawnLevel, 400, 60, 2, 1}, {14, GameConfig.spawnLevel, 100, 240, 2, 1}, {14, GameConfig.spawnLevel, 60, 330, 2, 1}, {11, GameConfig.spawnLevel, 40, 500, 2, 1}, {11, GameConfig.spawnLevel, 150, 500, 2, 1}, {8, GameConfig.spawnLevel, 230, 300, 2, 1}, {11, GameConfig.spawnLevel, 200, 450, 2, 1}, {11, GameConfig.spawnLevel, 350, 530, 2, 1}, {11, GameConfig.spawnLevel, 370, 370, 2, 1}, {11, GameConfig.spawnLevel, 420, 320, 2, 1}, {11, GameConfig.spawnLevel, 380, 270, 2, 1}};

         for(int i = 0; i < spawns.length; ++i) {
            int type = spawns[i][0];
            int level = spawns[i][1];
            int x = spawns[i][2];
            int y = spawns[i][3];
            int mode = spawns[i][4];
            Game.instance.monsters.spawn(type, level, x, y, mode, null);
         }
         break;
      }
      case 19: {
         int[][] spawns = new int[][]{{4, GameConfig.spawnLevel, 60, 90, 2, 1}, {4, GameConfig.spawnLevel, 50, 260, 2, 1}, {13, GameConfig.spawnLevel, 130, 60, 2, 1}, {14, GameConfig.spawnLevel, 160, 220, 2, 1}, {14, GameConfig.spawnLevel, 190, 390, 2, 1}, {4, GameConfig.spawnLevel, 240, 390, 2, 1}, {4, GameConfig.spawnLevel, 240, 280, 2, 1}, {4, GameConfig.spawnLevel, 430, 300, 2, 1}, {0, GameConfig.spawnLevel, 280, 140, 2, 1}, {0, GameConfig.spawnLevel, 450, 180, 2, 1}, {4, GameConfig.spawnLevel, 560, 250, 2, 1}, {0, GameConfig.spawnLevel, 570, 440, 2, 1}, {0, GameConfig.spawnLevel, 600, 360, 2, 1}};

         for(int i = 0; i < spawns.length; ++i) {
            int type = spawns[i][0];
            int level = spawns[i][1];
            int x = spawns[i][2];
            int y = spawns[i][3];
            int mode = spawns[i][4];
            Game.instance.monsters.spawn(type, level, x, y, mode, null);
         }
         break;
      }
      case 20: {
         // The first row, type 5, is fixed at level 1 and shares the position 130, 80 with the
         // type-4 row after it.
         int[][] spawns = new int[][]{{5, 1, 130, 80, 2, 1}, {4, GameConfig.spawnLevel, 130, 80, 2, 1}, {4, GameConfig.spawnLevel, 110, 190, 2, 1}, {13, GameConfig.spawnLevel, 190, 130, 2, 1}, {14, GameConfig.spawnLevel, 100, 320, 2, 1}, {14, GameConfig.spawnLevel, 70, 380, 2, 1}, {4, GameConfig.spawnLevel, 110, 420, 2, 1}, {4, GameConfig.spawnLevel, 310, 310, 2, 1}, {4, GameConfig.spawnLevel, 410, 440, 2, 1}, {3, GameConfig.spawnLevel, 540, 300, 2, 1}, {3, GameConfig.spawnLevel, 480, 260, 2, 1}, {3, GameConfig.spawnLevel, 410, 160, 2, 1}, {3, GameConfig.spawnLevel, 490, 100, 2, 1}, {3, GameConfig.spawnLevel, 580, 110, 2, 1}};

         for(int i = 0; i < spawns.length; ++i) {
            int type = spawns[i][0];
            int level = spawns[i][1];
            int x = spawns[i][2];
            int y = spawns[i][3];
            int mode = spawns[i][4];
            Game.instance.monsters.spawn(type, level, x, y, mode, null);
         }
         break;
      }
      case 21: {
         int[][] spawns = new int[][]{{4, GameConfig.spawnLevel, 60, 90, 2, 1}, {4, GameConfig.spawnLevel, 170, 130, 2, 1}, {13, GameConfig.spawnLevel, 70, 240, 2, 1}, {14, GameConfig.spawnLevel, 100, 340, 2, 1}, {14, GameConfig.spawnLevel, 240, 310, 2, 1}, {4, GameConfig.spawnLevel, 400, 410, 2, 1}, {4, GameConfig.spawnLevel, 520, 360, 2, 1}, {5, GameConfig.spawnLevel, 400, 250, 2, 1}, {4, GameConfig.spawnLevel, 560, 230, 2, 1}, {4, GameConfig.spawnLevel, 490, 100, 2, 1}, {4, GameConfig.spawnLevel, 460, 60, 2, 1}};

         for(int i = 0; i < spawns.length; ++i) {
            int type = spawns[i][0];
            int level = spawns[i][1];
            int x = spawns[i][2];
            int y = spawns[i][3];
            int mode = spawns[i][4];
            Game.instance.monsters.spawn(type, level, x, y, mode, null);
         }
         break;
      }
      case 22: {
         int[][] spawns = new int[][]{{1, GameConfig.spawnLevel, 80, 120, 2, 1}, {1, GameConfig.spawnLevel, 50, 200, 2, 1}, {13, GameConfig.spawnLevel, 250, 180, 2, 1}, {14, GameConfig.spawnLevel, 100, 370, 2, 1}, {1, GameConfig.spawnLevel, 160, 400, 2, 1}, {1, GameConfig.spawnLevel, 260, 400, 2, 1}, {1, GameConfig.spawnLevel, 350, 270, 2, 1}, {2, GameConfig.spawnLevel, 400, 240, 2, 1}, {2, GameConfig.spawnLevel, 510, 330, 2, 1}, {2, GameConfig.spawnLevel, 560, 380, 2, 1}, {2, GameConfig.spawnLevel, 320, 80, 2, 1}, {2, GameConfig.spawnLevel, 500, 110, 2, 1}};

         for(int i = 0; i < spawns.length; ++i) {
            int type = spawns[i][0];
            int level = spawns[i][1];
            int x = spawns[i][2];
            int y = spawns[i][3];
            int mode = spawns[i][4];
            Game.instance.monsters.spawn(type, level, x, y, mode, null);
         }
         break;
      }
      case 23: {
         int[][] spawns = new int[][]{{2, GameConfig.spawnLevel, 100, 90, 2, 1}, {2, GameConfig.spawnLevel, 120, 160, 2, 1}, {13, GameConfig.spawnLevel, 100, 360, 2, 1}, {14, GameConfig.spawnLevel, 130, 390, 2, 1}, {6, GameConfig.spawnLevel, 280, 400, 2, 1}, {2, GameConfig.spawnLevel, 450, 360, 2, 1}, {2, GameConfig.spawnLevel, 580, 380, 2, 1}, {2, GameConfig.spawnLevel, 470, 260, 2, 1}, {2, GameConfig.spawnLevel, 280, 120, 2, 1}, {2, GameConfig.spawnLevel, 420, 90, 2, 1}, {2, GameConfig.spawnLevel, 560, 100, 2, 1}};

         for(int i = 0; i < spawns.length; ++i) {
            int type = spawns[i][0];
            int level = spawns[i][1];
            int x = spawns[i][2];
            int y = spawns[i][3];
            int mode = spawns[i][4];
            Game.instance.monsters.spawn(type, level, x, y, mode, null);
         }
         break;
      }
      case 24: {
         int[][] spawns = new int[][]{{0, GameConfig.spawnLevel, 140, 70, 2, 1}, {0, GameConfig.spawnLevel, 100, 140, 2, 1}, {0, GameConfig.spawnLevel, 100, 280, 2, 1}, {0, GameConfig.spawnLevel, 100, 410, 2, 1}, {0, GameConfig.spawnLevel, 230, 360, 2, 1}, {0, GameConfig.spawnLevel, 470, 370, 2, 1}, {2, GameConfig.spawnLevel, 570, 370, 2, 1}, {2, GameConfig.spawnLevel, 430, 290, 2, 1}, {2, GameConfig.spawnLevel, 510, 240, 2, 1}, {2, GameConfig.spawnLevel, 350, 110, 2, 1}, {13, GameConfig.spawnLevel, 530, 90, 2, 1}, {13, GameConfig.spawnLevel, 570, 80, 2, 1}};

         for(int i = 0; i < spawns.length; ++i) {
            int type = spawns[i][0];
            int level = spawns[i][1];
            int x = spawns[i][2];
            int y = spawns[i][3];
            int mode = spawns[i][4];
            Game.instance.monsters.spawn(type, level, x, y, mode, null);
         }
         break;
      }
      case 25: {
         int[][] spawns = new int[][]{{12, GameConfig.spawnLevel, 160, 100, 2, 1}, {12, GameConfig.spawnLevel, 80, 170, 2, 1}, {0, GameConfig.spawnLevel, 80, 360, 2, 1}, {0, GameConfig.spawnLevel, 110, 530, 2, 1}, {0, GameConfig.spawnLevel, 160, 540, 2, 1}, {12, GameConfig.spawnLevel, 350, 550, 2, 1}, {12, GameConfig.spawnLevel, 370, 510, 2, 1}, {12, GameConfig.spawnLevel, 280, 420, 2, 1}, {12, GameConfig.spawnLevel, 400, 330, 2, 1}, {12, GameConfig.spawnLevel, 400, 270, 2, 1}, {12, GameConfig.spawnLevel, 290, 230, 2, 1}, {12, GameConfig.spawnLevel, 380, 130, 2, 1}, {12, GameConfig.spawnLevel, 330, 80, 2, 1}};

         for(int i = 0; i < spawns.length; ++i) {
            int type = spawns[i][0];
            int level = spawns[i][1];
            int x = spawns[i][2];
            int y = spawns[i][3];
            int mode = spawns[i][4];
            Game.instance.monsters.spawn(type, level, x, y, mode, null);
         }
         break;
      }
      case 26: {
         int[][] spawns = new int[][]{{3, GameConfig.spawnLevel, 60, 140, 2, 1}, {12, GameConfig.spawnLevel, 80, 250, 2, 1}, {3, GameConfig.spawnLevel, 160, 320, 2, 1}, {14, GameConfig.spawnLevel, 240, 120, 2, 1}, {12, GameConfig.spawnLevel, 270, 220, 2, 1}, {3, GameConfig.spawnLevel, 400, 150, 2, 1}, {12, GameConfig.spawnLevel, 380, 290, 2, 1}, {12, GameConfig.spawnLevel, 410, 280, 2, 1}, {3, GameConfig.spawnLevel, 50, 540, 2, 1}, {12, GameConfig.spawnLevel, 110, 590, 2, 1}, {3, GameConfig.spawnLevel, 240, 570, 2, 1}, {12, GameConfig.spawnLevel, 340, 520, 2, 1}, {3, GameConfig.spawnLevel, 420, 590, 2, 1}};

         for(int i = 0; i < spawns.length; ++i) {
            int type = spawns[i][0];
            int level = spawns[i][1];
            int x = spawns[i][2];
            int y = spawns[i][3];
            int mode = spawns[i][4];
            Game.instance.monsters.spawn(type, level, x, y, mode, null);
         }
         break;
      }
      case 27: {
         int[][] spawns = new int[][]{{0, GameConfig.spawnLevel, 70, 90, 2, 1}, {3, GameConfig.spawnLevel, 90, 220, 2, 1}, {0, GameConfig.spawnLevel, 250, 80, 2, 1}, {14, GameConfig.spawnLevel, 290, 70, 2, 1}, {0, GameConfig.spawnLevel, 250, 220, 2, 1}, {3, GameConfig.spawnLevel, 440, 210, 2, 1}, {0, GameConfig.spawnLevel, 430, 340, 2, 1}, {3, GameConfig.spawnLevel, 400, 370, 2, 1}, {3, GameConfig.spawnLevel, 220, 450, 2, 1}, {0, GameConfig.spawnLevel, 240, 510, 2, 1}, {3, GameConfig.spawnLevel, 60, 430, 2, 1}, {3, GameConfig.spawnLevel, 80, 580, 2, 1}};

         for(int i = 0; i < spawns.length; ++i) {
            int type = spawns[i][0];
            int level = spawns[i][1];
            int x = spawns[i][2];
            int y = spawns[i][3];
            int mode = spawns[i][4];
            Game.instance.monsters.spawn(type, level, x, y, mode, null);
         }
         break;
      }
      default:
         break;
      }

   }
}
