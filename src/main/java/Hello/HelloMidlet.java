/*
 * Sets up a MIDlet's screens, fonts, background music and saved progress, all held in static
 * fields that other classes read and write. initializeApp registers each screen object as video,
 * input and logic layers with the shared LayerSystem and keeps the returned ids so screens can
 * later be shown or hidden by command. At startup only the loading screen and the FPS counter are
 * shown. Progress lives in one record of a record store: saveStateToRMS writes the same field
 * sequence that loadFromRMS reads back. The music methods create a looping MIDI player on first
 * use.
 */
package Hello;

import Hello.game.HelloGameMain;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import selmelix.JMMidlet;

import unnamed.SplashScene;
import unnamed.MenuScene;
import unnamed.SettingsScene;
import unnamed.LayerSystem;
import unnamed.HelpScreen;
import unnamed.GameContext;
import unnamed.FpsCounter;
import unnamed.MainMenu;
import unnamed.TextRenderer;
import unnamed.LevelSelectScreen;
import unnamed.LoadingScreen;
import unnamed.MainMenuScreen;
import unnamed.GameScreen;
import unnamed.RendererRegistry;
import unnamed.TitleScreen;

/**
 * Subclass of JMMidlet; the lifecycle methods below are hooks called by that base class.
 */
public class HelloMidlet extends JMMidlet{
    /**
     * Set in the constructor, so any class can reach the running MIDlet statically once it has
     * been constructed.
     */
    public static HelloMidlet midlet;
    /**
     * The screen and resolution constants are all 240 by 320 pixels, and both screen offsets are
     * zero.
     */
    public static final short SCREEN_WIDTH = 240;
    public static final short SCREEN_HEIGHT = 320;
    /**
     * Glyph cell size in pixels, passed to both text renderers in initializeApp.
     */
    public static final byte FONT_WIDTH = 12;
    public static final byte FONT_HEIGHT = 14;
    public static final short RESOLUTION_WIDTH = 240;
    public static final short RESOLUTION_HEIGHT = 320;
    public static final short RES_Y = 320;
    public static final int wspolcz = 256;

    public static final short SCREEN_OFFSET_X = 0;
    public static final short SCREEN_OFFSET_Y = 0;
    /**
     * Extra glyphs passed with the font images to both text renderers, so the bitmap fonts can
     * draw Polish letters and punctuation.
     */
    public static final char[] SPECIAL_CHARACTERS = 
    {'ą','ć','ę','ł','ń','ó','ś','ż','ź',
     '.',',','?',':','!','-','@','_'};

