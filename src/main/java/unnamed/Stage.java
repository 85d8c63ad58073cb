/*
 * Holds one level's scenery, chosen by GameState.step: a strip of tile images, a ground fill
 * colour, HUD images and placed PlayerActor objects whose sprites all share one Level.
 * ensureLoaded loads whichever part is null, and loadObjects reads the object records from a
 * resource stream. layoutObjects resets scrolling and places the objects, and paintBackground
 * draws the scrolled tile strip before paintGround fills below it. unload drops all references so
 * that ensureLoaded rebuilds everything, for example after the step changes.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Stage {

    /**
     * paintBackground uses scrollY as the horizontal distance through the tile strip and
     * scrollOffsetY to shift the strip and ground upward.
     */
    int scrollX, scrollY, scrollOffsetY, tileOffset, groundColor;
    Rect viewport;
    LoadedImage[] tiles;
    LoadedImage background;
    Image hudImage, gaugeImage;
    public PlayerActor[] objects;
    int objectCount;
    GameState game;
    Level tileSet;
    public SpritePart[] hudFont;

    public Stage(GameState game) {
        this.game = game;
        viewport = new Rect();
    }

    /**
     * Needs tiles loaded. With 240×120 tiles, the viewport becomes 720 wide and 400 high.
     */
    void layoutObjects() {
        scrollY = 0;
        scrollOffsetY = 0;
        scrollX = 0;
        viewport.x = 0;
        viewport.y = 0;
        viewport.width = tiles[0].getWidth() * 3;
        viewport.height = 280 + tiles[0].getHeight();

        for (int i = 0; i < objectCount; i++) {
            int px = objects[i].position.x;
            int py = objects[i].position.y;
            // -1 means: take the size and origin of the viewport
            if (objects[i].position.width == -1) {
                objects[i].position.width = viewport.width;
                px = viewport.x;
            }
            if (objects[i].position.height == -1) {
                objects[i].position.height = viewport.height;
                py = viewport.y;
            }

            // Objects without -1 keep the coordinates read from their record.
            objects[i].setPosition(px, py);
            objects[i].resetFrame();
        }
    }

    public void unload() {
        background = null;
        hudImage = null;
        gaugeImage = null;
        if (tiles != null) {
            for (int i = 0; i < tiles.length; i++) {
                if (tiles[i] != null) {
                }
                tiles[i] = null;
            }
            tiles = null;
        }
        if (objects != null) {
            for (int i = 0; i < objectCount; i++) {
                if (objects[i] != null) {
                    if (objects[i].sprites != null) {
                        objects[i].sprites = null;
                    }
                    objects[i] = null;
                }
            }
        }
        objects = null;
        if (tileSet != null) {
            tileSet.unload();
            tileSet = null;
        }
    }

    /**
     * Loads consecutive resource ids baseId, baseId+1, and so on into the tiles array, which
     * loadTileSet must allocate first.
     */
    public void loadTiles(int baseId) {
        for (int i = 0; i < tiles.length; i++) {
            tiles[i] = new LoadedImage();
            tiles[i].loadImage(baseId + i, null);
        }
    }

    public void loadTileSet() {
        setGroundColor();

        // The tile count for each step comes from Config.tileCounts. For a step outside 0–3 the
        // array is allocated but no images are loaded.
        tiles = new LoadedImage[Config.tileCounts[GameState.step]];

        switch (GameState.step) {
            case 0:
                loadTiles(19456);
                break;
            case 1:
                loadTiles(20480);
                break;
            case 2:
                loadTiles(21504);
                break;
            case 3:
                loadTiles(22528);
                break;
        }

    }

    /**
     * Each part is loaded only while it is null, so repeated calls are cheap. After unload, the
     * next call rebuilds everything.
     */
    public void ensureLoaded() {
        if (tiles == null) {
            loadTileSet();
        }
        if (hudImage == null) {
            hudImage = ResourceLoader.getImage(16384);
        }
        if (gaugeImage == null) {
            gaugeImage = ResourceLoader.getImage(16385);
        }
        if (tileSet == null) {
            tileSet = new Level();
            tileSet.loadImage(14337);

            tileSet.loadData(14336);
            // Objects are loaded only when absent, but their sprites are re-pointed at each newly
            // created tileSet.
            if (objects == null) {
                loadObjects(23552 + GameState.step);
            }
            for (int i = 0; i < objectCount; i++) {
                objects[i].sprites = tileSet;
            }
        }
        if (hudFont == null) {
            hudFont = ResourceLoader.loadFrames(17408);
        }
    }

    /**
     * Record layout: an int count, then for each object four shorts (x, y, width, height), three
     * bytes, three booleans and two more bytes.
     */
    public void loadObjects(int resourceId) {

        DataInputStream stream = ResourceLoader.openStream(resourceId);

        objectCount = game.reader.readIntFrom(stream);
        objects = new PlayerActor[objectCount];

        for (int i = 0; i < objectCount; i++) {
            objects[i] = new PlayerActor();

            objects[i].position.x = game.reader.readShortFrom(stream);
            objects[i].position.y = game.reader.readShortFrom(stream);
            objects[i].position.width = game.reader.readShortFrom(stream);
            objects[i].position.height = game.reader.readShortFrom(stream);

            objects[i].state = game.reader.readByteFrom(stream);
            objects[i].itemSubtype = game.reader.readByteFrom(stream);
            objects[i].itemType = game.reader.readByteFrom(stream);

            objects[i].consumed = game.reader.readBooleanFrom(stream);
            objects[i].flipped = game.reader.readBooleanFrom(stream);
            objects[i].active = game.reader.readBooleanFrom(stream);

            // These two bytes are read and discarded so the next object record starts at the right
            // place.
            game.reader.readByteFrom(stream);
            game.reader.readByteFrom(stream);
        }

    }

    /**
     * Fills from the bottom of the tile strip to the bottom of the viewport. With a tile height of
     * 120, a viewport height of 400 and no offset, the rectangle starts at y 120 and is 280 high.
     */
    public void paintGround(Graphics g) {
        g.setColor(groundColor);
        g.fillRect(0, tiles[0].getHeight() - scrollOffsetY, GameState.screenWidth, viewport.height - tiles[0].getHeight());
    }

    public void setGroundColor() {
        switch (GameState.step) {
            case 0:
                groundColor = 0x9B7E02;
                break;
            case 1:
                groundColor = 0x9E8A69;
                break;
            case 2:
                groundColor = 0xAC4931;
                break;
            case 3:
                groundColor = 0x1F313A;
                break;
        }
    }

    void paintBackground(Graphics g, boolean clearBackground) {
        int bgHeight = tiles[(tiles.length - 1)].getHeight();

        // With a tile width of 240 and scrollY 500, drawing starts at x -20 with tile index 2.
        // Later tiles are drawn at 220 and 460 with indices 3 and 4.
        int frameOffset = -(scrollY % tiles[0].getWidth());
        int wrap = tiles[0].getWidth();
        int frame = (scrollY / wrap);

        // draw the horizontally scrolling strip of tiles
        for (int sx = frameOffset; sx < GameState.screenWidth; sx += wrap) {
            int index;
            // With fewer than three tiles, tile 0 repeats across the screen.
            if (tiles.length < 3) {
                index = 0;
            } else {
                index = frame;
            }
            // Only tiles whose right edge lies past x = 0 are drawn.
            if ((sx + wrap) > 0) {
                GameState.viewport.drawClipped(g, tiles[index], sx, -scrollOffsetY, 0, 0, GameState.screenWidth, tiles[index].getHeight(), 0, 0);
            }
            frame++;
        }

        paintGround(g);
    }

    void setScroll(int y, int slope) {
        scrollY = y;
        scrollOffsetY = slope;
    }

}
