/*
 * A tile map that keeps a tile number for each cell and draws the part of the map in view. setCell
 * stores the number and, the first time each tile is used, builds its image into the shared
 * BGLoadingTask.allFrames by cutting it from BGLoadingTask.sourceImage over a light blue fill.
 * paint then draws those cached images. BGLoadingTask.sourceImage must be set before a layer is
 * constructed.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BGLayer {
	private int x;
	private int y;
	
    private int cellHeight;
    private int cellWidth;
    private int rows;
    private int columns;

    private int cellMatrix [][];
    private boolean visible;
    private boolean updated;

    public BGLayer(int columns, int rows, int tileWidth, int tileHeight) {
    	// Rejects tile sizes that do not evenly divide the source sheet, e.g. 12-pixel tiles on a
    	// 100-pixel-wide sheet.
    	if (BGLoadingTask.sourceImage.getWidth()%tileWidth!=0 ||
    		BGLoadingTask.sourceImage.getHeight()%tileHeight!=0) throw new IllegalArgumentException();
		this.columns = columns;
		this.rows = rows;
		cellMatrix = new int[rows][columns];
		cellWidth = tileWidth;
		cellHeight = tileHeight;
		visible = true;
    }
    
    public void setCell(int col, int row, int tileIndex) {
        if (col < 0 || col >= columns || row < 0 || row >= rows) throw new IndexOutOfBoundsException();
		// An index equal to numberOfTiles passes and maps to frame numberOfTiles-1.
		if (tileIndex > BGLoadingTask.numberOfTiles) throw new IndexOutOfBoundsException();
		
		// tile index 0 means an empty cell; frames are stored zero-based
		cellMatrix[row][col] = tileIndex;
		tileIndex--;
		// A frame is built only once per tile, so every layer using that index shares the same
		// image.
		if (tileIndex>=0 && BGLoadingTask.allFrames[tileIndex]==null) {
	        try {
	        	BGLoadingTask.allFrames[tileIndex] = Image.createImage(cellWidth, cellHeight);
	        	Graphics g = BGLoadingTask.allFrames[tileIndex].getGraphics();
	        	
	        	g.setColor(0xBEDDF3);
	        	g.fillRect(0, 0, cellWidth, cellHeight);
	        	// Frame k is cut from the source sheet at column k%imageColumns, row
	        	// k/imageColumns; e.g. with 10 columns of 12x12 tiles, frame 23 is drawn offset by
	        	// (-36, -24) so that cell lands at the origin.
	        	g.drawImage(BGLoadingTask.sourceImage, -(tileIndex%BGLoadingTask.imageColumns)*cellWidth, -(tileIndex/BGLoadingTask.imageColumns)*cellHeight, 0);
	        } catch (Exception e) {
	        }
			
		}
        updated = true;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
 
    public final int getColumns() {
        return columns;
    }
    
    public final int getRows() {
        return rows;
    }

    public void setPosition(int x, int y) {
    	this.x = x;
        this.y = y;
    }

    public void paint(Graphics g, int translatedX, int translatedY) {
    	if (g==null) throw new NullPointerException();
        if (visible) {
    	    // The first visible column is the view offset from the layer origin, in cells, clamped
    	    // at 0; e.g. translatedX 50 with x 10 and 12-pixel cells gives column 3.
    	    int startcol = (translatedX - x)/cellWidth;
    	    if (startcol<0) startcol = 0;
    	    int startrow = (translatedY - y)/cellHeight;
    	    if (startrow<0) startrow = 0;
    	    // At most a 16-column by 21-row window is drawn, then cut to the map size.
    	    int endcol = startcol + 16;
    	    int endrow = startrow + 21;
    	    
    	    if (endcol>columns) endcol = columns;
    	    if (endrow>rows) endrow = rows;
    	    
    		for (int i=startcol;i<endcol;i++) {
        		for (int j=startrow;j<endrow;j++) {
    				int frameNo = cellMatrix[j][i];
    				// Cells holding 0 are skipped; a cell holding n draws frame n-1.
    				if (frameNo > 0) {
    					frameNo--;
    					g.drawImage(BGLoadingTask.allFrames[frameNo], x + i*cellWidth, y + j*cellHeight, 0);
    				}
    			}
    		}
        }
    }
}
