// Stand-in for Nokia's UI API, which no package registry serves: only what ScoreBoard uses, an
// abstract MIDP Canvas that asks for the full screen.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas
{
	protected FullCanvas()
	{
		setFullScreenMode(true);
	}
}
