/*
 * Shows a four-slot save and load menu and stores game progress in two record stores. The index
 * store keeps one record that lists each slot's name and stage index. The data store keeps records
 * 1 to 4, each a full snapshot of the stage screen. The state field selects save mode (0) or load
 * mode (1): onKey moves the selection, opens a small dialog for the overwrite or empty-slot
 * message, and returns control to the stage or title screen through the loading screen. saveSlot
 * and loadSlot must write and read fields in exactly the same order.
 */
package airborne;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class SaveMenu extends BaseScreen {
	public static final byte MODE_MAIN = 0;
	public static final byte MODE_LOAD = 1;
	/**
	 * Index of the highlighted slot, from 0 to 3; moving up or down wraps around at both ends.
	 */
	public int selected;
	public String backPath = "/back.png";
	public String menuPath = "/menu.png";
	public Sprite backImage;
	public Sprite frameImage;
	public String[] slotNames;
	/**
	 * Stage index saved in each slot, or -1 when the slot is empty; slotNames holds the matching
	 * title shown in the list.
	 */
	public int[] slotValues;
	/**
	 * Entries 0 and 1 are the left soft key labels for save and load mode, picked by state; entry
	 * 2 is the right soft key label, drawn in both modes.
	 */
	public String[] softKeys;
	/**
	 * Lines drawn by drawDialog; onKey points this at emptyMessages or overwriteMessages before it
	 * sets dialogOpen.
	 */
	public String[] dialogLines;
	public String[] emptyMessages = {
			"无法读取空白记录"
	};
	public String[] overwriteMessages = {
			"是否覆盖记录",
			"存储        取消"
	};
	/**
	 * Indexed by state, so entry 0 is the save-mode prompt and entry 1 is the load-mode prompt.
	 */
	public String[] promptTexts = {
			"请选择存储位置",
			"请选择读取进度"
	};
	public boolean dialogOpen;
	/**
	 * Store holding a single record: for each slot, its name as UTF followed by its stage index as
	 * an int.
	 */
	public String indexStore = "101";
	/**
	 * Store holding one snapshot per slot; slot n lives in record n+1.
	 */
	public String dataStore = "101data";

	/**
	 * Fills the slot arrays from the index store right away, so the list is ready before init
	 * runs.
	 */
	public SaveMenu() {
		softKeys = new String[] {
	    		"写入",
	    		"读取",
	    		"取消"
	    	};
	    items = new Vector();
	    items.addElement(backPath);
	    items.addElement(menuPath);
	    slotNames = new String[4];
	    slotValues = new int[4];
	    loadSlots();
	}
	
	/**
	 * Rebuilds the text arrays because dispose sets them to null; after a dispose, init must run
	 * again before paint indexes them.
	 */
	public void init(GameCanvas game) {
		this.game = game;
		backImage = this.game.getImage(0);
		frameImage = this.game.getImage(1);
		selected = 0;
		dialogOpen = false;
		softKeys = new String[] {
	    		"写入",
	    		"读取",
	    		"取消"
	    	};
		emptyMessages = new String[] {
				"无法读取空白记录"
		};
		overwriteMessages = new String[] {
				"是否覆盖记录",
				"存储        取消"
		};
		promptTexts = new String[] {
				"请选择存储位置",
				"请选择读取进度"
		};
	}
	
	public void drawDialog() {
    	// The width comes from the first line only. The height allows each line the font height
    	// plus the 10 pixels that the loop below adds.
    	int w = 8 + game.font.stringWidth(dialogLines[0]);
    	int h = (game.font.getHeight() + 10) * dialogLines.length;
    	int x = (game.width - w) / 2;
    	int y = (game.height - h) / 2;
    	
    	// Filling the full box and then a box 2 pixels smaller on each side leaves a 2-pixel dark
    	// border.
    	game.graphics.setColor(43, 68, 25);
    	game.graphics.fillRect(x, y, w, h);
    	game.graphics.setColor(86, 147, 41);
    	game.graphics.fillRect(x+2, y+2, w-4, h-4);
    	game.graphics.setColor(255, 255, 255);
    	for (int i=0; i<dialogLines.length; i++) {
	    	y += 3;
	    	// Each line is centred on its own width, not on the box's width.
	    	x = (game.width - game.font.stringWidth(dialogLines[i])) / 2;
	    	game.graphics.drawString(dialogLines[i], x, y, game.graphics.TOP | game.graphics.LEFT);
	    	y += game.font.getHeight() + 7;
	    }
    }
	public void onKey(int key) {
		switch (state) {
    		case MODE_MAIN:
    			switch (key) {
    				case -1:	// 위
    					if (!dialogOpen) {
	    					selected--;
							if (selected < 0) selected = slotNames.length - 1;
    					}
    					break;
    				case -2:	// 아래
    					if (!dialogOpen) {
	    					selected++;
							if (selected == slotNames.length) selected = 0;
    					}
    					break;
    				case -6:	// 확인
    					// In save mode, a second confirm while the overwrite dialog is open writes
    					// the slot, and cancel only closes the dialog.
    					if (dialogOpen) {
    						// Both the index entry and the snapshot are saved before returning to
    						// the stage, with resumed set on the stage screen.
    						slotValues[selected] = game.stageScreen.stageIndex;
    						slotNames[selected] = GameText.missionTitles[game.stageScreen.stageIndex];
    						saveSlots();
    						saveSlot(selected);
							game.stageScreen.resumed = true;
			    			game.loadingScreen.switchTo(this, game.stageScreen);
    					} else {
	    					// An occupied slot (value 0 or more) asks for confirmation first; an
	    					// empty slot is written at once, using the same steps as the dialog
	    					// branch.
	    					if (slotValues[selected] > -1) {
	    						dialogLines = overwriteMessages;
	    						dialogOpen = true;
	    					} else {
	    						slotValues[selected] = game.stageScreen.stageIndex;
	    						slotNames[selected] = GameText.missionTitles[game.stageScreen.stageIndex];
	    						saveSlots();
	    						saveSlot(selected);
								game.stageScreen.resumed = true;
				    			game.loadingScreen.switchTo(this, game.stageScreen);
	    					}
    					}
						break;
    				case -7:	// 취소
    					if (dialogOpen) {
    						dialogOpen = false;
    					} else {
							game.stageScreen.resumed = true;
			    			game.loadingScreen.switchTo(this, game.stageScreen);
    					}
						break;
    			}
    			break;
    		case MODE_LOAD:
    			// While the empty-slot message is up, any key only dismisses it.
    			if (dialogOpen) {
    				dialogOpen = false;
    				return;
    			}
    			switch (key) {
    				case -1:	// 위
    					selected--;
    					if (selected < 0) selected = slotNames.length - 1;
    					break;
    				case -2:	// 아래
    					selected++;
    					if (selected == slotNames.length) selected = 0;
    					break;
    				case -6:	// 확인
    					// Only occupied slots load; loading replaces the stage screen's grid and
    					// units before switching to it.
    					if (slotValues[selected] > -1) {
	    					loadSlot(selected);
	    					game.stageScreen.resumed = true;
	    					game.stageScreen.state = 0;
			    			game.loadingScreen.switchTo(this, game.stageScreen);
    					} else {
    						dialogLines = emptyMessages;
    						dialogOpen = true;
    					}
    					break;
    				case -7:	// 취소
						// Cancel in load mode goes to the title screen, not to the stage.
						game.loadingScreen.switchTo(this, game.titleScreen);
    					break;
    			}
    			break;
		}		
	}

	public void onKeyReleased(int key) {
		
	}
	
	/**
	 * Rebuilds the stage screen's grid, view fields and units from record slot+1 of the data
	 * store. A change to this layout must be matched in saveSlot.
	 */
	public void loadSlot(int slot) {
		RecordStore store = null;
		byte [] raw;
		try {
			store = RecordStore.openRecordStore(dataStore, false);
	        raw = store.getRecord(slot+1);
	        store.closeRecordStore();
		} catch (RecordStoreException e) {
			// A missing store or record leaves the current stage unchanged.
			closeStore(store);
			return;
		}		
		ByteArrayInputStream bais = new ByteArrayInputStream(raw);
		DataInputStream dis = new DataInputStream(bais);	
		// An IOException, such as one from a record shorter than expected, stops the read without
		// notice; fields already set keep their new values.
		try {
			game.stageScreen.stageIndex = dis.readByte();
			byte rows = dis.readByte();
			byte cols = dis.readByte();
			// The grid is sized by the two leading bytes, rows first; bytes 5 and 7, for example,
			// give a 5 by 7 array of fresh tiles.
			game.stageScreen.tiles = new Slot[rows][cols];
			for (int j=0; j<rows; j++) {
				for (int i=0; i<cols; i++) {
					game.stageScreen.tiles[j][i] = new Slot(0);
					game.stageScreen.tiles[j][i].row = dis.readByte();
					game.stageScreen.tiles[j][i].col = dis.readByte();
					game.stageScreen.tiles[j][i].kind = dis.readByte();
					game.stageScreen.tiles[j][i].owner = dis.readByte(); 
					game.stageScreen.tiles[j][i].level = dis.readByte();
					game.stageScreen.tiles[j][i].target = dis.readByte();
				}
			}
			// Columns and rows appear again as shorts after the grid. These values overwrite the
			// ones held by the stage screen.
			game.stageScreen.mapWidth = dis.readShort();
			game.stageScreen.mapHeight = dis.readShort();
			game.stageScreen.stageColumns = dis.readShort();
			game.stageScreen.stageRows = dis.readShort();
			game.stageScreen.mapX = dis.readShort();
			game.stageScreen.mapY = dis.readShort();
			game.stageScreen.cursorColumn = dis.readShort();
			game.stageScreen.cursorRow = dis.readShort();
			game.stageScreen.viewLeft = dis.readShort();
			game.stageScreen.viewTop = dis.readShort();
			game.stageScreen.viewRight = dis.readShort();
			game.stageScreen.viewBottom = dis.readShort();
			// The unit array is replaced with exactly unitCount entries, each filled in the order
			// saveSlot writes them.
			byte unitCount = dis.readByte();
			game.stageScreen.units = new Stage[unitCount];
			for (int i=0; i<unitCount; i++) {
				game.stageScreen.units[i] = new Stage(0, 0, 0);
				game.stageScreen.units[i].unitType = dis.readByte();
				game.stageScreen.units[i].status = dis.readByte();
				game.stageScreen.units[i].team = dis.readByte();
				game.stageScreen.units[i].direction = dis.readByte();
				game.stageScreen.units[i].hpChange = dis.readByte();
				
				game.stageScreen.units[i].x = dis.readShort();
				game.stageScreen.units[i].y = dis.readShort();
				game.stageScreen.units[i].cols = dis.readShort();
				game.stageScreen.units[i].rows = dis.readShort();
				game.stageScreen.units[i].currentHp = dis.readShort();
				game.stageScreen.units[i].maxHp = dis.readShort();
				game.stageScreen.units[i].hpPerPixel = dis.readShort();
				game.stageScreen.units[i].attack = dis.readShort();
				game.stageScreen.units[i].speed = dis.readShort();
				
				byte reachXLength = dis.readByte();
				game.stageScreen.units[i].reachX = new byte[reachXLength];
				// The byte loop counter stays within range because reachXLength is at most 127.
				for (byte j=0;j<reachXLength;j++) game.stageScreen.units[i].reachX[j] = dis.readByte();
				byte reachYLength = dis.readByte();
				game.stageScreen.units[i].reachY = new byte[reachYLength];
				for (byte j=0;j<reachYLength;j++) game.stageScreen.units[i].reachY[j] = dis.readByte();
			}
			
		} catch (IOException e) {
		}
		
        dis = null;
    	bais = null;	
    	raw = null;
    	store = null;
	}
	
	/**
	 * Fills slotNames and slotValues from the index store's first record; when the store is
	 * missing, every slot is reset to the unused label with value -1.
	 */
	public void loadSlots() {
		RecordStore store = null;
		byte [] raw;
		try {
			store = RecordStore.openRecordStore(indexStore, false);
			// With no records, the defaults are set here, then getRecord(1) throws, so the catch
			// below sets them again and closes the store.
			if (store.getNumRecords() == 0) {
				for (int i=0; i<slotNames.length; i++) {
					slotNames[i] = "未使用";
					slotValues[i] = -1;
				}
			}
	        raw = store.getRecord(1);
	        store.closeRecordStore();
		} catch (RecordStoreException e) {
			closeStore(store);
			for (int i=0; i<slotNames.length; i++) {
				slotNames[i] = "未使用";
				slotValues[i] = -1;
			}
			return;
		}		
		ByteArrayInputStream bais = new ByteArrayInputStream(raw);
		DataInputStream dis = new DataInputStream(bais);	
		// Reads a name and a value for each slot; an IOException keeps what was read so far and
		// leaves the remaining entries unchanged.
		try {
			for (int i=0; i<slotNames.length; i++) {
				slotNames[i] = dis.readUTF();
				slotValues[i] = dis.readInt();
			}
		} catch (IOException e) {
		}
		
        dis = null;
    	bais = null;	
    	raw = null;
    	store = null;
	}
	
	// Closes a store that a failed read or write left open; null when it never opened.
	void closeStore(RecordStore store) {
		try {
			if (store != null) store.closeRecordStore();
		} catch (RecordStoreException e) {
		}
	}
	
	/**
	 * Releases the images through the game and drops the text arrays; init restores the arrays.
	 */
	public void dispose() {
		if (game != null) {
			game.resetImages();
		}
		softKeys = null;
		emptyMessages = null;
		overwriteMessages = null;
		promptTexts = null;
	}
	
	/**
	 * Draws the background, the prompt for the current state, four framed slots stacked from y =
	 * 28, and the soft key labels along the bottom.
	 */
	public boolean paint() {
		int availableWidth = 100;
		int slotHeight = game.font.getHeight()+8;
		
		game.drawImage(0, 0, backImage.width, backImage.height, 0, 0, backImage);
		game.graphics.setColor(255, 255, 255);
		int x = (game.width - game.font.stringWidth(promptTexts[state])) / 2;
		int y = 8;
		game.graphics.drawString(promptTexts[state], x, y, game.graphics.TOP | game.graphics.LEFT);
		y += 20;
				
		int w;
		int tw;
		for (byte i=0; i<slotNames.length; i++) {
			// With a 176-pixel screen, x is 38 and tw is 138. The left cap takes 7 pixels, edge
			// pieces of 43 pixels go at 45 and 88 until x reaches 131, and the right cap sits at
			// 131, filling exactly 100 pixels.
			x = (game.width - availableWidth) / 2;
			tw = game.width - x;
			// 배경칸 채우기
			game.graphics.setColor(0x0);
			game.graphics.fillRect(x, y, availableWidth, slotHeight);
			// 틀칸 그리기
			w = 7;
			game.drawImage(x, y, w, slotHeight, 0, 0, frameImage);
			x += w;
			while (x < tw-7) {
				w = 43;
				game.drawImage(x, y, w, 2, 7, 0, frameImage);
				game.drawImage(x, y+slotHeight-2, w, 2, 7, 18, frameImage);
				x += w;
			}
			x = (game.width - game.font.stringWidth(slotNames[i])) / 2;
			// 텍스트 출력			
			if (i == selected) {
				game.graphics.setColor(0xD8712C);
				game.graphics.drawString(slotNames[i], x-1, y+2, game.graphics.TOP | game.graphics.LEFT);
			} else {
				game.graphics.setColor(255, 255, 255);
				game.graphics.drawString(slotNames[i], x, y+3, game.graphics.TOP | game.graphics.LEFT);
			}
			game.drawImage(tw-7, y, 7, slotHeight, 0, 0, frameImage);
			y += slotHeight;
		}

		game.graphics.setColor(255, 255, 255);
		x = 5;
		y = game.height - game.font.getHeight() - 2;
		game.graphics.drawString(softKeys[state], x, y, game.graphics.TOP | game.graphics.LEFT);
		x = game.width - game.font.stringWidth(softKeys[2]) - 5;
		game.graphics.drawString(softKeys[2], x, y, game.graphics.TOP | game.graphics.LEFT);

		// The dialog is drawn last so that it covers the list.
		if (dialogOpen) drawDialog();
		
		return false;
	}

	/**
	 * Writes all four slot entries as one record. The store is deleted and recreated first, so
	 * this record gets ID 1, which loadSlots reads.
	 */
	public void saveSlots() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);	
		try {
			for (int i=0; i<slotNames.length; i++) {
				dos.writeUTF(slotNames[i]);
				dos.writeInt(slotValues[i]);
			}
		} catch (IOException e2) {
		}		
		byte[] raw = baos.toByteArray();
		
		// 일단 레코드스토어를 지운다
		try	{
			RecordStore.deleteRecordStore(indexStore);
		} catch (RecordStoreException e) {
		}		
		// 슬롯 목록을 새로 추가한다
		RecordStore store = null;
		try	{
			store = RecordStore.openRecordStore(indexStore, true);
			store.addRecord(raw, 0, raw.length);
			store.closeRecordStore();
		} catch (RecordStoreException e) {
			closeStore(store);
			return;
		}		
		dos = null;
		baos = null;
		store = null;
		raw = null;
	}
	
	/**
	 * Serialises the stage screen into the record for the given slot, using the layout that
	 * loadSlot reads back.
	 */
	public void saveSlot(int slot) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);	
		try {
			// Row and column counts are written as bytes here and repeated later as shorts;
			// loadSlot uses the bytes to size the grid.
			dos.writeByte(game.stageScreen.stageIndex);
			dos.writeByte(game.stageScreen.stageRows);
			dos.writeByte(game.stageScreen.stageColumns);
			for (int j=0; j<game.stageScreen.stageRows; j++) {
				for (int i=0; i<game.stageScreen.stageColumns; i++) {
					dos.writeByte(game.stageScreen.tiles[j][i].row);
					dos.writeByte(game.stageScreen.tiles[j][i].col);
					dos.writeByte(game.stageScreen.tiles[j][i].kind);
					dos.writeByte(game.stageScreen.tiles[j][i].owner); 
					dos.writeByte(game.stageScreen.tiles[j][i].level);
					dos.writeByte(game.stageScreen.tiles[j][i].target);
				}
			}
			dos.writeShort(game.stageScreen.mapWidth);
			dos.writeShort(game.stageScreen.mapHeight);
			dos.writeShort(game.stageScreen.stageColumns);
			dos.writeShort(game.stageScreen.stageRows);
			dos.writeShort(game.stageScreen.mapX);
			dos.writeShort(game.stageScreen.mapY);
			dos.writeShort(game.stageScreen.cursorColumn);
			dos.writeShort(game.stageScreen.cursorRow);
			dos.writeShort(game.stageScreen.viewLeft);
			dos.writeShort(game.stageScreen.viewTop);
			dos.writeShort(game.stageScreen.viewRight);
			dos.writeShort(game.stageScreen.viewBottom);
			dos.writeByte(game.stageScreen.units.length);
			for (int i=0; i<game.stageScreen.units.length; i++) {
				dos.writeByte(game.stageScreen.units[i].unitType);
				dos.writeByte(game.stageScreen.units[i].status);
				dos.writeByte(game.stageScreen.units[i].team);
				dos.writeByte(game.stageScreen.units[i].direction);
				dos.writeByte(game.stageScreen.units[i].hpChange);
				
				dos.writeShort(game.stageScreen.units[i].x);
				dos.writeShort(game.stageScreen.units[i].y);
				dos.writeShort(game.stageScreen.units[i].cols);
				dos.writeShort(game.stageScreen.units[i].rows);
				dos.writeShort(game.stageScreen.units[i].currentHp);
				dos.writeShort(game.stageScreen.units[i].maxHp);
				dos.writeShort(game.stageScreen.units[i].hpPerPixel);
				dos.writeShort(game.stageScreen.units[i].attack);
				dos.writeShort(game.stageScreen.units[i].speed);
				
				dos.writeByte(game.stageScreen.units[i].reachX.length);
				for (int j=0;j<game.stageScreen.units[i].reachX.length;j++) dos.writeByte(game.stageScreen.units[i].reachX[j]);
				dos.writeByte(game.stageScreen.units[i].reachY.length);
				for (int j=0;j<game.stageScreen.units[i].reachY.length;j++) dos.writeByte(game.stageScreen.units[i].reachY[j]);
			}			
		} catch (IOException e2) {
		}		
		byte[] raw = baos.toByteArray();
		
		RecordStore store = null;
		try	{
			store = RecordStore.openRecordStore(dataStore, true);
			
			// 처음 저장할 때는 슬롯 4개를 미리 만들어 둔다
			if (store.getNumRecords() == 0) {
				for (int i=0; i<4; i++)
					store.addRecord(raw, 0, raw.length);	
			}
			
			try	{
				store.setRecord(slot+1, raw, 0, raw.length);
			} catch (InvalidRecordIDException e) {
				store.closeRecordStore();
				return;
			}
			store.closeRecordStore();
		} catch (RecordStoreException e) {
			closeStore(store);
			return;
		}
		dos = null;
		baos = null;
		store = null;
		raw = null;
	}
}
