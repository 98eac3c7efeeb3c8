/*
 * Runs the app's top level: a language chooser and timed splash phases, then normal play, where
 * key, tick and paint calls go to the current Screen. The phase field picks the path: onStart
 * moves phase 0 to the chooser (22), a confirmed language starts splash phases 1 to 5, each ended
 * by key 512 or a 2300 ms timer, and leaving phase 5 enters phase 6 with the menu. Those calls
 * first check a loading overlay, a URL message and a demo popup, and any of these holds back the
 * screens. Screens sit in a static stack, and a launch count persists in a record store.
 */
package unnamed;

import java.util.Stack;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.rms.RecordStore;

public final class GameController extends KeyHandler {

    /**
     * lastTime is the tick time of the last handled frame; timeDiff is the frame length onTick
     * computes and passes to the splash or the current screen.
     */
    private static int lastTime = 0, timeDiff;
    private static Screen currentScreen = null;
    /**
     * Screens saved by pushScreen, top last; paintFrame draws the top one beneath most current
     * screens, and setScreen and clearStack empty it, calling resetAll on each popped screen.
     */
    private static Stack screenStack = new Stack();
    private static int defaultFont;
    private static boolean paused;
    /**
     * difficulty, profile and stage are only stored here and read back through the getters and by
     * startGame when it builds the GameManager.
     */
    private static byte difficulty;
    private static CharacterStats profile = null; 
    private static int stage;
    
    // Supported languages
    private static final String STR_LANG1 = "ENGLISH";
    private static final String STR_LANG2 = "FRANÇAIS";
    private static final String STR_LANG3 = "ITALIANO";
    private static final String STR_LANG4 = "DEUTSCH";
    private static final String STR_LANG5 = "ESPAÑOL";
    private static final String STR_LANGUAGE[] = 
                        { STR_LANG1, STR_LANG2, STR_LANG3, STR_LANG4,
                          STR_LANG5 }; 
    /**
     * Indexed in step with STR_LANGUAGE: the entry at m_Language is passed to
     * Bootstrap.setLanguageCode when a language is confirmed.
     */
    private static final String STR_LANGCODES[] = 
                        { "en-s40", "fr-s40", "it-s40", "de-s40",
                          "es-s40" }; 
    /**
     * Index of the highlighted language, kept between 0 and STR_LANGUAGE.length - 1 by onKeyDown.
     */
    private byte m_Language;
    /**
     * Milliseconds each splash phase stays up before onTick calls nextPhase.
     */
    private static final int SPLASH_TIMEOUT = 2300;

    // Launch phase in which the language is chosen
    private static final int PHASE_LANG_CHOOSER = 22;
    
    /**
     * Launch phase: 0 to 5 are splash steps, 22 is the language chooser and 6 is normal play,
     * where keys, ticks and painting go to currentScreen; as a byte field it starts at 0.
     */
    private byte phase;
    /**
     * Menu built in phase 4 and held until phase 5 ends, when it becomes the current screen and
     * this field is cleared.
     */
    private MainMenuScreen menu;
    public static boolean initialScr = false;

    // Demo Version Hooks; Public referenced by canvas.
    public static byte demoMode;
    public static byte upsellMode;
    /**
     * Values 1, 2 and 3 pick how onKeyDown answers keys while the demo popup is up; 0 skips those
     * branches.
     */
    public static byte demoState;
    public static boolean urlPending;
    private static InfoScreen demoPopup;
    /**
     * Number of counted launches, loaded by expireEvents and saved as a single byte by
     * resumeAfterDelay.
     */
    private static byte launchCount;
    /**
     * When not null, key, tick and paint calls show this message and wait for a key instead of
     * running the screens.
     */
    public static String pendingUrl;

    static {
        defaultFont = 1;
        pendingUrl = null;
        
        // Load in first sounds and images for timed splash.
        SoundManager.prefetchSound(0);
        // Images 220, 221 and 222 are the ones drawn in phases 1, 2 and 5; nextPhase unloads each
        // as its phase ends.
        Graphics.loadImage( 220 );
        Graphics.loadImage( 221 );
        Graphics.loadImage( 222 );

        CharacterStats.loadUnlocks();

        paused = false;
        stage = 0;
    }