	/**
	 * UI texts in Polish. An embedded newline starts a new text line, so the line layout is fixed
	 * in the strings themselves.
	 */
	public static final StringBuffer STR_BUFF_MUSIC = new StringBuffer("czy włączyć\nmuzykę?");
	public static final StringBuffer STR_BUFF_EXIT = new StringBuffer("czy na pewno\nchcesz wyjść?");
	public static final StringBuffer STR_BUFF_LEVEL = new StringBuffer("wybierz\npoziom ");
	public static final StringBuffer STR_BUFF_SWIAT = new StringBuffer("wybierz\nswiat ");
	public static final StringBuffer STR_BUFF_ROZMIAR_PLANSZY = new StringBuffer("rozmiar\nplanszy:");
	public static final StringBuffer STR_BUFF_ROZMIAR_1 = new StringBuffer("mały");
	public static final StringBuffer STR_BUFF_ROZMIAR_2 = new StringBuffer("średni");
	public static final StringBuffer STR_BUFF_ROZMIAR_3 = new StringBuffer("duży");
	public static final StringBuffer STR_BUFF_ROZMIAR_4 = new StringBuffer("bardzo duży");
	public static final StringBuffer STR_BUFF_ILOSC_PRZEC = new StringBuffer("ilosc\nprzeciwnikow:");
	public static final StringBuffer STR_BUFF_SZYBK_PRZEC = new StringBuffer("szybkosc\nprzeciwnikow:");
	public static final StringBuffer STR_BUFF_ILOSC_RUND = new StringBuffer("\nilosc rund:");
	public static final StringBuffer STR_BUFF_ZABLOWKOWANY = new StringBuffer("zablokowany");
	public static final StringBuffer STR_BUFF_POJAZD = new StringBuffer("wybierz\npojazd");
	public static final StringBuffer STR_BUFF_POJAZD_NOWY = new StringBuffer("odblokowano\npojazd");
	public static final StringBuffer STR_BUFF_POJAZD_KONIEC = new StringBuffer("ukończyłeś\ngrę\ngratulacje!");
	public static final StringBuffer STR_BUFF_PREDKOSC = new StringBuffer("predkosc ");
	public static final StringBuffer STR_BUFF_YES = new StringBuffer("tak");
	public static final StringBuffer STR_BUFF_NO = new StringBuffer("nie");
	public static final StringBuffer STR_BUFF_MENU_POWROT = new StringBuffer("kontynuacja");
	public static final StringBuffer STR_BUFF_MENU_NOWA_GRA = new StringBuffer("nowa gra");
	public static final StringBuffer STR_BUFF_MENU_WŁASNY_POZIOM = new StringBuffer("własny poziom");
	public static final StringBuffer STR_BUFF_MENU_AUTORZY = new StringBuffer("autorzy");
	public static final StringBuffer STR_BUFF_MENU_POMOC = new StringBuffer("pomoc");
	public static final StringBuffer STR_BUFF_GAME_RUNDA_PRZEGRANA = new StringBuffer("  runda \nprzegrana");
	public static final StringBuffer STR_BUFF_GAME_RUNDA_WYGRANA = new StringBuffer("  runda \n wygrana! ");
	public static final StringBuffer STR_BUFF_GAME_KONIEC_POZIOMU = new StringBuffer("ukończyłeś\n  poziom! ");
	public static final StringBuffer STR_BUFF_GAME_JESZCZE_RAZ = new StringBuffer("spróbuj\njeszcze raz");
	public static final StringBuffer STR_BUFF_GAME_REMIS = new StringBuffer("remis");
	public static final StringBuffer STR_BUFF_GAME_START = new StringBuffer("start!");
	public static final StringBuffer STR_BUFF_GAME_WLASNY_POZIOM = new StringBuffer("własny poziom");
	public static final StringBuffer STR_BUFF_GAME_POZIOM = new StringBuffer("poziom");
	public static final StringBuffer STR_BUFF_GAME_JEDEN = new StringBuffer("1");
	public static final StringBuffer STR_BUFF_GAME_DWA = new StringBuffer("2");
	public static final StringBuffer STR_BUFF_GAME_TRZY = new StringBuffer("3");
	public static final StringBuffer STR_BUFF_AUTORZY = new StringBuffer("\n- kod -\n\njan kowalski\npiotr nowak\n\n- grafika -\n\nanna\nstudio przyklad\n\n- muzyka -\n\nkompozytor");
	/**
	 * Help text is one long buffer broken into short lines so it fits the screen width when
	 * scrolled.
	 */
	public static final StringBuffer STR_BUFF_POMOC = new StringBuffer("pomoc do gry\n\nnaciśnij lewy\nklawisz, 5 lub\nfire aby \nzatwierdzić.\n\nnaciśnij prawy\nklawisz aby\npowrócić lub\nwyjść z gry.\n\nw trakcie gry\nsteruj pojazdem\nprzy pomocy\njoysticka lub\nklawiszy 4 i 6.\n\nwciśnij fire\nlub 5 aby użyć\nbonusa.\n\nwciśnij klawisz\n@kratka@ aby\nwłączyć lub\nwyłączyć muzykę.\n\ncelem gry jest\nzniszczenie\nwszystkich\nprzeciwników.\n\nwróg ginie\ngdy wpadnie\nna ścianę\ngracza, własną\nlub ścianę\nograniczającą.\n\naktywni prze-\nciwnicy sa\nwidoczni w\nlewym górnym\nrogu ekranu.\n\nnależy omijać\nściany tak aby\nnie zostać\nzniszczonym.\n\nbonusy:\n\n   spowolnienie\n   przeciwników\n\n\n   przys-\n   pieszenie\n   gracza\n\n   wymazanie\n   ścian\n   gracza\n\n   spowolnienie\n   pojazdu\n\n\n   przenikanie\n   przez\n   ściany\n");
    /**
     * Classpath resource that loadMusic opens as the MIDI stream.
     */
    public static final String MIDI_FILENAME = "/music.mid";
    public static final int MENU_BACKGROUND_COLOR = 0;
    /**
     * Resource paths of the four built-in levels.
     */
    public static final String[] LEVEL_NAMES = {"/level1.wml","/level2.wml","/level3.wml","/level4.wml"};
	/**
	 * Layer ids returned by the LayerSystem add methods in initializeApp; screens post show and
	 * hide commands with these ids.
	 */
	public static int idLayerLoadResVideo;
	public static int idLayerLoadResLogic;
	public static int idLayerGameVideo;
	public static int idLayerGameLogic;
        public static int idLayerGameInput;
	public static int idLayerTopmostVideo;
        public static int idLayerTopmostLogic;
	public static int idLayerTopmostInput;
        public static int idLayerQuestionVideo;
        public static int idLayerQuestionInput;
        public static int idLayerSplashVideo;
        public static int idLayerSplashLogic;
        public static int idLayerSplashInput;
        public static int idLayerMenuVideo;
        public static int idLayerMenuLogic;
        public static int idLayerMenuInput;
        public static int idLayerPomocVideo;
        public static int idLayerPomocLogic;
        public static int idLayerPomocInput;
        public static int idLayerLevelSelectVideo;
        public static int idLayerLevelSelectLogic;
        public static int idLayerLevelSelectInput;
        public static int idLayerOwnLevelVideo;
        public static int idLayerOwnLevelLogic;
        public static int idLayerOwnLevelInput;
        public static int idLayerWorldSelectVideo;
        public static int idLayerWorldSelectLogic;
        public static int idLayerWorldSelectInput;
        public static int idLayerCarSelectVideo;
        public static int idLayerCarSelectLogic;
        public static int idLayerCarSelectInput;
        public static int idLayerDebugVideo;
        /**
         * True only after startMusic has started the player; the lifecycle hooks check it to
         * decide whether to resume or stop playback.
         */
        public static boolean musicOn = false;
        public static boolean gameOn = false;
        public static HelloGameMain gameMain;
        public static Player musicPlayer;
        /**
         * Set by loadFromRMS on a successful read and cleared by deleteStateFromRMS, so it tells
         * whether saved progress exists.
         */
        public static boolean gameInRMS = false;
        public static boolean showDebug = false;

