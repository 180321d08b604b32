/*
 * Implicit list of two entries. Choosing the first shows the score board. Any other choice saves
 * state through destroyApp and then ends the MIDlet.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class MainMenu extends List implements CommandListener
{
	private CrystaixMIDlet parent = null;

	public MainMenu(CrystaixMIDlet midlet)
	{
		super("Меню",List.IMPLICIT);
		parent = midlet;

		append("Рекорды",null);
		append("Выход",null);
		setCommandListener(this);
	}

	public void commandAction(Command c,Displayable d)
	{
		if (getSelectedIndex() == 0)
		{
			parent.setDisplayable(parent.scoreBoard);
		} else
		{
			// notifyDestroyed does not call destroyApp, so without this call the scores would not
			// be saved on exit.
			parent.destroyApp(true);
			parent.notifyDestroyed();
		}
	}
}
