package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

public class BackGround extends TiledLayer 
{
//	constants
	static int TILE_WIDTH = 40;
	static int TILE_HEIGHT = 105;
	static int COLUMNS;
	// the number of identical repeating background cells
	static int CYCLE = 10;
	// the top y value for the background
	static int TOP_Y;
	// the space between 2 background moves
	static int GAMESPEED = 10;
// creation
    static int setColumns(int aScreenWidth)
    {
        COLUMNS= 400;
        return COLUMNS;
    }
	// counters
	int intSequenceIndex = 0;
	int intAnimatedTileIndex;
	public BackGround() throws Exception
	{
		// Width is COLUMNS+2 tiles, one row tall; only the first COLUMNS cells get a tile, so the
		// last two stay empty.
		super(setColumns(BomberGameCanvas.DISP_WIDTH)+2,1, Image.createImage("/pics/BackGround.png"),TILE_WIDTH,TILE_HEIGHT);
		TOP_Y=BomberLayerManager.DISP_HEIGHT-TILE_HEIGHT;
		setPosition(0,TOP_Y);
		for(int i=0;i<COLUMNS;i++)
		{
			// Tile indexes are 1-based because 0 means an empty cell, so i%CYCLE+1 runs 1..10 and
			// repeats.
			setCell(i,0,i%CYCLE+1);
		}
		System.out.print("background created");
	}

	void reset()
	{
		setPosition(0,TOP_Y);
	}

	void advance(int aGameTicks)
	{
	}
}
