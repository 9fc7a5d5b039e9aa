import java.io.DataInputStream;
import java.io.IOException;
import java.util.TimerTask;

import javax.microedition.lcdui.Image;

/**
 * Loads the background layers of RajuFightClub_SmallCanvas.currentLevel on a timer thread. The
 * first run reads the level's tile sheet into the statics that BGLayer draws from; every run then
 * builds one layer from the level's map data and, once it is complete, puts it into the next
 * slot and counts it in layersLoaded.
 */
public class BGLoadingTask extends TimerTask {
    // Shared by every BGLayer: the tile sheet of 12x12 tiles, the tiles per sheet row, the tile
    // count, and one frame image per tile, made by BGLayer.setCell on first use.
    static Image sourceImage;
    static int imageColumns;
    static int numberOfTiles;
    static Image[] allFrames;

    int layersLoaded;
    private BGLayer[] layers;
    private DataInputStream map;

    public BGLoadingTask(BGLayer[] layers) {
        this.layers = layers;
    }

    public void run() {
        // The last layer cancels the task; a run after that, with the array full, does nothing.
        if (layersLoaded >= layers.length) {
            cancel();
            return;
        }
        try {
            // The sheet, tile count and frame cache are loaded on a task's first run. A new task
            // for another level therefore replaces allFrames instead of reusing the last level's
            // frames.
            if (map == null) {
                int level = RajuFightClub_SmallCanvas.currentLevel;
                sourceImage = Image.createImage("/tiles" + level + ".png");
                imageColumns = sourceImage.getWidth() / RajuFightClub_SmallCanvas.FRAME_SIZE;
                // Integer division drops partial tiles at the right and bottom edges. A sheet 10
                // tiles wide and 3 high gives 30 tiles.
                numberOfTiles = imageColumns * (sourceImage.getHeight() / RajuFightClub_SmallCanvas.FRAME_SIZE);
                allFrames = new Image[numberOfTiles];
                map = new DataInputStream(getClass().getResourceAsStream("/map" + level + ".dat"));
            }
            // A layer is its column and row counts, its position, then one byte a cell, row by
            // row: 0 is empty and 1..numberOfTiles a tile.
            int columns = map.readShort();
            int rows = map.readShort();
            BGLayer layer = new BGLayer(columns, rows, RajuFightClub_SmallCanvas.FRAME_SIZE, RajuFightClub_SmallCanvas.FRAME_SIZE);
            layer.setPosition(map.readShort(), map.readShort());
            for (int row = 0; row < rows; row++) {
                for (int col = 0; col < columns; col++) {
                    layer.setCell(col, row, map.readUnsignedByte());
                }
            }
            // A slot is filled only after every cell of its layer has been read. A read failure
            // part way through leaves that slot null.
            layers[layersLoaded] = layer;
            layersLoaded++;
            // The stream stays open between runs because each run reads the next layer from where
            // the last one stopped.
            if (layersLoaded == layers.length) {
                map.close();
                cancel();
            }
        } catch (IOException e) {
            // A failed read stops the task; layers already stored stay in place.
            e.printStackTrace();
            cancel();
        }
    }
}
