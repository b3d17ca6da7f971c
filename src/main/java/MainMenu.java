/*
 * A main menu built from an implicit list, where the selected item's text is compared with
 * menuItems to pick an action. From there it opens a level list built from unlockedLevels, the
 * score views in HighScores, and an options form with three checkboxes. Option flags and the
 * unlocked level count are static and kept in the "settings" store as a two-byte record: byte 0 is
 * a bitmask of the flags and byte 1 is the level count. The constructor copies optionFlags into
 * the checkboxes, so flags read by loadOptions before construction appear there.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

public class MainMenu extends BaseScreen implements CommandListener
{
	//mode 0 = BGM, mode 1 = Fx, mode 2 = auto fire
	public static boolean[] optionFlags=new boolean[] { true, true, true };
	/**
	 * Index of the highest unlocked level; the level list shows unlockedLevels+1 entries, and the
	 * value is saved in byte 1 of the settings record.
	 */
	public static byte unlockedLevels=0;

	public Command backCommand=new Command(Strings.get(40), Command.BACK, 1);
	public Command okCommand=new Command(Strings.get(9), Command.BACK, 1);

	/**
	 * commandAction compares the selected text with these entries rather than using list
	 * positions, so the list keeps working after the constructor deletes item 3.
	 */
	public String[] menuItems=new String[]{Strings.get(1), Strings.get(2), Strings.get(3), Strings.get(4), Strings.get(5), Strings.get(6), Strings.get(7), Strings.get(8)};	
	public List mainList, levelList;

	public ChoiceGroup optionsGroup;
	public Form optionsForm;

	/**
	 * Set by setResumeState; back on the main list returns to resumeScreen and resumeDisplayable,
	 * and dispose releases resumeScreen and resumeGame.
	 */
	public BaseScreen resumeScreen;
	public Displayable resumeDisplayable;
	public GameScreen resumeGame;

	public boolean busy=false;
	public boolean initialized=false;
	public boolean paused=false;

	public int selectedItem=0;

	public MainMenu() throws Exception
	{
		String[] optionNames=new String[]{Strings.get(28), Strings.get(29), Strings.get(31)};
		optionsGroup=new ChoiceGroup("", ChoiceGroup.MULTIPLE, optionNames, null);

		// Each checkbox i starts from optionFlags[i].
		for (int i=0;i<3;i++) optionsGroup.setSelectedIndex(i, optionFlags[i]);

		optionsForm=new Form(Strings.get(5));
		optionsForm.append(optionsGroup);
		optionsForm.addCommand(okCommand);
		optionsForm.setCommandListener(this);

		mainList=new List(Strings.get(0), Choice.IMPLICIT, menuItems, null);

		mainList.setCommandListener(this);
		if (resumeScreen!=null) mainList.addCommand(backCommand);
		// With uploadMode 0 the fourth list item is deleted.
		if (controller.scoreTable.uploadMode==0) mainList.delete(3);

		controller.keyState=0;
		initialized=true;
	}

	/**
	 * Adds the back command to the main list only when there is a screen to resume, and removes it
	 * otherwise.
	 */
	public void setResumeState(BaseScreen backScreen, Displayable backDisplayable, GameScreen backGame)
	{
		resumeScreen=backScreen;
		resumeDisplayable=backDisplayable;
		resumeGame=backGame;

		if (resumeScreen!=null) mainList.addCommand(backCommand);
		else mainList.removeCommand(backCommand);
	}

	public void show()
	{
		controller.display.setCurrent(mainList);
	}

	/**
	 * mode indexes optionFlags directly, so only 0 to 2 are valid.
	 */
	public static boolean isOptionEnabled(byte mode)
	{
		return optionFlags[mode];
	}

	/**
	 * Only raises the count. For example, with 3 unlocked, level 2 changes nothing and level 5
	 * stores 5. Both bytes are written, the mask being rebuilt from the current flags; record 1
	 * comes from loadOptions, and exceptions are dropped, which leaves the new value in memory
	 * only.
	 */
	public static void unlockLevel(int level)
	{
		if (level>unlockedLevels)
		{
			unlockedLevels=(byte)level;

			try
			{
				RecordStore rs=RecordStore.openRecordStore("settings", true);

				byte[] bytes=new byte[2];
				bytes[0]=0;
				bytes[1]=unlockedLevels;

				for (int i=0;i<3;i++)
				{
					// Bit i is set for each enabled flag; for example, true, false, true gives 1|4
					// = 5.
					if (optionFlags[i]) bytes[0]|=1<<i;
				}

				rs.setRecord(1, bytes, 0, bytes.length);
				rs.closeRecordStore();
			}
			catch (Exception e)
			{}
		}
	}

	/**
	 * Copies the checkbox states into optionFlags and writes the record only when at least one
	 * flag changed.
	 */
	public void saveOptions()
	{
		boolean stateChanged=false;
		for (int i=0;i<3;i++)
		{
			if (optionsGroup.isSelected(i)!=optionFlags[i])
			{
				stateChanged=true;
				optionFlags[i]=optionsGroup.isSelected(i);
			}
		}

		if (stateChanged)
		{
			try
			{
				RecordStore rs=RecordStore.openRecordStore("settings", true);

				byte[] bytes=new byte[2];
				bytes[0]=0;
				bytes[1]=unlockedLevels;

				for (int i=0;i<3;i++)
				{
					if (optionFlags[i]) bytes[0]|=1<<i;
				}

				rs.setRecord(1, bytes, 0, bytes.length);
				rs.closeRecordStore();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public static void loadOptions()
	{
		try
		{
			RecordStore rs=RecordStore.openRecordStore("settings", true);

			byte[] bytes=null;
			// On a first run the record is created from the current flags, with byte 1 left at 0
			// by array initialization, and the same bytes are then decoded below. If anything
			// throws, the static values are left as they were.
			if (rs.getNumRecords()==0)
			{
				bytes=new byte[2];	
				for (int i=0;i<3;i++)
				{
					if (optionFlags[i]) bytes[0]|=1<<i;
				}

				rs.addRecord(bytes, 0, 2);
			}
			else
			{
				bytes=rs.getRecord(1);
			}
			rs.closeRecordStore();

			// Bit i set means option i is on; for example, 0b101 means music and auto fire are on
			// and effects are off.
			for (int i=0;i<3;i++) optionFlags[i]=(bytes[0]&(1<<i))!=0;
			unlockedLevels=bytes[1];
		}
		catch (Exception e)
		{}
	}

	public void commandAction(Command command, Displayable displayable)
	{
		try
		{
			if (command==backCommand)
			{
				// Back from the main list resumes the recorded screen; back from any other form
				// returns to the main list.
				if (displayable==mainList)
				{
					controller.setScene(resumeScreen);
					controller.display.setCurrent(resumeDisplayable);
					controller.keyState=0;

					resumeScreen=null;
					resumeDisplayable=null;
				}
				else
				{
					controller.display.setCurrent(mainList);
				}
			}
			else if (command==okCommand)
			{
				// Handles OK on the options form. Music is stopped when option 0 is now off.
				saveOptions();

				if (!isOptionEnabled((byte)0)) GameCanvas.stopMusic();

				controller.display.setCurrent(mainList);
			}
			else if (command==List.SELECT_COMMAND)
			{
				if (displayable==levelList)
				{
					// A negative index means nothing is selected, so the main list is shown again.
					if (levelList.getSelectedIndex()>=0)
					{
						GameCanvas.stopMusic();
						GameScreen.reset();
						// Entries are in level order from 0, so the list position is the level
						// number.
						GameScreen.level=(byte)levelList.getSelectedIndex();

						// Disposing first releases any paused game before a new LoadingScreen
						// becomes the scene.
						dispose();
						controller.setScene(new LoadingScreen((byte)2));
						controller.display.setCurrent(controller);
					}
					else controller.display.setCurrent(mainList);
				}
				else
				{
					String item=mainList.getString(mainList.getSelectedIndex());
					if (item.equals(menuItems[0]))
					{
						dispose();
						GameScreen.reset();
						controller.setScene(new LoadingScreen((byte)1));
						GameCanvas.stopMusic();
						controller.display.setCurrent(controller);
					}
					else if (item.equals(menuItems[1]))
					{
						// There are four levels per world. For example, i=5 gives WORLD_NAMES[1]
						// followed by "-2".
						String[] levelNames=new String[unlockedLevels+1];
						for (int i=0;i<unlockedLevels+1;i++)
						{
							levelNames[i]=GameScreen.WORLD_NAMES[i/4] + "-" + ((i%4)+1);
						}

						levelList=new List(Strings.get(2), Choice.IMPLICIT, levelNames, null);
						levelList.addCommand(backCommand);
						levelList.setCommandListener(this);

						controller.display.setCurrent(levelList);
					}		
					else if (item.equals(menuItems[2]))
					{
						// scope 0 shows the local table and scope 1 the online one, with the main
						// list as the return target.
						controller.scoreTable.showScores((byte)0,mainList,this);
					}
					else if (item.equals(menuItems[3]))
					{
						controller.scoreTable.showScores((byte)1,mainList,this);
					}
					else if (item.equals(menuItems[4]))
					{
						controller.display.setCurrent(optionsForm);
					}
					else if (item.equals(menuItems[5]))
					{
						Form f=new Form(Strings.get(6));
						
						// The platform value picks which text this form shows.
						if (GameCanvas.platform==1) f.append(Strings.get(45));
						else f.append(Strings.get(13));

						f.addCommand(backCommand);
						f.setCommandListener(this);

						controller.display.setCurrent(f);
					}
					else if (item.equals(menuItems[6]))
					{
						Form f=new Form(Strings.get(7));
						f.append(Strings.get(14));

						f.addCommand(backCommand);
						f.setCommandListener(this);

						controller.display.setCurrent(f);
					}
					else if (item.equals(menuItems[7]))
					{
						GameMidlet.app.notifyDestroyed();
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void update() throws Exception
	{
	}

	public void paint(Graphics g)
	{
	}

	/**
	 * Releases both resume targets and clears them, so a second call does nothing.
	 */
	public void dispose()
	{
		if (resumeScreen!=null)
		{
			resumeScreen.dispose();
			resumeScreen=null;
		}

		if (resumeGame!=null)
		{
			resumeGame.dispose();
			resumeGame=null;
		}
	}
}