    private int introTimer = 0;
    private TextBox splash = null;

    // Demo Version Hook: Creates the demo popup.
    public static final void createOverlay() {
        // Passes 3 - launchCount, so after two launches the popup gets 1 and after three it gets
        // 0.
        demoPopup = new InfoScreen( 3 - launchCount );
    }

    // Demo Version Hook
    public static final boolean isLaunchDone() {
        // True once three launches are counted: launchCount 2 gives false, 3 or more gives true.
        if ( launchCount >= 3 ) {
            return true;
        }
        return false;
    }

    // Demo Version Hook: Count this launch and store it.
    public static final void incrementLaunchCount() {
        ++launchCount;
        // Saves at once, so the new count is stored even if the app closes before the next launch.
        resumeAfterDelay();
    }
    
    // Demo Version Hook: Permanently keep a record of launch counts.
    private static void resumeAfterDelay() {
        // Every record-store error is caught and dropped, leaving only the in-memory launchCount
        // updated.
        try {
            RecordStore recStore = RecordStore.openRecordStore( "demo_game", true );
            byte[] buff = new byte[1];
            buff[0] = launchCount;
            // A fresh store has no records, so the first save adds one, which becomes record 1;
            // later saves overwrite record 1.
            if ( recStore.getNumRecords() == 0 ) { 
                recStore.addRecord( buff, 0, 1 ); 
            } else { 
                recStore.setRecord( 1, buff, 0, 1 ); 
            }    
            recStore.closeRecordStore();
        } catch (Throwable t) {
        }   
    }
    
    // Demo Version Hook: Load the stored launch count.
    private static void expireEvents() {
        try {
            RecordStore recStore = RecordStore.openRecordStore( "demo_game", true );
            // With no record yet, launchCount keeps its current value, which is 0 at startup;
            // errors are dropped the same way as when saving.
            if ( recStore.getNumRecords() > 0 ) {
                byte[] buff = new byte[1];
                recStore.getRecord(1, buff, 0);
                launchCount = buff[0]; 
            }
            recStore.closeRecordStore();
        } catch (Throwable t) {
        }   
    }

    // Advances the launch sequence to its next phase.
    private void nextPhase() {
        // Each phase starts its timeout from zero.
        introTimer = 0;
        switch ( phase ) 
        {
        // Reached from phase 5: shows the menu built in phase 4 and enters phase 6, where screens
        // get the input.
        default:
            Graphics.unloadImage( 222 );
            SoundManager.setPaused( true );
            setScreen( menu );
            phase = 6;
            menu.step( 0 );
            menu.showExitConfirm();
            menu = null;
            break;
        case 0:
            // Phase 0 leads only to the language chooser, which waits for a key and has no
            // timeout.
            phase = 22;
            break;
        case 1:
            // Creates the text box that phases 3 and 4 paint, and unloads image 220, which only
            // phase 1 draws.
            splash = new TextBox( StringTable.getString(38), 1, 17, 3, -1, false );
            splash.onEvent( 100 );
            splash.updateAll();
            Graphics.unloadImage( 220 );
            phase = 2;
            break;
        case 2:
            Graphics.unloadImage( 221 );
            phase = 3;
            
            // set Splash Screen 2 Position
            splash.setPositionAndAlt( 64, 74 );
            splash.slideToAlt( 0 );
            
            break;
        case 3:
            // Phase 4 shows the same box with a second string.
            splash.setText( StringTable.getString(39) );
            phase = 4;
            break;
        case 4:
            // Clearing splash stops onTick from stepping it; phase 5 draws image 222 while the new
            // menu waits in its field.
            splash = null;
            phase = 5;
            StringTable.reset();
            menu = new MainMenuScreen();
            break;
        case 22:
            // Reached after a language is confirmed; the splash sequence starts at phase 1.
            phase = 1;
            break;
        }
    }
    