	/**
	 * Publishes the instance through the static midlet field as soon as the platform constructs
	 * it.
	 */
	public HelloMidlet(){
            midlet=this;
	}


	/**
	 * Builds every screen once and registers it with the layer manager, then shows the loading and
	 * topmost layers, creates the game controller, loads fonts and restores saved state. Layers
	 * for screens such as the menu or help are registered but stay hidden until some other code
	 * posts Cmd_Show with their ids.
	 */
	public void initializeApp(){
            LayerSystem manager = GameContext.getLayerSystem();
            // The game screen gets video, input and logic layers; its object is also handed to
            // HelloGameMain below.
            GameScreen gameScreen = new GameScreen();
            idLayerGameVideo = manager.addVideoLayer(gameScreen);
            idLayerGameInput = manager.addInputLayer(gameScreen);
            idLayerGameLogic = manager.addLogicLayer(gameScreen);
            // The loading screen has no input layer, so it only draws and updates.
            LoadingScreen loadResScreen = new LoadingScreen();
            idLayerLoadResVideo = manager.addVideoLayer(loadResScreen);
            idLayerLoadResLogic = manager.addLogicLayer(loadResScreen);
            // The FPS counter takes all three layer kinds and is one of the layers shown at start.
            FpsCounter fpsCounter = new FpsCounter();
            idLayerTopmostVideo = manager.addVideoLayer(fpsCounter);
            idLayerTopmostInput = manager.addInputLayer(fpsCounter);
            idLayerTopmostLogic = manager.addLogicLayer(fpsCounter);
            // The question dialog gets only video and input layers, with no logic layer.
            MenuScene questionMenuScreen = new MenuScene();
            idLayerQuestionVideo = manager.addVideoLayer(questionMenuScreen);
            idLayerQuestionInput = manager.addInputLayer(questionMenuScreen);
            SplashScene splashScreen = new SplashScene();
            idLayerSplashVideo = manager.addVideoLayer(splashScreen);
            idLayerSplashInput = manager.addInputLayer(splashScreen);
            idLayerSplashLogic = manager.addLogicLayer(splashScreen);
            MainMenuScreen menuScreen = new MainMenuScreen();
            idLayerMenuVideo = manager.addVideoLayer(menuScreen);
            idLayerMenuInput = manager.addInputLayer(menuScreen);
            idLayerMenuLogic = manager.addLogicLayer(menuScreen);
            HelpScreen helpScreen = new HelpScreen();
            idLayerPomocVideo = manager.addVideoLayer(helpScreen);
            idLayerPomocInput = manager.addInputLayer(helpScreen);
            idLayerPomocLogic = manager.addLogicLayer(helpScreen);
            LevelSelectScreen levelSelectScreen = new LevelSelectScreen();
            idLayerLevelSelectVideo = manager.addVideoLayer(levelSelectScreen);
            idLayerLevelSelectInput = manager.addInputLayer(levelSelectScreen);
            idLayerLevelSelectLogic = manager.addLogicLayer(levelSelectScreen);
            SettingsScene levelSettingsScreen = new SettingsScene();
            idLayerOwnLevelVideo = manager.addVideoLayer(levelSettingsScreen);
            idLayerOwnLevelInput = manager.addInputLayer(levelSettingsScreen);
            idLayerOwnLevelLogic = manager.addLogicLayer(levelSettingsScreen);
            TitleScreen worldSelectScreen = new TitleScreen();
            idLayerWorldSelectVideo = manager.addVideoLayer(worldSelectScreen);
            idLayerWorldSelectInput = manager.addInputLayer(worldSelectScreen);
            idLayerWorldSelectLogic = manager.addLogicLayer(worldSelectScreen);
            MainMenu carSelectScreen = new MainMenu();
            idLayerCarSelectVideo = manager.addVideoLayer(carSelectScreen);
            idLayerCarSelectInput = manager.addInputLayer(carSelectScreen);
            idLayerCarSelectLogic = manager.addLogicLayer(carSelectScreen);
            // Only these five layers are made visible at start: loading video and logic, and all
            // three topmost layers.
            manager.postCommand(LayerSystem.Cmd_Show,idLayerLoadResVideo);
            manager.postCommand(LayerSystem.Cmd_Show,idLayerLoadResLogic);
            manager.postCommand(LayerSystem.Cmd_Show,idLayerTopmostVideo);
            manager.postCommand(LayerSystem.Cmd_Show,idLayerTopmostInput);
            manager.postCommand(LayerSystem.Cmd_Show,idLayerTopmostLogic);
            // The game controller wraps the game screen and listens to the navigator, so it
            // receives its navigation events.
            gameMain = new HelloGameMain(gameScreen);
            GameContext.getNavigator().addListener(gameMain);
            // Both font images must load before setFont is called. An IOException is only printed,
            // which leaves the renderers without these fonts and the images possibly unset.
            try{
                HelloGameMain.fontWhiteImage = Image.createImage("/font/font_white.png");
                HelloGameMain.fontBlueImage = Image.createImage("/font/font_blue.png");
                TextRenderer fontWhite = RendererRegistry.getPrimaryRenderer();
                fontWhite.setFont(HelloGameMain.fontWhiteImage,FONT_WIDTH,FONT_HEIGHT,SPECIAL_CHARACTERS);
                TextRenderer fontBlue = RendererRegistry.getSecondaryRenderer();
                fontBlue.setFont(HelloGameMain.fontBlueImage,FONT_WIDTH,FONT_HEIGHT,SPECIAL_CHARACTERS);
            }catch(IOException e){
                e.printStackTrace();
            }
            // With no readable save, progress starts at level 1 and the menu's continue option is
            // hidden.
            if(!loadFromRMS()){
                HelloGameMain.maxLevelReached = 1;
                MainMenuScreen.continueHidden = true;
            }
	}
        
