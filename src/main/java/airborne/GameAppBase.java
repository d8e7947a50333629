package airborne;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * GameAppBase is the main MIDlet for the application. 
 * It extends MIDlet and implements CommandListener.
 * 
 * 앱 속성으로 지정된 횟수만큼 플레이 횟수 제한을 건다.
 * 남은 횟수는 레코드스토어에 기록된다.
 */
public class GameAppBase
    extends MIDlet
    implements CommandListener {

	/**
     * 게임의 메인 화면 및 로직을 담고 있는 GameCanvas.
     * 앱 시작 시 생성되어 setCurrent()로 화면에 올려진다.
     */
	public GameCanvas screen;
	
	private final String recordStoreName = "DIGIRED_EVA_RALLYDX";	// 레코드스토어 이름
	private short playsLeft = 0;
	private short playLimit = 0;
	private String endMessage = null;
	
	/**
	 * 레코드스토어로부터 남은 플레이 회수 정보를 불러온다.
	 * @return 남은 플레이 회수 (기록을 읽지 못하면 제한 회수)
	 */
	private short loadPlayCount() {
		RecordStore store;		
		byte [] raw;
		try {
			// On first run the store does not exist, so opening without create throws. The catch
			// seeds the store with the full limit.
			store = RecordStore.openRecordStore(recordStoreName, false);
			if (store.getNumRecords() == 0) {
				savePlayCount(playLimit);
				return playLimit;
			}			
	        raw = store.getRecord(1);
	        store.closeRecordStore();
		} catch (RecordStoreException e) {
			savePlayCount(playLimit);
			return playLimit;
		}
		
		ByteArrayInputStream bais = new ByteArrayInputStream(raw);
		DataInputStream dis = new DataInputStream(bais);		
		short loadedValue;
		try {
			// The record holds one short, written by savePlayCount.
			loadedValue = dis.readShort();
		} catch (IOException e) {
			savePlayCount(playLimit);
			return playLimit;
		}
		
        dis = null;
    	bais = null;	
    	raw = null;
    	store = null;
    	return loadedValue;
	}
	
	/**
	 * 레코드스토어에 남은 플레이 회수 정보를 새로 저장한다.
	 * @param value 저장할 회수
	 */
	private void savePlayCount(short value)	{
		// 바이트 어레이화한다
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		
		try {
			dos.writeShort(value);
		} catch (IOException e2) {
			return;
		}		
		byte[] raw = baos.toByteArray();
        
		// 일단 레코드스토어를 지운다
		try	{
			// The store is deleted and recreated so the count is always record ID 1, which
			// loadPlayCount reads. Failing to delete a store that does not exist is ignored.
			RecordStore.deleteRecordStore(recordStoreName);
		} catch (RecordStoreException e) {
		}	
		
		// 레코드를 새로 추가한다
		RecordStore store;
		try	{
			store = RecordStore.openRecordStore(recordStoreName, true);
			store.addRecord(raw, 0, raw.length);
			store.closeRecordStore();
		} catch (RecordStoreException e) {
			return;
		}
		
		dos = null;
		baos = null;
		store = null;
		raw = null;
	}
	
	/**
	 * AppBase constructor.
	 * Initializes the GameAppBase class.
	 */
	public GameAppBase() {
		playLimit = 0;
		playsLeft = 0;
		endMessage = null;
	}
	
	/**
	 * Command listener method for handling commands.
	 * Called when a command is issued.
	 * 
	 * @param command the command that was issued.
	 * @param disp the Displayable object associated with the command.
	 */
	public void commandAction(Command command, Displayable disp) {
		// 종료
	    {
	    	// Every command exits. The OK on the end-message form is the only command registered
	    	// here.
	    	notifyDestroyed();
	    }
	}

	/**
	 * Called when the MIDlet is destroyed.
	 * Completely releases resources.
	 */
	protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		/* This is called when the MIDlet is terminated.
		 * Use it to release resources. */
		
		// 클래스 인스턴스 해제
		screen = null;
	}

	/**
	 * Called when the MIDlet is paused.
	 */
	protected void pauseApp() {
		/* This is called when the MIDlet is paused. */
		
	}

	/**
	 * Called when the MIDlet is resumed.
	 */
	protected void startApp() throws MIDletStateChangeException {
		/* This is called when the MIDlet is started/resumed. */ 

		// 제한 회수 확인 및 차감
		Displayable displayable = Display.getDisplay(this).getCurrent();
	    // getCurrent() is null only on the first start. A resume after pauseApp puts the existing
	    // screen back instead of counting another play.
	    if (displayable == null) {
	    	String param;
	    	try {
	    		param = getAppProperty("DigitalRed-Define-2");
	    		// A missing or non-numeric property ends up in the catch and leaves the limit at
	    		// 0, which turns the limit off below.
	    		playLimit = Short.parseShort(param);
	    	} catch (Exception e) {
	    		playLimit = 0;
	    	}
	    
	    // Only a positive limit touches the record store. With 0 or less, the canvas starts
	    // without any count.
	    if (playLimit > 0) {
	    
	    // 제한 회수를 확인하고, 0이 아닌경우 회수를 1 줄여주고 플레이를 시작한다
	    	playsLeft = loadPlayCount();
	    	if (playsLeft == 0) {
	    		
	    		// 종료 메시지를 불러온다
	    		try {
	    			endMessage = getAppProperty("DigitalRed-Define-3");
	    		} catch (Exception e) {
	    			endMessage = null;
	    		}	    		
	    		if (endMessage == null) {	    			
	    			endMessage = "used up";
	    		}
	    		
	    		// 종료 메시지를 표시한다	    		
	    		Form form = new Form(null);
	    		form.append(endMessage);   		
	    		form.addCommand(new Command("OK", Command.EXIT, 1));
	    		form.setCommandListener(this);
	    		Display.getDisplay(this).setCurrent(form);	

	    		// Returns without creating the canvas. The only way out is the OK command on this
	    		// form.
	    		return;
	    	} else {
	    		// 이용가능 회수를 하나 줄이고 다시 저장해놓는다
	    		playsLeft--;
	    		// The lowered count is saved before the canvas starts, so leaving mid-game still
	    		// uses up the play. With a limit of 3, the first launch stores 2, and the fourth
	    		// launch finds 0 and shows the end message.
	    		savePlayCount(playsLeft);
	    	}
	    }
		// 메인 캔버스 화면을 생성한다	    
	    	screen = new GameCanvas(this);
	    	
	    	// 생성한 캔버스 화면을 표시한다
	        Display.getDisplay(this).setCurrent(screen);
	        
	        // 게임 타이머를 가동시킨다
	        screen.startTimer();
	    } else {
			Display.getDisplay(this).setCurrent(displayable);
	    }
	}
}
