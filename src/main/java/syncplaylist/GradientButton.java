/*
 * Draws a JButton whose face is a vertical gradient from its background colour to a lighter tint
 * and back again, with a raised bevel border. The fade value, held in the range 0 to 1, sets how
 * far the tint moves toward white. paintComponent fills the gradient itself and then lets the
 * superclass draw the text on top, which works because content-area filling is turned off.
 */
package syncplaylist;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;

import javax.swing.BorderFactory;
import javax.swing.JButton;

public class GradientButton extends JButton {
    /**
     * Share of each colour channel's distance to 255 used for the highlight. setFade clamps it to
     * 0..1.
     */
    private float fade;
    public GradientButton(String text) {
        super(text);
        // A fade of 1 makes the highlight pure white.
        init(1f);
    }//Constructor    
    
    public GradientButton(String text, Color color, float fade) {
        super(text);
        init(fade);
        setBackground(color);
    }//Constructor    

    private void init(float fade) {
        setFade(fade);
        // With content-area filling off, the look and feel does not paint its own background over
        // the gradient.
        setContentAreaFilled(false);
        setBorder(BorderFactory.createRaisedBevelBorder());
    }//init()
    
    public void setFade(float fade) {
        if (fade < 0f) this.fade = 0f;
        else if (fade > 1f) this.fade = 1f;
        else this.fade = fade;
    }//setFade()
    
    @Override
    protected void paintComponent(Graphics g) {
        Color back = getBackground();
        int rb = back.getRed();
        int gb = back.getGreen();
        int bb = back.getBlue();
        
        // Each channel moves toward 255 by fade times its distance. With red 100 and fade 0.5, rf
        // is 77 and the highlight red is 177. Clamping fade keeps every sum within the 0..255
        // range that Color requires.
        int rf = (int)((255 - rb) * fade);
        int gf = (int)((255 - gb) * fade);
        int bf = (int)((255 - bb) * fade);
        
        Color fadeColor = new Color(rb + rf, gb + gf, bb + bf);
        
        // The gradient spans only the area between the top and bottom insets, leaving the border
        // area unpainted.
        int y = getInsets().top;
        int h = getHeight() - getInsets().top - getInsets().bottom;

        // Painting on a copy keeps these paint settings out of the Graphics passed to the
        // superclass. The copy is disposed once both bands are filled.
        Graphics2D g2 = (Graphics2D) g.create();
        // The top third fades from the background down to the highlight. With h 30 and y 3, that
        // band ends at 13.
        g2.setPaint(new GradientPaint(
            new Point(0, y),
                getBackground(), 
            new Point(0, h / 3 + y),
                fadeColor));
        g2.fillRect(0, y, getWidth(), h / 3);

        g2.setPaint(new GradientPaint(
            new Point(0, h / 3 + y),
                fadeColor, 
            new Point(0, h + y),
                getBackground()));
        // This rectangle is h tall from the one-third mark, so it runs past the bottom inset.
        // Beyond its end point an acyclic GradientPaint keeps the background colour.
        g2.fillRect(0, h / 3 + y, getWidth(), h);
        g2.dispose();

        super.paintComponent(g);
    }//paintComponent()
    
    public void setFontSize(float size) {
        setFont(getFont().deriveFont(size));
    }
}//GradientButton
