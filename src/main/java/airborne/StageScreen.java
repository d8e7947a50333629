package airborne;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;

public class StageScreen extends BaseScreen
{
	public PopupMenu menu;
	public String[] messageLines;
	boolean cheatArmed;
	int cheatProgress;
	int lastKey;
	int[] cheatSequence;//key codes that arm the cheat keys
	public final short panelWidth = 95;
	public final short panelHeight = 95;
	public final int moveRange = 6;
	public final short maxHealth = 20;
	public final short maxEnergy = 10;
	public final byte STATE_SELECT = 4;
	public final byte STATE_SLIDE_IN = 7;
	public final byte STATE_MENU=1;
	public final byte STATE_ATTACK=14;
	public final byte STATE_MESSAGE = 8;
	public final byte STATE_TEXT_HOLD = 13;
	public final byte STATE_MOVE = 3;
	public final byte STATE_UNIT_ACTION = 2;
	public final byte STATE_ENEMY_TURN = 9;
	public final byte STATE_HEAL = 5;
	public final byte STATE_DAMAGE = 6;
	public final byte STATE_CONFIRM = 11;
	public final byte STATE_GAME_MENU = 10;
	public final byte STATE_SCROLL_TEXT = 12;	
	public final byte STATE_TUTORIAL = 16;
	public final byte STATE_STEP_PATH=15;
	public int selectedUnit;
	public int activeUnit;
	public String popupText;
	public int pathIndex;
	public int stageIndex = 0;
	public Vector attackTiles;
	public Slot[][] tiles;
	public Stage[] units;//player and enemy units
	public final short gridWidth = 12;
	public final short gridHeight = 12;
	public final short startColumn = 7;
	public final short startRow = 7;
	public char[] messageChars;
	public short charsPerPage;
	
	public static final byte TEAM_PLAYER = 1;
	public static final byte TEAM_ENEMY = 2;
	public static final byte TEAM_ALLY = 3;
	public static final byte UNIT_DONE = 4;
	public static final byte NO_TEAM = 0;
	public static final short TILE_SIZE = 20;//width and height of layout tiles
	public static final byte NO_FLAG = 0;
	public short dialogOffset;
	public short pageEnd;
	public byte currentTurn;
	public byte scrollDirection;
	public Vector highlightTiles;
	public Vector pathTiles;
	public short textEndIndex;
	public short textStart;
	public short viewLeft;
	public short viewRight;
	public short viewTop;
	public short viewBottom;
	public short menuIndex;
	public short linkIndex;
	public boolean resumed;
	public byte[][] stageLinks;
	public short phase;
	Sprite spriteSheet;
	Sprite dialogImage;
	Sprite cursorImage;
	Sprite tileImage;
	Sprite highlightImage;
	Sprite unitImage;
	public short cursorColumn;//cursor column and row
	public short cursorRow;
	public short mapWidth;
	public short mapHeight;

	public short stageColumns;
	public short stageRows;
	public short mapX;
	public short mapY;
	public short popupX;
	public short popupY;
	public short[] pendingMove;
	String mapPath;
	String npcPath;
	String movePath;
	String annexPath;
	String selectPath;
	String rimPath;