        /**
         * Resumes music only if it was playing before; the flag is not changed here.
         */
        public void onStart() {
            if(musicOn) {
                startMusic();
            }
        }
        
        /**
         * Stops the player on pause while keeping musicOn set, so the next onStart restarts
         * playback.
         */
        public void onPause() {
            if(musicOn) {
                stopMusic();
            }
        }
        
        public void onDestroy() {
            if(musicOn) {
                stopMusic();
            }
        }
        
        /**
         * Creates the player only once. Later calls do nothing while musicPlayer is non-null.
         */
        public void loadMusic() {
            if(musicPlayer == null) {
                InputStream inputStream = getClass().getResourceAsStream(MIDI_FILENAME);
                try{
                    // Realize then prefetch gets the player ready, so start has less work to do
                    // when it is called.
                    musicPlayer = Manager.createPlayer(inputStream, "audio/midi");
                    musicPlayer.realize();
                    musicPlayer.prefetch();
                    // A loop count of -1 makes the MIDI repeat without end.
                    musicPlayer.setLoopCount(-1);
                    musicPlayer.getControl("VolumeControl");
                }catch(Exception exception) {
                    exception.printStackTrace();
                    throw new RuntimeException(exception.toString());
                }
            }
        }
        
        /**
         * Loads the player lazily on first use, then starts it.
         */
        public void startMusic() {
            if(musicPlayer == null) {
                loadMusic();
            }
            try  {
                    musicPlayer.start();
                    // Set only after start returns without error, so musicOn stays false when
                    // playback fails.
                    musicOn = true;
            } catch(MediaException mediaException) {
                mediaException.printStackTrace();
                throw new RuntimeException(mediaException.toString());
            }
        }
        
