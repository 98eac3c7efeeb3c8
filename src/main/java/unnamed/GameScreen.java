/*
 * Runs one scoring session on the shared game canvas. startSession counts a launch toward the demo
 * limit, and onTimeout scores the turn from what Device has left and moves to phase 7. Key 512 in
 * phase 8 moves to the next turn, or, once Session.nextRound returns true, to the result screen
 * through onResume and onFinish.
 */
package unnamed;

public class GameScreen extends GameCanvas2 
{
   
    public GameScreen()
    {
        super();  
        setIconSet( 0 );
        board = new Session( GameManager.limitA, 2, (byte)0 );
        slider = new ValuePicker( (byte)0 );
        Device.setCandlepin( false );
        Device.reset();
    }
    
    public void startSession()
    {
        // Demo Version Hook: Increment launch count.
        GameController.incrementLaunchCount();
        
        // Demo Version Hook: Flag the demo URL once the launch limit is reached.
        if ( GameController.isLaunchDone() ) {
        	GameController.urlPending=true;
        }
        slider.values = board;
        slider.topLabel = currentUnit.getCharacterName();
        super.startSession();        
    }
    
    public void setPhase( int phase )
    {    
        super.setPhase( phase );
        switch ( phase ) 
		{
		case 0:
            // Phase 0 also zeroes the unit's elapsed time, then falls into phase 1, which
            // refreshes the meter from the board's score and ballsRolled.
            currentUnit.resetElapsed();
            // falls through
		case 1:
            meter.setCount( board.getScore() );
            meter.setStage( board.ballsRolled );
            resetMeters( 450 );
		default:
		}
    }
    
    public void onTimeout() 
    {
        // The count scored is what was active minus what remains: 10 active with 3 remaining
        // scores 7.
        int scored = activeCount - Device.getRemaining();
        board.scoreTurn( scored );
        setLevelBand( Device.getRemaining(), scored );
        setPhase( 7 );
    }
        
    public boolean handleCommand( int command ) 
    {
        // While the text box is visible, only commands 128, 4 and 8 get through; any other command
        // returns false.
        if ( textBox != null && textBox.isVisible() && ( command != 128 && command != 4 && command != 8 ) )  
            return false;
        
        boolean d = super.handleCommand( command );
        if ( command == 512 && phase == 8 && !pending ) 
        {
            dial.slideToHome( 450 );
            slider.slideToHome( 450 );
            if ( board.isTurnOver() ) 
            {    
                // A true nextRound ends the session: onResume leads to onFinish, which pushes the
                // result screen, and the rest of this method still runs.
                if ( board.nextRound() )
                {    
                    onResume();        
                } 
                
                Device.reset();
            } else
            {
                // On the last frame, Device is reset only once nothing remains.
                if ( board.onLastFrame &&  Device.getRemaining() <=0) 
                   Device.reset();
            }
            
            Device.consume();
            refreshFlags();
            setPhase( 1 );
            d = true;
        }
        return d;
    }
   
    public void onResume() 
    {
        onFinish();
    }

    public void onFinish() 
    {
        BattleResultScreen end = new BattleResultScreen( (byte)0, currentUnit, null );
        int result = board.getScore();    
        // The score fills the first and third texts, and the formatted elapsed time fills the
        // second.
        end.setTexts( Integer.toString( result ), KeyInput.formatTime( currentUnit.elapsedMillis ), Integer.toString( result ) );
        GameController.pushTransition( end );
    }    
    
    public void paint( Graphics g) 
    {
        super.paint(g);
        if ( phase == 8 )
        {
            drawHint( g );
        }
    } 
    
    public final void drawHint( Graphics g ) 
    {
        // The hint sits 10 pixels above half of the slider's mapped top; a strike is checked
        // before a spare, so at most one hint shows.
        int y = ( slider.mapY( slider.top ) >> 1 ) - 10;
        if ( !textBox.isVisible() ) 
        {
            if ( board.isLastBallStrike() )
            {
                g.drawString( StringTable.getString(11), 64, y, 3 );
            } else if ( board.isLastBallSpare() ) 
            {
                g.drawString( StringTable.getString(12), 64, y, 3 );
            }
        }
    }
    
    public boolean handleSystemKey( int command )
    {
        if ( KeyInput.isCheatEnabled() && command == 4096 )
        {  
            // With cheats on, command 4096 scores 10 on each of limitA - 1 turns, leaving the last
            // one to play; with limitA 10 that would be nine turns.
            board.reset();
            for ( int i = 0; i < GameManager.limitA -1; i++ ) 
            {
                board.scoreTurn( 10 );
                board.nextRound();                                        
            }
            return true;
        } else
        {
            return super.handleSystemKey( command );
        }
    }
}