    public final void onStart() {
        // Demo Version Hook
        // Read JAD Attributes for demo mode
        String str = null;
        // demoMode is set only when both the demo URL and demo mode attributes exist: "2" gives 2
        // and any other value gives 0; otherwise it keeps its default of 0.
        String strDemoMode = "";
        
        // Checks if JAD attribute "ms-demoUrl" exists
        if ((str = KeyHandler.getAppProperty("ms-demoUrl")) != null) {
			if ((strDemoMode = KeyHandler.getAppProperty("ms-demoMode")) != null) {
                if (strDemoMode.compareTo("1") == 0)
                    demoMode = 0;
                else if (strDemoMode.compareTo("2") == 0) 
                    demoMode = 2;
                else
                    demoMode = 0;
            }           
        }
        
        // Get Upsell enabled JAD attribute
        String strUpsellEnabled= KeyHandler.getAppProperty( "Glu-Upsell-Enabled" );
        // Upsell counts as enabled only when its attribute equals "true" in any letter case.
        boolean upsellEnabled = false;
        if ( strUpsellEnabled != null )
            upsellEnabled =strUpsellEnabled.toLowerCase().equals("true");
        
        // Determine the upsell mode based on JAD attributes
        str = KeyHandler.getAppProperty( "Glu-Upsell-URL" );
        // With a URL attribute, upsellMode becomes 2 if upsell is enabled and 0 if not; without
        // one it is left as it was.
        if(str != null) {
            if (upsellEnabled)
                upsellMode = 2;
            else
                upsellMode = 0;
        }
        
        // The stored launch count is loaded before the sequence begins; nextPhase then moves phase
        // 0 to the language chooser.
        expireEvents();
        nextPhase();
    }

    public final void onStop() {
        // Only the current screen is reset; stacked screens are left as they are.
        if ( currentScreen != null )
        {
            currentScreen.resetAll();
        }
    }

    public final void onResume() {
        try {
            // In phase 6, a screen that is not a MainScreen, DialogScreen or ScreenTransition gets
            // key code -22 through onKeyDown; a null currentScreen also takes this branch, because
            // instanceof is false for null.
            if ( !( currentScreen instanceof MainScreen ) && !( currentScreen instanceof DialogScreen ) && phase == 6 && !( currentScreen instanceof ScreenTransition  )  )
                onKeyDown( -22 );
            else if ( currentScreen != null )
            {   
                // Sound 0 restarts in a loop unless the title screen, or a dialog owned by it, is
                // showing.
                if ( !( currentScreen instanceof TitleScreen ) && !( currentScreen instanceof DialogScreen && ( ( DialogScreen )currentScreen ).owner instanceof TitleScreen ) )
                {
                    SoundManager.play( 0, true );
                }
                
                currentScreen.releaseChildren();
            }
        } catch( Throwable t )
        {
        }
     }

    public final boolean showsPause( Graphics g )
    {
    	// Given a Graphics, it fills a 128 by 149 area and draws string 36 centred on 64, 74; with
    	// null it draws nothing, and it returns true either way.
    	if(g!=null)
    	{
	        // Demo Version Hook Loading Screen
	        g.color = 0x800060;
	        g.lineWidth = 1;
	        g.fillRect( 0, 0, 128, 149 );
	        g.setFont( 1 );
	        KeyInput.drawLabel( g, StringTable.getString( 36 ), 1, 122, 64, 74, 17 );
    	}
    	return true;
    }
     