	public StageScreen()
	{
		mapPath = "/map.png";
		npcPath = "/npc.png";
		movePath = "/move.png";
		annexPath = "/Annex.png";
		selectPath = "/select.png";
		rimPath = "/rim.png";
		lastKey = -1;
		cheatSequence = new int[]{'3','7','3','3'};
		cheatProgress = 0;
		items = new Vector();
		highlightTiles = new Vector();
		pathTiles = new Vector();
		attackTiles = new Vector();
		// Added in the order of the indexes 0 to 5 that init fetches.
		items.addElement(mapPath);
		items.addElement(npcPath);
		items.addElement(movePath);
		items.addElement(annexPath);
		items.addElement(selectPath);
		items.addElement(rimPath);
		pendingMove = new short[4];
	}
	/**
	 * Attack tiles get target 0, so they are drawn highlighted but never spread. Empty tiles and
	 * tiles holding the other side are kept; teammates are skipped. reachX holds x offsets and
	 * reachY y offsets.
	 */
	public void markAttackTiles(Slot pos)
	{
		//mark tiles within attack reach that aren't held by a teammate
		for(int i = 0;i<units[selectedUnit].reachX.length;i++)
		{
			int test = pos.col + units[selectedUnit].reachX[i];
			if(test < tiles[0].length && test > -1)
			{
				int otherTest = pos.row + units[selectedUnit].reachY[i];
				if(otherTest < tiles.length && otherTest > -1)
				{
					if(tiles[otherTest][test].owner != -1)//check for unit occupying space
					{
						if(units[tiles[otherTest][test].owner].team != units[selectedUnit].team)
						{
							tiles[otherTest][test].target = 0;
							attackTiles.addElement(tiles[otherTest][test]);
						}
					}
					else
					{
						tiles[otherTest][test].target = 0;
						attackTiles.addElement(tiles[otherTest][test]);
					}
				}
			}
		}
	}
	/**
	 * Acts only when the cursor is on a marked attack tile holding a unit; an empty marked tile
	 * does nothing. The attacker's attack becomes the defender's hpChange, and STATE_ATTACK subtracts
	 * it.
	 */
	public void confirmAttack()
	{
		boolean willAttack = false;
		for(int i = 0;i<attackTiles.size();i++)
		{
			Slot temp = (Slot)attackTiles.elementAt(i);
			if(cursorColumn == temp.col && cursorRow == temp.row)
			{
				willAttack = true;
				break;
			}
		}
		if(willAttack)
		{
			int target = tiles[cursorRow][cursorColumn].owner;
			if(target >-1)
			{
				//own units can't be attacked
				if(units[target].team == 0)
				{	
					messageLines = GameText.ownControlMessages;
					tick = 0;
					state = STATE_MESSAGE;
				}
				else
				{
					//attack
					activeUnit = target;
					units[activeUnit].hpChange = (byte)(units[selectedUnit].attack);
					units[selectedUnit].status = 1;
					//factor direction for animations
					if(units[activeUnit].cols < units[selectedUnit].cols)
					{
						// When the columns match, the previous direction is kept.
						units[selectedUnit].direction = 0;
					}
					else if(units[activeUnit].cols > units[selectedUnit].cols)
					{
						units[selectedUnit].direction = 2;
					}
					
					resetMarks(attackTiles);
					clearSelections();
					state = STATE_ATTACK;
					tick = 0;
					centerOn(selectedUnit);
				}	
			}				
		}
	}
	/**
	 * Restores the pixel and tile position saved by the last moveUnitTo, freeing the tile moved to
	 * first.
	 */
	public void undoMove()
	{
		tiles[units[selectedUnit].rows][units[selectedUnit].cols].owner = -1;
		units[selectedUnit].x = pendingMove[0];
		units[selectedUnit].y = pendingMove[1];
		units[selectedUnit].cols = pendingMove[2];
		units[selectedUnit].rows = pendingMove[3];
		tiles[units[selectedUnit].rows][units[selectedUnit].cols].owner = (byte)selectedUnit;
		state = 0;
		centerOn(selectedUnit);
	}
	public void clearSelections()
	{
		pathTiles.removeAllElements();
		highlightTiles.removeAllElements();
		attackTiles.removeAllElements();
	}
	public boolean nextTurn()
	{
		//toggle turn and reset units
		currentTurn = (byte)((currentTurn + 1)%2);
		for(int i = 0;i<units.length;i++)
		{
			if(units[i].status != 4)
				units[i].status = 0;
		}
		// Returns false when the side now in turn has no ready living unit; callers then set an
		// outcome value.
		return selectNextUnit(currentTurn);
	}
	public void resetMarks(Vector listReference)
	{
		for(int i = 0;i<listReference.size();i++)
		{
			((Slot)listReference.elementAt(i)).target = -1;
		}
	}
	/**
	 * Handles one enemy unit per call, in array order. It attacks if a player unit can be reached,
	 * otherwise heals 10 up to maxHp, otherwise marks the unit done. In that last case the state
	 * stays STATE_ENEMY_TURN, so paint calls this again a few frames later.
	 */
	public void runEnemyTurn()
	{
		// With currentTurn 1 this means no player unit is alive, so the game is lost.
		if(allTeamDone())
		{
			currentTurn = TEAM_ALLY;
			state = STATE_SLIDE_IN;
			tick = 0;
			dialogOffset = (short)game.width;
			return;
		}
		if(selectNextUnit(currentTurn))
		{
			markUnitSelected(units[selectedUnit]);
			//attack a player unit if one is in reach
			Slot attack = findAttackTarget(highlightTiles);
			if(attack != null)
			{
				moveUnitTo(attack.col, attack.row, units[selectedUnit]);
				highlightTiles.removeAllElements();
			}
			else
			{
				if(units[selectedUnit].currentHp < units[selectedUnit].maxHp)
				{
					units[selectedUnit].hpChange = 10;
					units[selectedUnit].currentHp += units[selectedUnit].hpChange;
					if(units[selectedUnit].currentHp > units[selectedUnit].maxHp)
						units[selectedUnit].currentHp = units[selectedUnit].maxHp;
					units[selectedUnit].status = 3;
					popupText = "+" + units[selectedUnit].hpChange;
					state = STATE_HEAL;
					tick = 0;
					resetMarks(highlightTiles);
					highlightTiles.removeAllElements();
				}
				else
				{
					units[selectedUnit].status = 5;//done for this turn
					resetMarks(highlightTiles);
					highlightTiles.removeAllElements();
				}				
			}
		}
		else
		{
			if(nextTurn())
			{
				state = STATE_SLIDE_IN;
				tick = 0;
				dialogOffset = (short)game.width;
				return;
			}
			
			currentTurn = TEAM_ALLY;
			state = STATE_SLIDE_IN;
			tick = 0;
			dialogOffset = (short)game.width;
		}
	}
	/**
	 * Flood fill of movement. A tile's target is the movement left on arrival, and a neighbour
	 * gets that value minus its own level. An unoccupied neighbour ending at 0 or more keeps the
	 * highest such value; tiles at 0 do not spread. Example: speed 3 over level-1 ground marks tiles
	 * at distance 1, 2 and 3 with 2, 1 and 0, and a level-2 tile next to the unit gets 1.
	 */
	public void spreadMarks(Vector listReference)
	{
		// limit is read before the loop, so tiles appended during this pass are handled by the
		// recursive call. A tile is appended only when it leaves -1, and a raised mark is spread
		// by the next call, so each call either adds or raises tiles or ends the recursion.
		int limit = listReference.size();
		boolean raised = false;
		for(int i = 0;i<limit;i++)
		{
			Slot currentTile = (Slot)listReference.elementAt(i);
			if(currentTile.target != 0)//spread to tiles in contact
			{
				if(currentTile.row-1 >= 0)//neighbour above
				{							
					if(tiles[currentTile.row-1][currentTile.col].target < currentTile.target - tiles[currentTile.row-1][currentTile.col].level && tiles[currentTile.row-1][currentTile.col].owner == -1)
					{
						if(tiles[currentTile.row-1][currentTile.col].target == -1)
							highlightTiles.addElement(tiles[currentTile.row-1][currentTile.col]);
						else
							raised = true;
						tiles[currentTile.row-1][currentTile.col].target = (short)(currentTile.target - tiles[currentTile.row-1][currentTile.col].level);
					}
				}
				if(currentTile.row+1 < tiles.length)//neighbour below
				{
					if(tiles[currentTile.row+1][currentTile.col].target < currentTile.target - tiles[currentTile.row+1][currentTile.col].level && tiles[currentTile.row+1][currentTile.col].owner == -1)
					{
						if(tiles[currentTile.row+1][currentTile.col].target == -1)
							highlightTiles.addElement(tiles[currentTile.row+1][currentTile.col]);
						else
							raised = true;
						tiles[currentTile.row+1][currentTile.col].target = (short)(currentTile.target - tiles[currentTile.row+1][currentTile.col].level);
					}
				}
				if(currentTile.col-1 >= 0)
				{
					if(tiles[currentTile.row][currentTile.col-1].target < currentTile.target - tiles[currentTile.row][currentTile.col-1].level && tiles[currentTile.row][currentTile.col-1].owner == -1)
					{
						if(tiles[currentTile.row][currentTile.col-1].target == -1)
							highlightTiles.addElement(tiles[currentTile.row][currentTile.col-1]);
						else
							raised = true;
						tiles[currentTile.row][currentTile.col-1].target = (short)(currentTile.target - tiles[currentTile.row][currentTile.col-1].level);
					}
				}
				if(currentTile.col+1 < tiles[currentTile.row].length)
				{
					if(tiles[currentTile.row][currentTile.col+1].target < currentTile.target - tiles[currentTile.row][currentTile.col+1].level && tiles[currentTile.row][currentTile.col+1].owner == -1)
					{
						if(tiles[currentTile.row][currentTile.col+1].target == -1)
							highlightTiles.addElement(tiles[currentTile.row][currentTile.col+1]);
						else
							raised = true;
						tiles[currentTile.row][currentTile.col+1].target = (short)(currentTile.target - tiles[currentTile.row][currentTile.col+1].level);
					}							
				}
			}
		}
		if(limit != highlightTiles.size() || raised)
		{
			spreadMarks(highlightTiles);
		}
	}
	/**
	 * Walks back from the chosen tile to the unit, stepping each time to a neighbour with more
	 * movement left. Tiles are appended destination first, so the unit's own tile ends up last. It
	 * needs the marks from spreadMarks, which is why moveUnitTo resets them only after this call,
	 * and the start must be a marked tile.
	 */
	public void traceRoute(int xPos, int yPos, Stage source)
	{
		Slot currentTile = tiles[yPos][xPos];
		if(xPos == source.cols && yPos == source.rows)
		{
			pathTiles.addElement(tiles[yPos][xPos]);
			return;//recursion destination
		}
		else
		{
			pathTiles.addElement(currentTile);
			if(xPos > 0)
			{
				if(tiles[yPos][xPos-1].target > currentTile.target)
					currentTile = tiles[yPos][xPos-1];
			}
			if(xPos < tiles[yPos].length-1)
			{
				if(tiles[yPos][xPos+1].target > currentTile.target)
					currentTile = tiles[yPos][xPos+1];					
			}
			if(yPos > 0)
			{
				if(tiles[yPos-1][xPos].target > tiles[yPos][xPos].target)
					currentTile = tiles[yPos-1][xPos];
			}
			if(yPos < tiles.length-1)
			{
				if(tiles[yPos+1][xPos].target > currentTile.target)
					currentTile = tiles[yPos+1][xPos];
			}				
			traceRoute(currentTile.col, currentTile.row, source);
		}
	}
	public void init(GameCanvas game)
	{
		this.game = game;
		menu = new PopupMenu(this.game);
		tileImage = this.game.getImage(0);
		unitImage = this.game.getImage(1);
		highlightImage = this.game.getImage(2);
		spriteSheet = this.game.getImage(3);
		cursorImage = this.game.getImage(4);
		dialogImage = this.game.getImage(5);
		resetStage();
	}
	public void drawDialogSlide()
	{
		Font font = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_LARGE);
		
