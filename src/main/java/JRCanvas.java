/*
 * Outlines a w-by-h box in red; drawRect covers w+1 by h+1 pixels, so one is taken off each size.
 */
import javax.microedition.lcdui.Graphics;

public class JRCanvas
{
	public static void drawValn(Graphics g,int x,int y,int w,int h)
	{
		g.setColor(255,0,0);
		g.drawRect(x,y,w-1,h-1);
	}
}
