/*
 * Draws a sprite with a text label, clipped to a crop rectangle and placed by anchor bits. Text
 * wider than the crop scrolls one character every 200 ms in step, and drawText shows the start of
 * the text again after a separator string. A "More Games" label in any of the five languages is
 * drawn over a flashing orange box instead.
 */
package unnamed;

public class MenuItem extends Sprite 
{
    public String text = null;
    public int font;
    public int fontHeight, textWidth;
    public int anchor;
    public int cropped_x = 0;
    public int cropped_y = 0;
    public int cropped_w = 0;
    public int cropped_h = 0;
    /**
     * Index of the first character drawn while the text scrolls; scrollTimer counts milliseconds
     * toward the next one.
     */
    public int textScroll = 0;
    public int scrollTimer;
    
    public MenuItem( String string, int font, int anchor, int frameId, int align ) 
    { 
        super( frameId, align );
        this.anchor = anchor;
        // The font is set before the text because setText measures the width with the current
        // font.
        setFont( font );
        setText( string );
    }
    
    public void setText( String string )
    {
        text = string;
        if ( string != null ) 
        {
            textWidth = Graphics.stringWidth( font, string );
        } else
            textWidth = 0; 
        // A new text always starts unscrolled.
        textScroll = 0;
    }
    
    public final void setFont( int font2 )
    {
        font = font2;
        fontHeight = Graphics.getFontHeight( font ); 
    }
    
    public final void setBounds( int p0, int p1, int p2, int p3 ) 
    {
        cropped_x = p0;
        cropped_y = p1;
        cropped_w = p2;
        cropped_h = p3;
    }
    
    public void layoutText() 
    {
        // A frame id of -1 sizes the sprite to its text; in either case the crop then covers the
        // whole sprite.
        if ( frameId == -1)
        {
            setSize( textWidth, fontHeight );
        }
        setBounds( 0, 0, width, height );
    }
    
    public void step( int interval )
    {     
        super.step( interval );
        // Scroll text that is wider than its box.
        if ( textWidth > cropped_w ) 
        {
            scrollTimer += interval;
            // One character every 200 ms; after passing the text length it wraps to 0, so a
            // 5-character text goes through start positions 0 to 5 and repeats.
            if ( scrollTimer >= 200 ) 
            {
                scrollTimer = 0;
                textScroll++;
                if ( textScroll > text.length() )
                    textScroll = 0;
            }
        }
    }
    
    public void paintBackground( Graphics g ) 
    {
        super.paintSelf( g );
    }
    
    public final void paintSelf( Graphics g )
    {
        paintBackground( g );
        int mx = g.getClipX();
        int my = g.getClipY();
        int mw = g.getClipWidth();
        int mh = g.getClipHeight();
        
        // The crop is offset from the current clip's origin, and the saved clip is restored after
        // drawing.
        g.setClip( mx + cropped_x, my + cropped_y, cropped_w, cropped_h );
        g.setFont( font );

        drawText( g );
        
        g.setClip( mx, my, mw, mh );
    }
    
    private int flash=0;
    
    public void drawText( Graphics g ) 
    {
        
        if ( text == null ) 
            return;
        
        int drawX = cropped_x;
        // Bit 4 places the text 3 pixels in from the left, bit 8 at width - 3 - cropped_x, and bit
        // 1 at the centre; the vertical bits 0x10, 0x20 and 2 pick the crop's top, bottom or
        // middle.
        if ( ( anchor & 4 )  != 0 )
        {
            drawX += 3;
        } else if ( ( anchor & 8 )  != 0 )
        {
            drawX = width - 3 - drawX;
        }  else if ( ( anchor & 1 ) != 0 ) 
        {
            drawX = width >> 1;
        }

        int drawY = 0;
        if ( ( anchor & 0x10 )  != 0 )
        {
            drawY = cropped_y;
        } else if ( ( anchor & 0x20 )  != 0 )
        {
            drawY = cropped_y + cropped_h;
        } else if ( ( anchor & 2 )  != 0 ) 
        {
            drawY = cropped_y + ( cropped_h >> 1 );
        } 
        // Text at least as wide as the crop is drawn left-anchored from textScroll to the end; if
        // that tail is narrower than the crop, the separator and the first textScroll characters
        // follow, so ABCDEFG with textScroll 3 reads DEFG, separator, ABC. An index error skips
        // the rest of this frame's drawing.
        if ( textWidth >= cropped_w )
        {
            try  
            {
                int a = anchor;
                if ( ( a & 8 ) != 0 ) 
                {   
                    a &= ~8;
                } else if ( ( a & 1 ) != 0 ) 
                {
                    a &= ~1;
                }
                a |= 4;
                g.drawString( text, textScroll, text.length() - textScroll, cropped_x, drawY,  a );
                String mWrap = StringTable.getString( 4 );
                int wWidth = Graphics.stringWidth( font, mWrap );
                int wSrc = Graphics.stringWidth( font, text, textScroll, text.length() - textScroll ); 
                if ( wSrc < cropped_w ) 
                {
                    // Draw the wrapped start of the text after the separator.
                    g.drawString( mWrap, cropped_x + wSrc, drawY, a );
                    g.drawString( text, 0, textScroll, cropped_x + wSrc + wWidth, drawY, a );
                }
            } catch ( StringIndexOutOfBoundsException notImportant )
            {         
            } 
            return;
            
        }
        else if(  text.equals("More Games")
                || text.equals("Plus de Jeux")
                || text.equals("Altri Giochi")
                || text.equals("Weitere Spiele")
                || text.equals("Más Juegos") 
                )
        {
				// Flashing highlight for the "More Games" entry.
				g.color = 0xF18200;
				g.fillRect( drawX-80, drawY-22, 200, 30 );
                // flash counts paints: the text shows at counts 1 to 9 and hides from 10 to 20,
                // and the counter goes back to 0 at 21, so the label shows on 9 of every 21
                // paints.
                flash++;
                if(flash<10)
                    g.drawString( text, drawX, drawY, anchor );
                else
                    if(flash > 20)
                        flash = 0;            
        }
        else
            g.drawString( text, drawX, drawY, anchor );    
        
    }
    
    public void updateAll() 
    {
        super.updateAll();
        // The crop is recomputed after each base update.
        layoutText();
    }
    
}