    public final void onKeyDown( int keyCode ) {
        try{

            // The raw keyCode is kept as well, because the loading overlay, the popup checks and
            // filterKey all use it next to the translated key.
            int key = KeyInput.translateKey( keyCode );

            if ( paused )
                return;
            // Keys go to the first active layer: the loading overlay, then the URL message, which
            // any key clears.
            if ( LoadingOverlay.isActive() ) {
                LoadingOverlay.onKey( keyCode );
                return;
            }
            if ( pendingUrl != null) {
                pendingUrl = null;
                return;
            }
            
            // Demo Version Hook; Check Demo State of overlay
            if ( demoState ==1){ 
                // In state 1, key 512 or raw code -21 closes the popup, and key 256 closes it and
                // shows a new main menu; because demoPopup is cleared before the dispatch below,
                // that same key then reaches the current phase too.
                if ( key == 512 || keyCode == -21 ) {
                    demoPopup = null;
                // Demo Version Hook; Set demo mode
                demoState = 0;
                }
                if ( key == 256 ) {
                    demoPopup = null;
                    setScreen( new MainMenuScreen() );
                    demoState = 0;
                }        
            } else if ( demoState ==2){ 
                // In states 2 and 3, key 512 or -21 opens the demo URL, and any message openUrl
                // returns becomes pendingUrl; these branches do not clear demoPopup.
                if ( key == 512 || keyCode == -21 ) {
                    pendingUrl = openUrl( "ms-demoUrl", true );
                    demoState = 0;
                    urlPending = false;
                }
                if ( key == 256  ) {
                    demoPopup = null;
                    demoState = 0;
                }
            } else if ( demoState ==3 ){ 
                if ( key == 512 || keyCode == -21 ) {
                    pendingUrl = openUrl( "ms-demoUrl", true );
                    demoState = 0;
                }
                if ( key == 256  ) {
                    demoPopup = null;
                    demoState = 0;        
                }
            }
            
            if ( demoPopup ==null){
                switch (phase)
                {   
                case PHASE_LANG_CHOOSER:
                    // Key 8 selects the next language and key 4 the previous one, then the index
                    // is clamped: at 4, key 8 gives 5, which is clamped back to 4.
                    if ( key == 8 )
                    m_Language++;
                    else
                        if ( key == 4 )
                    m_Language--;
                    if (m_Language<0)
                        m_Language=0;
                    else
                    if (m_Language>(STR_LANGUAGE.length - 1))
                        m_Language=(byte)(STR_LANGUAGE.length - 1);
                     // Key 512 or raw -21 confirms, using the index after this key's move.
                     if ( key == 512 || keyCode == -21 ) 
                    {
                         Bootstrap.setLanguageCode( STR_LANGCODES[m_Language] );
                        nextPhase();
                    }
                    break;   
                case 0: 
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                    // In splash phases, key 512 skips to the next phase without waiting for the
                    // timer.
                    if ( key == 512 ) 
                        nextPhase();
                    break;
                    
                default:
                    // A busy screen, such as a ScreenTransition, receives no key presses.
                    if ( currentScreen != null && !currentScreen.isBusy() )
                    {   
                        int mappedKey = currentScreen.filterKey( keyCode, key );
                        currentScreen.onKeyPress( mappedKey );
                    }
                    break;
                }
            }

        } catch ( Throwable t ) {
        }
    }

    public final void onKeyUp( int keyCode ) {
        if ( paused )
            return;
        // Unlike onKeyDown, releases skip the overlay, URL and popup checks; only pause or a busy
        // screen stops them.
        if ( currentScreen != null && !currentScreen.isBusy() )
        {   
            int mappedKey = KeyInput.translateKey( keyCode );
            mappedKey = currentScreen.filterKey( keyCode, mappedKey );
            currentScreen.consumeKeyRelease( mappedKey );
        }
    }

    public final int onTick( int ms ) {

        try{
            timeDiff = ms - lastTime;
            // Each frame is at least 50 ms. When called sooner, this sleeps out the rest of the 50
            // ms and counts the frame as 50, from lastTime, so the sleep is not counted again.
            if (timeDiff < 50) // ensure min 1 frame/50ms
            {
                Thread.sleep(50 - timeDiff);
                ms = lastTime + (timeDiff = 50);
            }
    
            // While an overlay or the URL message is shown, the screens do not step, and the time
            // it stays up is not passed on to them afterwards.
            if ( LoadingOverlay.isActive() ) {
                LoadingOverlay.update();
                lastTime = ms;
                return 0;
            }
            
            if(pendingUrl != null) {
                lastTime = ms;
                return 0;
            }
            
            if ( demoPopup !=null) {
                // While the popup is up, its startTime moves forward by each frame's timeDiff.
                demoPopup.startTime += timeDiff;
                lastTime = ms;
                return 0;
            }
            
            switch (phase )
            {
            case PHASE_LANG_CHOOSER:
            break;
                
            case 0: 
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                // One frame adds at most 200 ms to the splash timer: a 1000 ms stall adds only
                // 200, so a 2300 ms phase still takes at least 12 frames.
                if ( timeDiff > 200 )
                    timeDiff = 200;
                introTimer += timeDiff;
                if ( introTimer >=SPLASH_TIMEOUT  ) {
                    // nextPhase resets introTimer, and any splash it creates is stepped in this
                    // same frame.
                    nextPhase();
                }
                if ( splash != null  ) 
                    splash.step( timeDiff );     
            break;
                
            default:    
                if ( currentScreen != null )
                    currentScreen.step( timeDiff );
                break;
            }
            
            lastTime = ms;
        }
        catch ( Throwable t  )
        {
        }
        // Always returns 0; when a frame throws, the error is dropped and lastTime keeps its old
        // value.
        return 0;
    }
    
