/*
 * Two-page settings menu that edits the static settings array: page 0 shows entries 0 and 1, page
 * 1 entries 2 and 3, and each value cycles between 1 and a limit. enter resets the cursor and
 * derives the first two limits from the highest level reached. Up and down move between the two
 * rows, and left and right cycle the selected value and flash the matching arrow. Confirm moves to
 * page 1 or, from page 1, saves and posts layer commands that start the game; key -7 posts
 * commands back to car selection from page 0, or returns to page 0.
 */
package unnamed;

import Hello.HelloMidlet;
import Hello.game.HelloGameMain;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class SettingsScene implements GameScene, ScreenLifecycle, ScreenInput {
	/**
	 * Set once a key posts layer commands; onKey then ignores every key until enter clears it.
	 */
	public boolean exiting = false;
	private int page = 0;
	private int elapsed;
	/**
	 * Selected row, 0 or 1; page*2+row indexes settings and settingsLimits.
	 */
	private byte row = 0;
	private TextRenderer normalFont;
	private TextRenderer highlightFont;
	/**
	 * Static, so choices outlive this scene; paint shows each value as one character, which fits
	 * because limits never exceed 9.
	 */
	public static int[] settings = new int[]{1 , 1, 1, 1};
	private int[] settingsLimits = new int[4];
	private char lastDirection = ' '; 
	/**
	 * Counts paint calls left before lastDirection is reset to a space; each left or right press
	 * sets it to 10.
	 */
	private int flashTimer = 0;
	
	
	public final void enter(final Object data) {
		elapsed = 0;
		exiting = false;
		row = 0;
		page = 0;
		// The checks run in order, so a later one overrides an earlier one; for entry 0,
		// maxLevelReached 4 gives 2, 6 gives 3, 10 gives 4.
		if (HelloGameMain.maxLevelReached <= 2) {
			settingsLimits[0] = 1;
		}
		if (HelloGameMain.maxLevelReached >= 3) {
			settingsLimits[0] = 2;
		}
		if (HelloGameMain.maxLevelReached >= 5) {
			settingsLimits[0] = 3;
		}
		if (HelloGameMain.maxLevelReached > 9) {
			settingsLimits[0] = 4;
		}
		// For entry 1, maxLevelReached 5 gives 2, 8 gives 3, 10 or more gives 4.
		if (HelloGameMain.maxLevelReached <= 3) {
			settingsLimits[1] = 1;
		}
		if (HelloGameMain.maxLevelReached >=4 && HelloGameMain.maxLevelReached <=7) {
			settingsLimits[1] = 2;
		}
		if (HelloGameMain.maxLevelReached >= 8) {
			settingsLimits[1] = 3;
		}
		if (HelloGameMain.maxLevelReached >= 10) {
			settingsLimits[1] = 4;
		}
		settingsLimits[2] = 4; 
		settingsLimits[3] = 9;
	}
	public final void exit() {
		
	}
	public final void update(final int delta) {
		elapsed += delta;
	}
	
	
	/**
	 * The prefix text is followed by a newline and a placeholder; paint overwrites that
	 * placeholder, at prefix length plus one, with the value's digit.
	 */
	private StringBuffer opponentCountText = new StringBuffer(HelloMidlet.STR_BUFF_ILOSC_PRZEC.toString() + "\n ");
	private StringBuffer speedText = new StringBuffer(HelloMidlet.STR_BUFF_SZYBK_PRZEC.toString() + "\n ");

	/**
	 * Rebuilt on every paint, because the board size is shown as a text rather than a digit.
	 */
	private StringBuffer boardSizeText = new StringBuffer();
	private StringBuffer roundsText = new StringBuffer(HelloMidlet.STR_BUFF_ILOSC_RUND.toString() + "\n ");

	
	public final void load() {
		normalFont = RendererRegistry.getPrimaryRenderer();
		highlightFont = RendererRegistry.getSecondaryRenderer();
	}
	public final void onShow(final Object data) {
		
	}
	public final void release() {
		System.gc();
	}
	public final void onHide() {
		
	}
	public final void paint(final Graphics g) {
		// czyscimy ekran
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		
		g.translate(0, 0);
		g.setClip(0, 0, 240, 320);
		g.drawImage(HelloGameMain.menuImage,(240 - HelloGameMain.menuImage.getWidth()) / 2,
				(320 - HelloGameMain.menuImage.getHeight()) / 2 ,
				0);


		
		
		if(page == 0){
			// '0' plus 3 yields the character '3'.
			opponentCountText.setCharAt(HelloMidlet.STR_BUFF_ILOSC_PRZEC.length() + 1, (char) ('0' + settings[0]));
			(row == 0 ? highlightFont : normalFont)
			.drawTextCentered(g, 240, 160 - 3 * normalFont.lineHeight, opponentCountText);
			
			speedText.setCharAt(HelloMidlet.STR_BUFF_SZYBK_PRZEC.length() + 1, (char) ('0' + settings[1]));
			(row == 1 ? highlightFont : normalFont)
			.drawTextCentered(g, 240, 160 + 1 * normalFont.lineHeight, speedText);
			
		}
		if(page == 1){
			
			boardSizeText.delete(0, boardSizeText.length());
			boardSizeText.insert(0, HelloMidlet.STR_BUFF_ROZMIAR_PLANSZY);
			boardSizeText.append("\n");
			if(settings[2] == 1){
				boardSizeText.append(HelloMidlet.STR_BUFF_ROZMIAR_1);
			}
			if(settings[2] == 2){
				boardSizeText.append(HelloMidlet.STR_BUFF_ROZMIAR_2);
			}
			if(settings[2] == 3){
				boardSizeText.append(HelloMidlet.STR_BUFF_ROZMIAR_3);
			}
			if(settings[2] == 4){
				boardSizeText.append(HelloMidlet.STR_BUFF_ROZMIAR_4);
			}
			
			(row == 0 ? highlightFont : normalFont)
			.drawTextCentered(g, 240, 160 - 3 * normalFont.lineHeight, boardSizeText);			


			roundsText.setCharAt(HelloMidlet.STR_BUFF_ILOSC_RUND.length() + 1, (char) ('0' + settings[3]));
			(row == 1 ? highlightFont : normalFont)
			.drawTextCentered(g, 240, 160 + 1 * normalFont.lineHeight, roundsText);		
		}

		
		// Dolny pasek menu ******************************************
		ImageDrawer.drawRegion(
				g,
				HelloGameMain.softKeyLeft,
				0, 0,
				HelloGameMain.softKeyLeft.getWidth() / 2,
				HelloGameMain.softKeyLeft.getHeight(),
				0,
				320 - HelloGameMain.softKeyLeft.getHeight() );
		
		ImageDrawer.drawRegion(
				g,
				HelloGameMain.softKeyRight,
				0, 0,
				HelloGameMain.softKeyRight.getWidth() / 3,
				HelloGameMain.softKeyRight.getHeight(),
				240 - HelloGameMain.softKeyRight.getWidth() / 3 ,
				320 - HelloGameMain.softKeyRight.getHeight() );
		
		
		
		// Strzalki zmiany *******************************************
		ImageDrawer.drawRegion(
				g,
				
				HelloGameMain.arrowLeft,
				(lastDirection != 'l') ? HelloGameMain.arrowLeft.getWidth() / 2 : 0,
				0,
				HelloGameMain.arrowLeft.getWidth() / 2,
				HelloGameMain.arrowLeft.getHeight(),
				20 - HelloGameMain.arrowLeft.getWidth() / 2,
				160 - 2 * normalFont.lineHeight + 4 * row * normalFont.lineHeight);

		// Each arrow image holds two frames side by side; the first shows while lastDirection
		// matches, the second otherwise. With lineHeight 12, row 0 puts the arrows at y 136 and
		// row 1 at y 184.
		ImageDrawer.drawRegion(
				g,
				HelloGameMain.arrowRight,
				(lastDirection != 'r') ? HelloGameMain.arrowRight.getWidth() / 2 : 0,
				0,
				HelloGameMain.arrowRight.getWidth() / 2,
				HelloGameMain.arrowRight.getHeight(),
				220,
				160 - 2 * normalFont.lineHeight + 4 * row * normalFont.lineHeight);
		
		// Timed in paint calls: after a press the first arrow frame stays through 11 paints, and
		// the 11th paint then resets lastDirection.
		if(flashTimer > 0){
			flashTimer --;	
		}else{
			lastDirection = ' ';
		}
		


		
		// Przywrocenie przesuniecia i obszaru przycinania
		g.translate(0, 0);
		g.setClip(0, 0, 240, 320);
	}
	public final void onTick(final int delta) {
		
	}
	public final void onKey(final int key) {
		if (exiting) return;
		
		// Row wraps, so moving up from row 0 selects row 1.
		if(key ==-1 || key == Canvas.KEY_NUM2){
			row--;
			if (row < 0) row = 1;
			return;
		}
		if(key ==-2 || key == Canvas.KEY_NUM8){
			row++;
			if (row > 1) row = 0;
			return;
		}

		if(key ==-3 || key == Canvas.KEY_NUM4){
			// Decrement wraps to the limit: with limit 4, pressing left at 1 gives 4.
			settings[page*2+row]--;
			if (settings[page*2+row] < 1) settings[page*2+row] = settingsLimits[page*2+row];
			lastDirection = 'l';	
			flashTimer = 10;		
			return;
		}
		if(key ==-4 || key == Canvas.KEY_NUM6){
			settings[page*2+row]++;
			// Increment wraps to 1: with limit 9, pressing right at 9 gives 1.
			if (settings[page*2+row] > settingsLimits[page*2+row]) settings[page*2+row] = 1;
			lastDirection = 'r';
			flashTimer = 10;
			return;
		}
		if(key ==-5 || key == Canvas.KEY_NUM5 || key ==-6){
			if (page == 1) {
				exiting = true;
				HelloMidlet.saveStateToRMS();
				LayerSystem layerSystem = GameContext.getLayerSystem();
				
				// The level goes to the game logic layer as the first start byte, followed by
				// GameScreen.customMode.
				HelloGameMain.spareByte = (byte) HelloGameMain.currentLevel;
				

				// Commands are only queued here; the layer system applies them later, closing this
				// menu's three layers and pushing the game's.
				layerSystem.postCommand(LayerSystem.Cmd_Close,
						HelloMidlet.idLayerOwnLevelInput);
				layerSystem.postCommand(LayerSystem.Cmd_Close,
						HelloMidlet.idLayerOwnLevelVideo);
				layerSystem.postCommand(LayerSystem.Cmd_Close,
						HelloMidlet.idLayerOwnLevelLogic);
				
				
				byte[] startData = new byte[2];
				startData[0] = HelloGameMain.spareByte;
				startData[1] = GameScreen.customMode;
	
				

				
				layerSystem.postCommand(LayerSystem.Cmd_Push,
						HelloMidlet.idLayerGameVideo);
				layerSystem.postCommand(LayerSystem.Cmd_Push,
						HelloMidlet.idLayerGameInput);
				layerSystem.postCommandWithData(LayerSystem.Cmd_Push,
						HelloMidlet.idLayerGameLogic, startData);
				
				
				return;
			}
			page = 1;
			return;
		}
		if(key ==-7 ){
			if (page == 0) {
				exiting = true;
				LayerSystem layerSystem = GameContext.getLayerSystem();
				layerSystem.postCommand(LayerSystem.Cmd_Close,
						HelloMidlet.idLayerOwnLevelInput);
				layerSystem.postCommand(LayerSystem.Cmd_Close,
						HelloMidlet.idLayerOwnLevelVideo);
				layerSystem.postCommand(LayerSystem.Cmd_Close,
						HelloMidlet.idLayerOwnLevelLogic);

				layerSystem.postCommand(LayerSystem.Cmd_Push,
						HelloMidlet.idLayerCarSelectVideo);

				layerSystem.postCommandWithData(LayerSystem.Cmd_Push,
						HelloMidlet.idLayerCarSelectInput, "OwnGame");
				
				
				layerSystem.postCommandWithData(LayerSystem.Cmd_Push,
						HelloMidlet.idLayerCarSelectLogic, new Byte(HelloGameMain.spareByte));
				return;
			}
			page = 0;
			return;
		}
		
	}
	
	
}
