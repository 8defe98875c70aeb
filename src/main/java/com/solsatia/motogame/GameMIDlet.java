package com.solsatia.motogame;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet
{

	MotoRacerCanvas canvas;
	static String version = "Ver 1.0";

	public GameMIDlet()
	{
		try
		{
			// getAppProperty returns null when the descriptor has no MIDlet-Version, so the
			// default "Ver 1.0" label stays.
			String midletVersion = getAppProperty("MIDlet-Version");
			if(midletVersion != null) version = "Ver " + midletVersion;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// The canvas is made after the version is read, because the about text copies it.
		canvas = new MotoRacerCanvas(this);
		Display.getDisplay(this).setCurrent(canvas);
	}

	public void startApp()
	{
	}

	public void pauseApp()
	{
			canvas.hideNotify();
	}

	public void destroyApp(boolean unconditional)
	{
	}
}
