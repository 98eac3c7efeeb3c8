/*
 * Shows a loading text and progress bar while passing the target screen its load progress. Each
 * step sends progress to target.onEvent and then adds 10, so the target sees 0, 10 and so on up to
 * 100 over 11 steps. At 100 the target is installed through GameController by mode. isBusy always
 * returns true, so GameController's key handlers pass this screen no keys.
 */
package unnamed;

public final class ScreenTransition implements Screen 
{
    private Screen target = null;
    private int progressWidth = 0;
    private int progress = 0;
    private int mode =1; // 1=set to target
                         // 2=replace with target, but still leave this stack
                         // 3=pop the stack, then push target

    public ScreenTransition( Screen newScreen )
    {
        this.target = newScreen;
    }
    
     public ScreenTransition( Screen newScreen , int mode )
    {
        this.target = newScreen;
        this.mode = mode;
    }

    public final void paintTree( Graphics g )
    {
        KeyInput.fillBackground( g, 0 );
        g.setFont( 1 );
        g.drawString( StringTable.getString( 29 ), 64, 74, 33 );
        g.color = 0xffffff;
        g.lineWidth = 3;
        g.fillRect( 22, 77, progressWidth, 3 );
    }
    
    private void updateBarWidth( int progress )
    {
        // The bar is 85 pixels at 100 percent: progress 50 gives 85 * 50 / 100 = 42.
        progressWidth = 85 * progress / 100;
    }

    public final void onShow()
    {
        progress = 0;
    }

    public final void step( int interval ) throws InterruptedException 
    {
        if ( target != null ) 
        {
            updateBarWidth( progress );
            // The target gets progress 100 in the same step that swaps it in.
            target.onEvent( progress );
        }
        
        if ( progress == 100  ) 
        {
            if ( mode == 1) {
                // setScreen calls this transition's empty resetAll and clears the stack.
                GameController.setScreen( target );
            } else if ( mode == 2) {
                GameController.replaceScreen( target);
            } else if ( mode == 3) {
                GameController.popScreen();
                GameController.pushScreen( target);
            }
        } else {
             progress += 10;
        }
    }

    public final boolean isBusy()
    {
        return true;
    }

    public final void releaseChildren() 
    {
    }

    public final void resetAll() 
    {
    }

    public final void onEvent( int progress ) 
    {
    }

    public final boolean onKeyPress( int keyCode ) 
    {
        return false;
    }

    public final boolean consumeKeyRelease( int keyCode ) 
    {
        return false;
    }

    public final void onCommand( int tag)
    {
    }

    public final int filterKey( int keyCode, int currentValue ) 
    {
        return currentValue;
    }
}