		int width = dialogImage.width, height = dialogImage.height;
		int xPos = (game.width - width)/2;
		int yPos = (game.height - height)/2;

		game.drawImage(dialogOffset, yPos, width, height, 0, 0, dialogImage);
		game.graphics.setFont(font);
		game.graphics.setColor(GameText.colors[currentTurn]);
		game.graphics.drawString(GameText.actionResults[currentTurn], dialogOffset+16, yPos+9, 0);
		
		game.graphics.setFont(game.font);	
		//slide in, hold in the center, then slide out
		dialogOffset -= 20;
		if(tick < 20) 
		{
			if(dialogOffset <= xPos)
			{
				dialogOffset = (short)xPos;
				tick++;
			}
		}
		else 
		{
			if(dialogOffset < -width)
			{
				if(currentTurn == TEAM_ENEMY)//player won
				{
					if(stageIndex == 1)
					{
						textEndIndex = 0;
						textStart = 0;
						messageChars = GameText.briefings[GameText.briefings.length-1].toCharArray();
						state = STATE_SCROLL_TEXT;
					}
					else
					{
						if(stageIndex == 6)
						{
							game.introScreen.state = IntroScreen.MODE_ENDING;
							game.loadingScreen.switchTo(this, game.introScreen);
							return;
						}
						resumed = false;
						game.loadingScreen.switchTo(this, game.stageScreen);
					}
				}
				else if(currentTurn == TEAM_ALLY)//player lost
				{
					messageLines = GameText.confirmOptions;
					state = STATE_CONFIRM;
				}
				else 
				{
					if(phase == 1)
					{
						state = STATE_TUTORIAL;
						messageLines = GameText.tutorialLines[phase];
						dialogOffset = 0;
						tick = 0;
						return;
					}
					else
					{
						// currentTurn 0 gives state 0 (free cursor) and 1 gives 9,
						// STATE_ENEMY_TURN.
						state = (byte)(currentTurn * 9);//player or enemy turn
					}
					dialogOffset = 0;//starting offset for message box
					tick = 0;

				}
			}		

		}
	}
	public void drawMessage()
	{
		
		// Box width comes from the first line only.
		int width = game.font.stringWidth(messageLines[0]);
		int height = (game.font.getHeight()+2) * messageLines.length;
		int xPos = (game.width - width) / 2;
		int yPos = (game.height - height) / 2;
		game.graphics.setColor(43, 68, 25);
		game.graphics.fillRect(xPos-4, yPos-4, width+8, height+8);
		game.graphics.setColor(86, 147, 41);
		game.graphics.fillRect(xPos-2, yPos-2, width+4, height+4);
		game.graphics.setColor(255,255,255);
		for(int i = 0;i<messageLines.length;i++)
		{
			//find center
			xPos = (game.width - game.font.stringWidth(messageLines[i])) / 2;
			game.graphics.drawString(messageLines[i], xPos, yPos, 0);
			yPos += game.font.getHeight()+2;
		}
		// After 20 frames returns to target picking if attack tiles are still marked (own unit
		// chosen), otherwise to the free cursor.
		if(state == STATE_MESSAGE)
		{
			if(tick > 20)
			{
				tick = 0;
				if(attackTiles.size() != 0)
				{
					state = STATE_SELECT;
				}
				else
					state = 0;
			}
		}
	}
	
	public void drawTerrain()
	{		
		// Pixel bounds become tile indexes. xFrac and yFrac are the negative offsets of the first,
		// partly hidden tile: viewLeft 112 draws column 5 at x -12.
		int leftIndex = viewLeft / 20;
		int rightIndex = viewRight / 20;
		int topIndex = viewTop / 20;
		int bottomIndex = viewBottom / 20;
		int yFrac = topIndex * 20 - viewTop;
		int xFrac = leftIndex * 20 - viewLeft;
		
		int xPos = xFrac;
		int yPos = yFrac;
		for(int i = topIndex;i<bottomIndex;i++)
		{
			xPos = xFrac;
			for(int j = leftIndex;j<rightIndex;j++)
			{
				game.drawImage(xPos, yPos, 20, 20, tiles[i][j].kind*20, 0, tileImage);
				//draw green mark
				if(tiles[i][j].target > -1)
				{
					game.drawImage(xPos, yPos, 20, 20, 0, 0, highlightImage);
				}
				xPos+=20;
			}
			yPos += 20;
		}
	}
	public void drawUnits()
	{
		for(int i = 0;i<units.length;i++)
		{
			int dispX = units[i].x - viewLeft;
			int dispY = units[i].y - viewTop;
			if((dispX > -TILE_SIZE && dispX < game.width && dispY > -TILE_SIZE && dispY < game.height) && units[i].status == 4)//dead units on screen aren't drawn
				continue;
			if(units[i].status == 2 && tick%2 == 0)//when damaged, flash (manual sprite toggle)
				continue;
			// Unit frames come four per type: direction picks the frame pair and tick%2 the frame.
			// Example: type 2 facing right on an odd tick uses frame 11, at x 220.
			game.drawImage(dispX, dispY , 20, 20, (units[i].unitType*4+units[i].direction + tick%2)*TILE_SIZE, 0, unitImage);
			game.drawImage(dispX, dispY-3 , TILE_SIZE, 10, 80, 0, spriteSheet);//draw health frame
			// Bar width is currentHp/hpPerPixel, where hpPerPixel was set at load to the starting HP
			// divided by 20, so full health is about 20 px. Example: 60 HP gives 3, and 45 HP draws 15 px.
			game.drawImage(dispX, dispY-3 , (units[i].currentHp/units[i].hpPerPixel), 10, 80, 10, spriteSheet);//then vary health			
			// status: 0 ready, 1 attacking, 2 hit (flashing), 3 healed, 4 dead,
			// 5 done this turn.
			switch(units[i].status)
			{
				case 1:
					game.drawImage(dispX , dispY+3 , 20, 20, units[i].direction*20 + ((tick % 2)*20), 0, spriteSheet);				
					break;
				case 2:
				case 3://remember where to show the popup text
					popupX = (short)dispX;
					popupY = (short)dispY;
					break;
				case 5://draw deactivated
					// Done marker: player units use an 11 px image at x 100, enemies a 17 px image
					// at x 111.
					game.drawImage(dispX, dispY + 6, 11 + units[i].team*6, 20, 100 + units[i].team*11, 0, spriteSheet);				
					break;
				default:
					break;
			}				
		}
		
	}
	public void drawShadowText(int x, int y, int id, String text)
	{
		game.graphics.setColor(0);
		game.graphics.drawString(text, x+1, y+1, 0);//shadow
		game.graphics.setColor(255, 255-(255*id), 255-(255*id));
		game.graphics.drawString(text, x, y, 0);
	}
	public void drawMenu()
	{
		// Width comes from the first option only.
		int width = game.font.stringWidth(GameText.menuOptions[0])+2;
		int height = (game.font.getHeight()+2) * GameText.menuOptions.length;
		int xPos = (game.width - width) / 2;
		int yPos = (game.height - height) / 2;
		game.graphics.setColor(43, 68, 25);
		game.graphics.fillRect(xPos-2, yPos-2, width+4, height+4);
		game.graphics.setColor(86, 147, 41);
		game.graphics.fillRect(xPos, yPos, width, height);
			
		for(int i = 0;i<GameText.menuOptions.length;i++)
		{
			game.graphics.setColor(255,255,255);
			if(i == menuIndex)
				game.graphics.setColor(255,0,0);
			game.graphics.drawString(GameText.menuOptions[i], xPos+1, yPos+1 + i*(game.font.getHeight()+2), 0);
		}
	}
	public void drawTextBox()
	{
		int height = game.font.getHeight() + 2;
		int width = game.font.charWidth(messageChars[0]);
		int xPos = (game.width-panelWidth)/2 + 2;
		int yPos = (game.height-panelHeight)/2 + 2;
		// Characters per page, not per line. Example: 6 px characters and 14 px lines in the 95 px
		// panel give 15 × 6 = 90.
		charsPerPage = (short)((panelWidth / width) * (panelWidth / height));
		pageEnd = (short)(textStart + charsPerPage);
		if(pageEnd > messageChars.length)
			pageEnd = (short)messageChars.length;
		//fit to box
		game.graphics.setColor(255,255,255);
		for(int i = textStart;i<textEndIndex;i++)
		{
			// Drawn one character at a time on a grid of the first character's width, so the page
			// size above holds.
			game.graphics.drawChars(messageChars, i, 1, xPos+3, yPos+3, 0);
			xPos += width;
			if(xPos + width > game.width - (game.width-panelWidth)/2 - 2)
			{
				xPos = (game.width-panelWidth)/2 + 2;
				yPos += height;
				if(yPos + height > game.height - (game.height-panelHeight)/2 - 2)
					break;
			}
		}
	}
	public boolean animateBox()
	{
		int xPos = (game.width-panelWidth)/2;
		int yPos = (game.height-panelHeight)/2;
		int height = panelHeight;
		int width = panelWidth;
		game.graphics.setColor(43, 68, 25);
		game.graphics.fillRect(xPos, yPos, width, dialogOffset);
		game.graphics.setColor(86, 147, 41);
		game.graphics.fillRect(xPos + 2, yPos + 2, width -4, dialogOffset - 4);
		
		dialogOffset += 10;
		if(dialogOffset >= height)
		{
			dialogOffset = (short)height;
			return true;
		}
		else
			return false;
	}
	public void drawCursor()
	{
		//mapX and mapY are cursor positions
		cursorColumn = (short)(mapX / TILE_SIZE);
		cursorRow = (short)(mapY / TILE_SIZE);
		game.drawImage(mapX - viewLeft, mapY - viewTop, 20, 20, (tick/3 % 2)*TILE_SIZE, 0, cursorImage);
		if(state == 0)
		{
			//show name of the unit under the cursor
			drawTooltip();
			
		}
	}
	public void drawTooltip()
	{
		int currentUnit = tiles[cursorRow][cursorColumn].owner;
		int xPos = mapX - viewLeft + TILE_SIZE;
		int yPos = mapY - viewTop;
		
		int height = game.font.getHeight()+2;
		int width = 37;
		if(currentUnit == -1)
			return;
		
		if(xPos + width > game.width)//flip to left of cursor
			xPos = xPos - width - TILE_SIZE;
		if(yPos + height > game.height)
			yPos = game.height - height;
		
		game.graphics.setColor(47, 66, 86);
		game.graphics.fillRect(xPos, yPos , width+1, height+1);
		game.graphics.setColor(214, 219, 224);
		game.graphics.fillRect(xPos, yPos , width, height);
		if(units[currentUnit].team == 0)
		{
			game.graphics.setColor(250,73,73);
		}
		else
			game.graphics.setColor(73,118,250);
		game.graphics.drawString(Stage.unitNames[units[currentUnit].unitType], xPos + 1 + (width-game.font.stringWidth(Stage.unitNames[units[currentUnit].unitType]))/2, yPos + 1, 0);
	}

	public void handleCheatKey(int keyCode)
	{
		// After arming, the next key is used up: 1 forces a win, 3 a loss. The key stays in
		// lastKey, where 7 and 9 block damage to one side in STATE_ATTACK.
		if(cheatArmed)
		{
			cheatArmed = false;
			lastKey = keyCode;
			if(lastKey == '1')//you won
			{
				currentTurn = TEAM_ENEMY;
				dialogOffset = (short)game.width;
				tick = 0;
				state = STATE_SLIDE_IN;
			}
			else if(lastKey == '3')//you lost
			{
				currentTurn = TEAM_ALLY;
				dialogOffset = (short)game.width;
				tick =0;
				state = STATE_SLIDE_IN;
			}
		}
		else
		{
			// A wrong key resets progress and does not count as a new first key, so 3, 3, 7, 3, 3
			// does not arm. Digit keys report their character code.
			if(cheatSequence[cheatProgress] == keyCode)
			{
				cheatProgress++;
				if(cheatProgress == cheatSequence.length)
				{
					cheatArmed = true;
					cheatProgress = 0;
				}
			}
			else
				cheatProgress = 0;
		}
	}
	/**
	 * First unit in array order on that side that is neither dead (4) nor done (5).
	 */
	public boolean selectNextUnit(int team)
	{
		for(int i = 0;i<units.length;i++)
		{
			if(units[i].team == team && units[i].status != 5 && units[i].status != 4)
			{
				selectedUnit = i;
				centerOn(selectedUnit);
				return true;
			}				
		}
		return false;
	}
	/**
	 * Returns true when the side opposing currentTurn has no living unit. With 0 it looks for
	 * living enemies (team 1), with 1 for living player units. Any other value returns true.
	 */
	public boolean allTeamDone()
	{
		if(currentTurn == 0)
		{
			//find enemies still alive
			for(int i = 0;i<units.length;i++)
			{
				if(units[i].team == 1 && units[i].status != 4)
				{
					return false;
				}
			}
			return true;
		}
		else if(currentTurn == 1)
		{
			for(int i = 0;i<units.length;i++)
			{
				if(units[i].team == 0 && units[i].status != 4)
				{
					return false;
				}
			}
			return true;
		}
		return true;
	}
	/**
	 * Tries the attacker's reach offsets from every reachable tile and keeps the tile from which
	 * the player unit with the lowest currentHp can be hit; on a tie the first one found stays.
	 * activeUnit is left set to that defender, and stepUnit uses it after the move.
	 */
	public Slot findAttackTarget(Vector searchArea)
	{
		activeUnit = -1;
		Slot bestTile = null;
		for(int i = 0;i<searchArea.size();i++)
		{
			Slot currentTile = (Slot)searchArea.elementAt(i);
			for(int j = 0;j<units[selectedUnit].reachX.length;j++)
			{
				int test = currentTile.col + units[selectedUnit].reachX[j];
				if(test < tiles[0].length && test > -1)
				{
					int otherTest = currentTile.row + units[selectedUnit].reachY[j];
					if(otherTest < tiles.length && otherTest > -1)
					{
						if(tiles[otherTest][test].owner != -1 && units[tiles[otherTest][test].owner].team == 0)
						{
							if(activeUnit == -1)
							{
								activeUnit = tiles[otherTest][test].owner;
								bestTile = currentTile;//just cache tile position. handle the unit move in another state
							}
							else if(units[activeUnit].currentHp > units[tiles[otherTest][test].owner].currentHp)//prefer the target with the lowest HP
							{
								activeUnit = tiles[otherTest][test].owner;
								bestTile = currentTile;//just cache tile position. handle the unit move in another state
							}
						}
					}
				}
			}
		}
		if(activeUnit != -1)
			return bestTile;
		else
			return null;
	}

	/**
	 * Stage file layout, one byte per field unless noted. First the column and row counts, then
	 * one tile kind per cell, row by row. Then a link count and (x, y) pairs. Then a unit count
	 * and one byte per cell: -1 for empty, or a unit type followed by speed, an offset count, that
	 * many (x, y) reach offsets, a short HP and an attack. A read failure ends that section quietly
	 * and keeps what was read.
	 */
	public void loadStage(int index)
	{
		InputStream is = getClass().getResourceAsStream("/"+index+".stage");
		DataInputStream dis = new DataInputStream(is);
		
		//columns are x. rows are y.
		try
		{
			stageColumns = dis.readByte();
			stageRows = dis.readByte();
			tiles = new Slot[stageRows][stageColumns];
			for(int i = 0;i<stageRows;i++)
			{
				for(int j = 0;j<stageColumns;j++)
				{
					tiles[i][j] = new Slot(dis.readByte());
					// tiles is indexed [y][x], so a slot lies at tiles[s.row][s.col].
					tiles[i][j].col = (byte)(j);
					tiles[i][j].row = (byte)(i);
					// Move cost: kinds below 20 cost 1, kinds 20 to 26 cost 2, and the rest cost
					// 100, which stops the spread for any speed below 100.
					if(tiles[i][j].kind < 20)
					{
						tiles[i][j].level = 1;
					}
					else if(tiles[i][j].kind < 27)
					{
						tiles[i][j].level = 2; 
					}
					else
					{
						tiles[i][j].level = 100;
					}
				}
			}
		}
		catch(Exception e){}
		mapWidth = (short)(stageColumns * TILE_SIZE);
		mapHeight = (short)(stageRows * TILE_SIZE);		
		mapX = 0;//position on 2d map
		mapY = 0;
		cursorColumn = 0;
		cursorRow = 0;
		//this is fixed to the screen dimensions
		viewLeft = 0;
		viewRight = (short)(viewLeft + 140);
		viewTop = 0;
		viewBottom = 140;	
		try
		{
			stageLinks = new byte[dis.readByte()][2];
			for(int i = 0;i<stageLinks.length;i++)
			{
				stageLinks[i][0] = dis.readByte();
				stageLinks[i][1] = dis.readByte();
			}
		}
		catch(Exception e){}
		try
		{
			// The count must equal the number of non-empty cells; units are stored in the order
			// their cells are read.
			units = new Stage[dis.readByte()];
			int unitIndex = 0;
			int yPos = 0;
			for(int i = 0;i<stageRows;i++)
			{
				int xPos = 0;			
				for(int j = 0;j<stageColumns;j++)
				{
					byte type = dis.readByte();
					if(type != -1)//not empty	
					{
						units[unitIndex] = new Stage(type, xPos, yPos);
						units[unitIndex].speed = dis.readByte();
						units[unitIndex].reachX = new byte[dis.readByte()];
						units[unitIndex].reachY = new byte[units[unitIndex].reachX.length];
						for(int k = 0;k<units[unitIndex].reachX.length;k++)
						{
							units[unitIndex].reachX[k] = dis.readByte();
							units[unitIndex].reachY[k] = dis.readByte();
						}
						units[unitIndex].currentHp = dis.readShort();
						units[unitIndex].maxHp = units[unitIndex].currentHp;
						// hpPerPixel is the divisor for the 20 px health bar drawn in drawUnits.
						units[unitIndex].hpPerPixel = (short)(units[unitIndex].currentHp/TILE_SIZE);
						units[unitIndex].attack = dis.readByte();
						tiles[units[unitIndex].rows][units[unitIndex].cols].owner = (byte)(unitIndex);
						unitIndex++;
					}
					xPos += TILE_SIZE;
				}

				yPos += TILE_SIZE;
			}	
		}
		catch(Exception ee){}
		messageChars = GameText.briefings[stageIndex].toCharArray();
		try
		{
			is.close();
			dis.close();
		}
		catch(Exception e){}
	}
	public void scrollMap()
	{
		
		//check for held keys
		switch(scrollDirection)
		{
			case 0:
				//north
				if(mapY > 0)//valid cursor position
				{
					mapY -= TILE_SIZE;
				}
				//if play cursor approaches north edge of view, scroll up map
				if(mapY - viewTop < game.height/2 - 20)
				{
					viewTop -= TILE_SIZE;
					if(viewTop < 0)
						viewTop = 0;
					viewBottom = (short)(viewTop + 140);
				}
				break;
			case 1:
				//south
				if(mapY < mapHeight - TILE_SIZE)//valid cursor position
				{
					mapY += TILE_SIZE;
				}
				//if play cursor approaches south edge of view, scroll down map
				if(mapY - viewTop > game.height/2)
				{
					viewTop += TILE_SIZE;
					if(viewTop > mapHeight-140)
						viewTop = (short)(mapHeight-140 + 12);
					viewBottom = (short)(viewTop + 140);
				}
				break;
			case 2:
				//west
				if(mapX > 0)
				{
					mapX -= TILE_SIZE;
				}
				//if play cursor approaches west edge of view, scroll left map
				if(mapX - viewLeft < game.width/2 - 20)
				{
					viewLeft -= 20;
					if(viewLeft < 0)
						viewLeft = 0;
					viewRight = (short)(viewLeft + 140);
				}
				break;
			case 3:
				//east
				if(mapX < mapWidth - TILE_SIZE)
				{
					mapX += TILE_SIZE;
				}
				//if play cursor approaches east edge of view, scroll right map
				if(mapX - viewLeft > game.width/2)
				{
					viewLeft += TILE_SIZE;
					if(viewLeft > mapWidth-140)
						viewLeft = (short)(mapWidth-140 + 12);
					viewRight = (short)(viewLeft + 140);
				}
				break;
			default:
				
				break;
		}
	}
	/**
	 * Spreading only raises marks, so all marks must be reset before this call. The
	 * unit's own tile is seeded with its speed and is the only occupied tile in the list.
	 */
	public void markUnitSelected(Stage unit)
	{
		tiles[unit.rows][unit.cols].target = unit.speed;
		highlightTiles.addElement(tiles[unit.rows][unit.cols]);
		spreadMarks(highlightTiles);
	}
	public void moveUnitTo(int xPos, int yPos, Stage unit)
	{
		boolean validMove = false;
		for(int i = 0;i<highlightTiles.size();i++)
		{
			Slot currentTile = (Slot)highlightTiles.elementAt(i);
			if(xPos == currentTile.col && yPos == currentTile.row)
			{
				validMove = true;
				break;
			}
		}
		//else it's over a tile out of range
		if(validMove)
		{
			traceRoute(xPos, yPos, unit);
			// Saved for undoMove: pixel x, pixel y, column, row.
			pendingMove[0] = unit.x;
			pendingMove[1] = unit.y;
			pendingMove[2] = unit.cols;//work in columns, but distance in pixels
			pendingMove[3] = unit.rows;
			resetMarks(highlightTiles);
			state = STATE_MOVE;//animate move
		}
		
		// stepUnit uses pathTiles from this last index down to 0, that is from the unit's own tile
		// toward the destination. When the move is rejected the state is left unchanged.
		pathIndex = pathTiles.size()-1;
	}
	public void stepUnit(Stage unit, Vector path)
	{
		if(pathIndex < 0)
		{
			clearSelections();
			if(unit.team == 0)
			{
				if(phase == 4)
				{
					for(int i = 0;i<units[selectedUnit].reachX.length;i++)
					{
						int test = units[selectedUnit].cols + units[selectedUnit].reachX[i];
						if(test < tiles[0].length && test > -1)
						{
							int otherTest = units[selectedUnit].rows + units[selectedUnit].reachY[i];
							if(otherTest < tiles.length && otherTest > -1)
							{
								if(tiles[otherTest][test].owner != -1)//check for unit occupying space
								{
									if(units[tiles[otherTest][test].owner].team != units[selectedUnit].team)
									{
										messageLines = GameText.tutorialLines[phase];
										state = STATE_TUTORIAL;
										return;
									}
								}							
							}
						}
					}
				
					state = STATE_MENU;
					return;
				}
				state = STATE_MENU;
			}
			else
			{
				//attack the target chosen before the move
				units[activeUnit].hpChange = (byte)(units[selectedUnit].attack);
				units[selectedUnit].status = 1;

				resetMarks(attackTiles);
				clearSelections();
	
				//factor direction for animations
				if(units[activeUnit].cols < units[selectedUnit].cols)
				{
					units[selectedUnit].direction = 0;
				}
				else if(units[activeUnit].cols > units[selectedUnit].cols)
				{
					units[selectedUnit].direction = 2;
				}
								
				state = STATE_ATTACK;
				tick = 0;
				centerOn(selectedUnit);
			}
			
		}
		else
		{			
			// Each frame moves the pixel position 10 px per axis toward the step tile. Loaded
			// positions are multiples of 20, so the equality check below is reached exactly.
			// direction 2 faces right and 0 faces left; vertical steps keep the last direction.
			Slot step = (Slot)path.elementAt(pathIndex);
			if(unit.x < step.col * TILE_SIZE)//move right
			{
				unit.x += TILE_SIZE/2;
				unit.direction = 2;
			}
			else if(unit.x > step.col * TILE_SIZE)//move left
			{
				unit.x -= TILE_SIZE/2;
				unit.direction = 0;
			}
			if(unit.y < step.row * TILE_SIZE)//move down
			{
				unit.y += TILE_SIZE/2;
			}
			else if(unit.y > step.row * TILE_SIZE)//move up
			{
				unit.y -= TILE_SIZE/2;
			}
			// Ownership moves only once the unit stands fully on the tile, so the grid and
			// cols/rows change together.
			if(unit.x == step.col * TILE_SIZE && unit.y == step.row * TILE_SIZE)
			{
				tiles[unit.rows][unit.cols].owner = -1;
				unit.cols = step.col;
				unit.rows = step.row;
				tiles[unit.rows][unit.cols].owner =(byte) selectedUnit;
				pathIndex--;
			}		
		}
	}
	public void resetStage()
	{
		if(!resumed)
		{
			loadStage(stageIndex);
		}
		state = 0;
		// Incremented after loading, so elsewhere stageIndex is one ahead of the loaded stage.
		// Value 1 means the first stage, the only one that runs the tutorial.
		stageIndex++;
		phase = -1;
		scrollDirection = 4;
		tick = 0;
		if(stageIndex == 1 && !resumed)
		{
			phase++;
			messageLines = GameText.tutorialLines[phase];
			state = STATE_TUTORIAL;
		}
		else if(!resumed)
		{
			state = STATE_SCROLL_TEXT;
			// Later stages keep phase at -1, so every phase check that reads tutorialLines fails
			// there.
			GameText.tutorialLines = null;
		}
		dialogOffset = 0;//starting offset for message box
		currentTurn = 0;//start with player turn
		textEndIndex = 0;
		textStart = 0;
		pageEnd = 0;
		linkIndex = 0;
		lastKey = -1;
	}
	public void onKey(int keyCode)
	{
		switch(state)
		{
			case STATE_TUTORIAL:
				// Each key advances the tutorial. Phases 1, 3, 7 and 9 hand control to play
				// states. Play code comes back here at phase 2 (unit picked), 4 (moved next to an
				// enemy), 8 (attack chosen) and 10 (after the damage popup).
				switch(phase)
				{
					case 0:
						switch(keyCode)
						{
							case -7://bypass to gameplay
								phase = -1;
								state = STATE_SCROLL_TEXT;
								break;
							case -6:
								phase++;
								state = STATE_SCROLL_TEXT;
								break;
						}
						break;
					case 1:
						phase++;
						state = 0;
						break;
					case 2:
						phase++;
						messageLines = GameText.tutorialLines[phase];
						break;
					case 3:
						phase++;
						state = STATE_UNIT_ACTION;
						break;
					case 4:
						phase++;
						messageLines = GameText.tutorialLines[phase];
						break;
					case 5:
						phase++;
						messageLines = GameText.tutorialLines[phase];
						break;
					case 6:
						phase++;
						messageLines = GameText.tutorialLines[phase];
						break;
					case 7:
						phase++;
						state = STATE_MENU;
						break;
					case 8:
						phase++;
						messageLines = GameText.tutorialLines[phase];
						break;
					case 9:
						phase++;
						state = STATE_SELECT;
						break;
						
					case 10:
						phase = 11;
						//queue next unit
						if(selectNextUnit(currentTurn))
						{
							state = 0;
						}
						else
						{
							if(nextTurn())
							{
								dialogOffset = (short)game.width;
								tick = 0;
								state = STATE_SLIDE_IN;
							}
							else
							{
								currentTurn = TEAM_ENEMY;
								state = STATE_SLIDE_IN;
								tick = 0;
								dialogOffset = (short)game.width;
							}
						}
						break;
				}
				break;
			case STATE_MENU:
				switch(menu.handleKey(keyCode))
				{
					case 0://attack
						markAttackTiles(tiles[units[selectedUnit].rows][units[selectedUnit].cols]);
						if(phase == 8)
						{
							messageLines = GameText.tutorialLines[phase];
							state = STATE_TUTORIAL;
							break;
						}
						state = STATE_SELECT;
						break;
					case 1://heal
						// At full HP healing acts as wait: the unit is marked done with no popup.
						if(units[selectedUnit].currentHp < units[selectedUnit].maxHp)
						{
							units[selectedUnit].currentHp += 10;
							units[selectedUnit].hpChange = 10;
							if(units[selectedUnit].currentHp > units[selectedUnit].maxHp)
								units[selectedUnit].currentHp = units[selectedUnit].maxHp;
							tick = 0;
							state = STATE_HEAL;
							popupText = "+" + units[selectedUnit].hpChange;
							units[selectedUnit].status = 3;
							return;
						}
						units[selectedUnit].status = 5;
						if(selectNextUnit(currentTurn))
						{
							state = 0;
							break;
						}
						if(nextTurn())
						{
							dialogOffset = (short)game.width;
							tick = 0;
							state = STATE_SLIDE_IN;
							break;
						}
						currentTurn = TEAM_ENEMY;
						state = STATE_SLIDE_IN;
						tick = 0;
						dialogOffset = (short)game.width;
						break;
					case 2://undo move
						undoMove();
						break;
					case 3://end turn
						if(nextTurn())
						{
							dialogOffset = (short)game.width;
							tick = 0;
							state = STATE_SLIDE_IN;
							break;
						}
						currentTurn = TEAM_ENEMY;
						state = STATE_SLIDE_IN;
						tick = 0;
						dialogOffset = (short)game.width;
						break;
				}
				break;
			case STATE_GAME_MENU:
				switch(keyCode)
				{
					case -1://up
						menuIndex--;
						if(menuIndex < 0)
							menuIndex = (short)(GameText.menuOptions.length-1);
						break;
					case -2://down
						menuIndex++;
						if(menuIndex == GameText.menuOptions.length)
							menuIndex = 0;
						break;
					case -6://select
						switch(menuIndex)
						{
							case 0://save
								// Stepped back so stageIndex again names the stage being played,
								// as resetStage expects.
								stageIndex--;
								game.saveMenu.state = SaveMenu.MODE_MAIN;
								game.loadingScreen.switchTo(this, game.saveMenu);
								break;
								
							case 1://back to menu
								game.loadingScreen.switchTo(this, game.titleScreen);
								break;
							case 2://back to game
								state = 0;
								break;
						}
						break;
					case -7://cancel
						state = 0;
						
						break;
				}
				break;
			case STATE_MESSAGE:
				if(attackTiles.size() != 0)
				{
					state = STATE_SELECT;
				}
				else
					state = 0;
				break;
			case STATE_TEXT_HOLD:
				// 21 makes STATE_STEP_PATH act on the next frame instead of waiting.
				tick = 21;
				state = STATE_STEP_PATH;
				break;
			case 0:
			case STATE_UNIT_ACTION://here you can switch units or end turn
			case STATE_SELECT:
				if(state == 0)
					handleCheatKey(keyCode);//check within case so it only runs on player's turn
				switch(keyCode)
				{
					case -1://up
						scrollDirection = 0;
						break;
					case -2://down
						scrollDirection = 1;
						break;
					case -3://left
						scrollDirection = 2;
						break;
					case -4://right
						scrollDirection = 3;
						break;
					case -6://select
						switch(state)
						{
							case STATE_SELECT:
								confirmAttack();
								break;
							case STATE_UNIT_ACTION:
								moveUnitTo(cursorColumn, cursorRow, units[selectedUnit]);
								break;
							case 0:
								//check if player tile and select
								selectedUnit = tiles[cursorRow][cursorColumn].owner;
								if(selectedUnit == -1)
									break;
								if(units[selectedUnit].team == 0 && units[selectedUnit].status != 5)
								{
									markUnitSelected(units[selectedUnit]);
									if(phase == 2)
									{
										messageLines = GameText.tutorialLines[phase];
										state = STATE_TUTORIAL;
									}
									else
										state = STATE_UNIT_ACTION;
								}
								else if(units[selectedUnit].team == 1)//enemy
								{
									messageLines = GameText.enemyControlMessages;
									tick = 0;
									state = STATE_MESSAGE;
								}

								break;
						}
						break;
					case -7://cancel
						switch(state)
						{
							case STATE_SELECT:
								resetMarks(attackTiles);
								clearSelections();
								state = STATE_MENU;
								centerOn(selectedUnit);							
								break;
							case STATE_UNIT_ACTION://try again
								resetMarks(highlightTiles);
								clearSelections();
								centerOn(selectedUnit);
								state = 0;
		
								break;
							case 0:
								menuIndex = 0;
								state = STATE_GAME_MENU;
								break;
						}						
						break;
				}
				break;
			case STATE_SCROLL_TEXT://show the rest of the page, then the next page
				// Keys are ignored until animateBox has clamped the box to its full height.
				if(dialogOffset != panelHeight)
					break;
				// A key first reveals the rest of the page, then moves on one page. After the last
				// page it goes to the intro (first stage won) or shows the stage title in
				// STATE_TEXT_HOLD.
				if(textEndIndex < pageEnd)
				{
					textEndIndex = pageEnd;
				}
				else
				{
					if(pageEnd < messageChars.length)
					{
						textStart += charsPerPage;
						textEndIndex = textStart;
					}
					else
					{
						if(currentTurn == TEAM_ENEMY && stageIndex == 1)
						{
							GameText.tutorialLines = null;
							
							game.introScreen.state = IntroScreen.MODE_START;
							game.loadingScreen.switchTo(this, game.introScreen);
							return;
						}
						// The banner will start from the right edge once the waypoints are done.
						dialogOffset = (short)game.width;
						messageLines = new String[2];
						messageLines[0] = GameText.missionTitles[stageIndex-1];//stageIndex is 1 ahead
						messageLines[1] = GameText.victoryText;
						state = STATE_TEXT_HOLD;
					}
				}
				
				break;
			case STATE_CONFIRM:
				switch(keyCode)
				{
					case -7://back to menu
						game.loadingScreen.switchTo(this, game.titleScreen);
						break;
					case -6://play again
						// Stepping back makes resetStage reload the same stage: 3 becomes 2, stage
						// 2 loads, and the index is 3 again.
						stageIndex--;
						resumed = false;
						new GameText().initTutorial();
						resetStage();
						break;
				}
				break;
		}
	}
	public void onKeyReleased(int key)
	{
		// 4 matches no case in scrollMap, so the cursor stays put until a key sets a direction.
		scrollDirection = 4;
	}
	public void dispose()
	{
		if(game != null)
			game.resetImages();
	}
	
	public void centerOn(int index)
	{
		//related to view, not on tile position
		mapX = units[index].x;
		mapY = units[index].y;
		//move view. top left is center, - half view size
		viewLeft = (short)(mapX - 140/2 + 10);//70 is half of 140.
		viewTop = (short)(mapY - 140/2 + 10);		
		if(viewLeft < 0)//screen's left edge is 0
			viewLeft = 0;
		//adjust for map bounds
		else if(viewLeft> mapWidth-140)//140 is the view size
			viewLeft = (short)(mapWidth-140 + 12);
		
		if(viewTop < 0)//screen's top edge is 0
			viewTop = 0;
		//adjust for map bounds
		else if(viewTop > mapHeight-140)//140 is the view size
			viewTop = (short)(mapHeight-140 + 12 );
		
		//lock view
		viewRight = (short)(viewLeft + 140);
		viewBottom = (short)(viewTop + 140);
	}	
	public boolean paint()
	{	
		// tick wraps at 100; every tick threshold here is 20 or less.
		tick = (++tick)%100;
		drawTerrain();		
		drawUnits();
		switch(state)
		{
			case STATE_SLIDE_IN:
				drawDialogSlide();
				break;
			case STATE_SELECT://cursor
			case 0:
			case STATE_UNIT_ACTION:
				drawCursor();
				scrollMap();
				break;
			case STATE_MESSAGE:
			case STATE_TUTORIAL:
				drawMessage();
				break;
			case STATE_MENU://menu after move
				menu.show(units[selectedUnit].x - viewLeft, units[selectedUnit].y-viewTop);
			break;
			case STATE_MOVE:
				centerOn(selectedUnit);
				stepUnit(units[selectedUnit], pathTiles);
			break;
			case STATE_ATTACK:
				if(tick > 10)
				{
					units[selectedUnit].status = 5;
					popupText = "-" + units[activeUnit].hpChange;
					if(lastKey == '7')//cheat: player units take no damage
					{
						if(units[activeUnit].team != 0)
							units[activeUnit].currentHp -= units[activeUnit].hpChange;
					}
					else if(lastKey == '9')//cheat: enemy units take no damage
					{
						if(units[activeUnit].team != 1)
							units[activeUnit].currentHp -= units[activeUnit].hpChange;
					}
					else
						units[activeUnit].currentHp -= units[activeUnit].hpChange;
					if(units[activeUnit].currentHp < 0)
						units[activeUnit].currentHp = 0;
					units[activeUnit].status = 2;
					// Arithmetic swap of activeUnit and selectedUnit, so the popup and the death
					// check act on the defender. Example: active 3 and selected 1 give active 4,
					// then selected 3, then active 1. STATE_DAMAGE swaps them back at tick
					// 10.
					activeUnit = activeUnit + selectedUnit;
					selectedUnit = activeUnit - selectedUnit;
					activeUnit = activeUnit - selectedUnit;
					centerOn(selectedUnit);
					tick = 0;
					state = STATE_DAMAGE;						
				}
				break;
			case STATE_HEAL:
			case STATE_DAMAGE:
				// state - 5 gives 0 for STATE_HEAL (white heal text) and 1 for STATE_DAMAGE
				// (red damage text). popupY - tick makes the text rise one pixel per frame.
				drawShadowText(popupX, popupY - tick, state - 5, popupText);
				
				//only reset status for selected unit, not enemy unit as it may need to attack again
				if(state == STATE_DAMAGE)
				{
					if(tick == 10)
					{
						// At 0 HP the tile is freed and status 4 keeps the unit out of selection
						// and win checks.
						if(units[selectedUnit].currentHp <= 0)
						{
							tiles[units[selectedUnit].rows][units[selectedUnit].cols].owner = -1;
							units[selectedUnit].status = 4;//hide unit from search
						}
						else
						{
							units[selectedUnit].status = 0;//reactivate unit
						}
						activeUnit = activeUnit + selectedUnit;//cycle activeunit and selectedunit back
						selectedUnit = activeUnit - selectedUnit;
						activeUnit = activeUnit - selectedUnit;
					}
				}
				else
				{
					if(tick == 10)
					{
						units[selectedUnit].status = 5;
					}					
				}

				if(tick > 10)
				{
					dialogOffset = 0;
					if(currentTurn == 1)
					{
						tick = 0;
						state = STATE_ENEMY_TURN;
					}
					else//user turn
					{	
						if(phase == 10)
						{
							messageLines = GameText.tutorialLines[phase];
							state = STATE_TUTORIAL;
							break;
						}
						// currentTurn is 0 here, so true means no enemy is left and the player
						// won.
						if(allTeamDone())
						{
							currentTurn = TEAM_ENEMY;
							state = STATE_SLIDE_IN;
							tick = 0;
							dialogOffset = (short)game.width;
						}
						else
						{
							if(selectNextUnit(currentTurn))
							{
								state = 0; 
							}
							else
							{
								if(nextTurn())
								{
									dialogOffset = (short)game.width;
									tick = 0;
									state = STATE_SLIDE_IN;
								}
								else
								{
									currentTurn = TEAM_ENEMY;
									state = STATE_SLIDE_IN;
									tick = 0;
									dialogOffset = (short)game.width;
								}
							}
						}
					}
				}		
				break;
			case STATE_ENEMY_TURN:	
				if(tick > 5)
				{
					tick = 0;
					runEnemyTurn();
				}
				break;
			case STATE_CONFIRM:
				drawMessage();//play again or quit
				break;
			case STATE_GAME_MENU:
				drawMenu();
				break;
			case STATE_SCROLL_TEXT:
				if(animateBox())
				{	
					drawTextBox();
					textEndIndex++;
					if(textEndIndex > pageEnd)
						textEndIndex--;
				}
				break;
			case STATE_STEP_PATH:
				if(tick > 5)
				{
					tick = 0;
					if(linkIndex < stageLinks.length)
					{
						// Each link is an (x, y) tile, expected to hold a unit, that the view
						// centres on one after another before the turn banner.
						selectedUnit = tiles[stageLinks[linkIndex][1]][stageLinks[linkIndex][0]].owner;
						centerOn(selectedUnit);
						linkIndex++;//loop through waypoints
					}
					else
						state = STATE_SLIDE_IN;
				}
				break;
			case STATE_TEXT_HOLD:
				drawMessage();
				break;
		}
		return false;
	}
}