        /**
         * Does nothing when no player has been created yet. A MediaException from stop is rethrown
         * unchecked.
         */
        public void stopMusic() {
            if(musicPlayer != null) {
                try {
                    musicPlayer.stop();
                } catch(MediaException mediaException) {
                    mediaException.printStackTrace();
                    throw new RuntimeException(mediaException.toString());
                }
            }
        }
	
	/**
	 * Serializes progress into one byte array and stores it as the single record of the store,
	 * creating the store if needed. Errors are printed and swallowed, so a failed save leaves the
	 * previous record unchanged.
	 */
	public static void saveStateToRMS() {
            try{
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);
                // Field order and width must match loadFromRMS exactly. writeByte keeps only the
                // low 8 bits, so maxLevelReached survives only while it stays within a byte.
                dos.writeByte(HelloGameMain.maxLevelReached);
                dos.writeInt(HelloGameMain.currentLevel);
                dos.writeInt(HelloGameMain.playerWins);
                dos.writeInt(HelloGameMain.opponentWins);
                dos.writeInt(HelloGameMain.selectedCar);
                dos.writeInt(HelloGameMain.maxCarUnlocked);
                // Assumes SettingsScene.settings holds at least four entries. The record is 1 byte
                // plus 5 ints plus 4 ints, which makes 1 + 20 + 16 = 37 bytes.
                for(int i = 0; i<4; i++) {
                    dos.writeInt(SettingsScene.settings[i]);
                }
                // The bytes are taken before the streams are closed; DataOutputStream writes
                // straight through to the byte array, so nothing is left unflushed.
                byte[] record = baos.toByteArray();
                dos.close();
                baos.close();
                // The second argument creates the store on the first save.
                RecordStore recordStore = RecordStore.openRecordStore("Prototyp", true);
                // In a new store the first addRecord gets record id 1, which is the id the else
                // branch and loadFromRMS use.
                if(recordStore.getNumRecords() == 0) {
                    recordStore.addRecord(record, 0, record.length);
                }else{
                    recordStore.setRecord(1,record, 0, record.length);
                }
                recordStore.closeRecordStore();
            }catch(Exception exception){
                exception.printStackTrace();
            }
	}

        /**
         * Reads record 1 back into the same static fields in the same order it was written. It
         * returns true only when the whole read succeeds.
         */
        public boolean loadFromRMS() {
            try{
                // Passing false means a missing store throws, which lands in the catch and reports
                // that no save exists.
                RecordStore recordStore = RecordStore.openRecordStore("Prototyp",false);
                byte[] record = recordStore.getRecord(1);
                ByteArrayInputStream bais = new ByteArrayInputStream(record);
                DataInputStream dis = new DataInputStream(bais);
                // readByte sign-extends, so a stored value above 127 would come back negative.
                HelloGameMain.maxLevelReached = dis.readByte();
                HelloGameMain.currentLevel = dis.readInt();
                HelloGameMain.playerWins = dis.readInt();
                HelloGameMain.opponentWins = dis.readInt();
                HelloGameMain.selectedCar = dis.readInt();
                HelloGameMain.maxCarUnlocked = dis.readInt();
                // A record shorter than the 37 expected bytes throws an EOFException here. Fields
                // read before that point keep their new values, but the method still reports
                // failure.
                for(int i = 0; i<4; i++) {
                    SettingsScene.settings[i] = dis.readInt();
                }
                dis.close();
                bais.close();
                recordStore.closeRecordStore();
                gameInRMS = true;
            }catch(Exception exception){
                // Every failure, whether missing store, missing record or short data, is logged
                // and treated as having no save.
                System.out.println(":: RecordStore exception (game state) "+ exception.toString());
                gameInRMS = false;
            }
            return gameInRMS;
	}

	/**
	 * Deletes the whole store, so the next save creates it again and adds record 1 afresh.
	 */
	public void deleteStateFromRMS() {
            try{
                RecordStore.deleteRecordStore("Prototyp");
            }catch(Exception exception){
                exception.printStackTrace();
            }finally{
                // Cleared in finally, so the flag reads false even if the deletion threw.
                gameInRMS = false;
            }
	}
}