    public final void paintFrame( Graphics g ) 
    {

        try {
            g.setFont( defaultFont );

            // Demo Version Hook; Show Demo overlay 
            if ( LoadingOverlay.isActive() ) {
                LoadingOverlay.paint( g );
                return;
            }
            
            
            if ( pendingUrl != null ) {
                g.color = 0;
                g.fillRect( 0, 0, g.getWidth(), g.getHeight() );
                g.drawString( pendingUrl, g.getWidth() / 2, g.getHeight() / 2, 1 );
                g.drawString( "Press any key...", g.getWidth() / 2, (g.getHeight() * 3) / 4, 1 );
                return;
            }
            
            // Demo Version Hook; Show Demo overlay 
            if ( demoPopup !=null) {
                demoPopup.paintInfo( g );
                return;
            }
            
            if ( pendingUrl != null ) {
                g.color = 0;
                g.fillRect( 0, 0, g.getWidth(), g.getHeight() );
                g.drawString( pendingUrl, g.getWidth() / 2, g.getHeight() / 2, 1 );
                g.drawString( "Press any key...", g.getWidth() / 2, (g.getHeight() * 3) / 4, 1 );
                return;
            }
            
            if ( demoPopup !=null) {
                demoPopup.paintInfo( g );
                return;
            }
             // Every phase but 6 starts from a white background; in phase 6 nothing is cleared
             // here.
             if ( phase != 6 )
                KeyInput.fillBackground( g, 0xffffff );
            switch (phase)
            {
            case PHASE_LANG_CHOOSER:
                g.setFont( 1 );
                g.color = 50;
                g.fillRect( 0, 0, g.getWidth(), g.getHeight() );
                // Names are spaced 15 pixels apart from h/2 - 50, so the third name (i = 2) sits
                // at h/2 - 20; the selected one gets a box 8 pixels wider than its text and 13
                // high, starting 3 pixels above it, and is drawn again on top.
                for (int i=0; i<STR_LANGUAGE.length;i++ )
                {
                    g.setFont( 1 );
                    g.drawString( STR_LANGUAGE[i], g.getWidth()/2, g.getHeight()*2/4 - 50 + i*15, 1 );
                    // Outline selected language
                    if ( m_Language ==i ){
                        g.color = 0x842829;
                        g.lineWidth = 1;
                        g.fillRect( (g.getWidth()/2) - ( Graphics.stringWidth( 1, STR_LANGUAGE[i] )/2 ) - 4 , g.getHeight()*2/4 - 53 + i*15 , Graphics.stringWidth( 1, STR_LANGUAGE[i] ) +8, 13 );    
                        g.drawString( STR_LANGUAGE[i], g.getWidth()/2, g.getHeight()*2/4 - 50 + i*15, 1 );
                    }
                    
                }
                 g.drawString( StringTable.getString( 55 ), 5, g.getHeight()-16, 4 );
            break;
            // Phase 0 draws only the white background.
            case 0: 
                break;
            case 1:
                g.drawImage( 220, 64, 74, 3 );

            break;
            case 2:
                 g.drawImage( 221, 64, 74, 3 );
                
            break;
            case  3:
                // Phases 3 and 4 both draw the text box built when phase 1 ended.
                splash.paintTree( g );
                break;
            case 4: 
                splash.paintTree( g );
                break;    
            case 5:
                g.drawImage( 222, 64, 74, 3 );
                break;
    
            default:
                
                if ( currentScreen != null )
                {   
                    // Unless the current screen is a MainScreen or a ScreenTransition, the screen
                    // on top of the stack is drawn first, so the current screen appears over it.
                    if ( !( currentScreen instanceof MainScreen ) && !( currentScreen instanceof ScreenTransition) && !screenStack.empty() )
                        ((Screen)screenStack.peek()).paintTree( g );
                    currentScreen.paintTree( g );
                }
                break;
            }
            
        } catch ( Throwable t )
        {
        }
       
    }
    public static final void pushScreen( Screen screen )
    {
        // Saves the current screen, even when it is null, beneath the new one; onShow runs once
        // the new screen is current.
        screenStack.push( currentScreen );
        currentScreen = screen;
        currentScreen.onShow();
    }
    
    public static final void clearScreen() {
        currentScreen = null;
    }

    public static final Screen popScreen()
    {
        try
        {
            // Resets the current screen and brings back the top of the stack without calling its
            // onShow; with an empty stack nothing changes and the current screen is returned
            // unchanged.
            if ( !screenStack.empty() )
            {
                if ( currentScreen != null )
                    currentScreen.resetAll();
                
                currentScreen = (Screen)screenStack.pop();
                System.gc();
            }
        } catch ( Throwable t )
        {
        }
        
        return currentScreen;
    }

    public static final void pushTransition( Screen screen )
    {
        // Uses mode 1, so once loading ends the target goes through setScreen and the stack is
        // emptied.
        setScreen( new ScreenTransition( screen ) );
    }

    public static final void setScreen( Screen newScreen )
    {
        // The old screen and every stacked screen get resetAll, and the stack ends empty.
        if ( null != currentScreen ) {
            currentScreen.resetAll();   
        }
        currentScreen = null;
        // The stack is cleared after the new screen is set and before onShow, so onShow runs with
        // an empty stack.
        currentScreen = newScreen;
        clearStack();
        currentScreen.onShow();
    } 

    /**
     * Unlike setScreen, this keeps the stack and calls releaseChildren instead of onShow.
     */
    public static final void replaceScreen( Screen screen )
    {
        if ( null != currentScreen )
            currentScreen.resetAll();
        
        currentScreen = null;
        currentScreen = screen;
        System.gc();
        currentScreen.releaseChildren();
    } 

    public static final void clearStack()
    {
        while( !screenStack.empty()  )
        {
            Screen screen = (Screen)screenStack.pop();
            // Each popped screen is reset before the next one is taken.
            screen.resetAll();
        }
        System.gc();
    }

    public static final void setDifficulty( byte difficulty )
    {
        GameController.difficulty = difficulty;
    }

    public static final int getDifficulty()
    {
        return difficulty;
    }

    public static final CharacterStats getProfile()
    {
        return profile;
    }        

    public static final void setProfile( CharacterStats profile )
    {
        GameController.profile = profile;
    }        

    public static final void setStage( int stage )
    {
        GameController.stage = stage;
    }

    public static final int getStage()
    {
        return stage;
    }

    public static final void startGame()
    {
        // Builds the game from the profile, stage and difficulty stored earlier, so the setters
        // must be called before this.
        clearStack();
        GameController.pushTransition( new GameManager( profile, stage, difficulty ) );
    }
    
    
     // Demo Version Hook
     public static final String openUrl( final String url, boolean fullscreen ) {

        // Looks up the named app property: without it, the text "link not found" is returned;
        // otherwise the URL is opened and quitApp runs on every path, returning null on success or
        // the exception's message, which onKeyDown shows as pendingUrl.
        String result = null;
        String demoUrl_JadAttribute = null;
        
        if ( ( demoUrl_JadAttribute = getAppProperty( url ) ) == null ) {
            return "link not found";
        } else {
            try {   
                openUrl( demoUrl_JadAttribute );
                quitApp();
            } catch (ConnectionNotFoundException c) {
                result = c.getMessage();
                quitApp();
            } catch (Exception e) {       
                quitApp();
                result = "Exception: " + e.getMessage();
            }
        }
       return result;
    }
}//ENDOF CLASS
