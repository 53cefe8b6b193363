/*
 * Runs a confirm-then-delete dialog for a folder's contents. handleEvent shows a message page. Its
 * positive softkey swaps in a progress page, whose first interactive state collects the files and
 * subfolders; a zero-delay timer then deletes one entry per tick, files before folders, and
 * updates the bar. When the dialog's page is detached, changed() forwards returnArgs to
 * returnNode, and dispatchEvent first detaches the source page. With no source page, the CamPlus/
 * subfolders of the phone and memory-stick picture URIs are the targets.
 */
package unnamed;

import com.pelbelor.camplus.CamPlus;

import java.io.IOException;
import java.util.Vector;

public final class FileBrowserScreen
extends com.pelbelor.pia.EventNode
implements PairListener, StateListener, VisibilityListener, com.pelbelor.pia.TimerListener
{
	private TextAreaView textArea;
	private ProgressBarView progressBar;
	private com.pelbelor.pia.BacklightTimer timer = new com.pelbelor.pia.BacklightTimer(this);
	private Vector folders;
	private Vector files;
	private int totalCount;
	private PageView source;
	private com.pelbelor.pia.EventNode returnNode;
	private Object[] returnArgs;
	private boolean scanned;

	public final void handleEvent(com.pelbelor.pia.EventNode sender, Object args)
	{
		folders = null;
		files = null;
		// params holds the source page (null selects both picture folders), a title string ID, a
		// {text, arguments} pair for the message, the node to return to and that node's arguments.
		Object[] params = (Object[])args;
		source = (PageView)params[0];
		int titleId = ((Integer)params[1]).intValue();
		returnNode = (com.pelbelor.pia.EventNode)params[3];
		returnArgs = (Object[])params[4];
		textArea = new TextAreaView(SoftkeyScreen.getDialogScreen().contentPanel);
		textArea.addListener(this);
		textArea.setText((String)((Object[])params[2])[0], (Object[])((Object[])params[2])[1]);
		SoftkeyScreen.getDialogScreen().setTitleId(titleId);
		SoftkeyScreen.getDialogScreen().contentPanel.setSlideModes(null);
		SoftkeyScreen.getDialogScreen().showPage(textArea);
		textArea.register();
		// scanned gates the one-time scan in onStateChanged, and the softkey listener stays off
		// until the message page reports itself interactive.
		scanned = false;
		SoftkeyScreen.removeSoftkeyListener(this);
		super.handleEvent(sender, args);
	}

	public final void dispatchEvent(com.pelbelor.pia.EventNode target, Object args)
	{
		// Detaches the source page, which removes its folder and thumbnail, before forwarding the
		// event.
		if (source != null)
			source.setParent(null, 0);

		super.dispatchEvent(target, args);
	}

	/**
	 * A folder that cannot be opened or listed is skipped, so the other folders are still read.
	 */
	private boolean collectEntries()
	{
		FileConnection2 connection = null;
		folders = new Vector();
		files = new Vector();

		// With no source page the return target becomes the main menu, replacing whatever node was
		// passed in.
		if (source == null)
		{
			folders.addElement(new StringBuffer(String.valueOf(CamPlus.phonePicturesUri)).append("CamPlus/").toString());
			folders.addElement(new StringBuffer(String.valueOf(CamPlus.memstickPicturesUri)).append("CamPlus/").toString());
			SoftkeyScreen.getInstance().setSlideModes(CamPlus.slideFromLeft);
			returnNode = CamPlus.mainMenu;
		}
		else
			folders.addElement(source.path);

		for (int i = 0; i < folders.size(); ++i)
		{
			try
			{
				connection = FileConnection2.open((String)folders.elementAt(i), 3);
				connection.collectFiles(files, "*", true, true);
			}
			catch (Throwable throwable)
			{
			}

			finally
			{
				if (connection != null)
					connection.close();
			}
		}

		return true;
	}

	public final void onStateChanged(Widget item, boolean interactive)
	{
		if (item == textArea)
		{
			if (interactive)
			{
				// While the message page is interactive this screen listens to the softkeys, whose
				// presses are handled in onActivationChanged.
				SoftkeyScreen.setSoftkeyLabels(70, 61, -1);
				SoftkeyScreen.addSoftkeyListener(this);
			}

			else
				SoftkeyScreen.removeSoftkeyListener(this);
		}

		else if (item == progressBar && interactive && scanned == false)
		{
			collectEntries();

			for (int i = 0; i < files.size(); ++i)
			{
				// Entries ending in "/" are folders and move to the folder list. The i-- keeps the
				// entry after a removed one from being skipped.
				if (((String)files.elementAt(i)).endsWith("/"))
				{
					folders.addElement(files.elementAt(i));
					files.removeElementAt(i--);
				}
			}

			// Only the folder URIs are sorted and then reversed. onTimerFired takes entries from
			// index 0, so this order is the order in which folders are deleted, after every file.
			String[] uris = new String[folders.size()];
			folders.copyInto(uris);
			folders.removeAllElements();
			StringArrays.sortStrings(uris, -1, -1, false, true);
			VectorUtils.appendArray(folders, uris);
			VectorUtils.reverse(folders);
			// totalCount stays fixed as the progress denominator. With no entries it is 0, but
			// onTimerFired then closes the dialog at once without dividing.
			totalCount = folders.size() + files.size();
			scanned = true;
			// Schedules the first deletion tick with no delay.
			com.pelbelor.pia.Scheduler.scheduleTask(timer, 0L);
		}
	}

	public final void onActivationChanged(Widget item, boolean interactive)
	{
		if (interactive == false)
			return;

		if (item == SoftkeyScreen.getNegSoftkey())
		{
			// Cancelling clears source and returnNode, so a later dispatchEvent neither detaches
			// the page nor forwards to the stored node.
			source = null;
			returnNode = null;
			SoftkeyScreen.getDialogScreen().showPage(null);
		}

		else if (item == SoftkeyScreen.getPosSoftkey())
		{
			// Confirming blanks the softkeys and shows the progress page; when that page becomes
			// interactive, onStateChanged runs the scan.
			SoftkeyScreen.setSoftkeyLabels(-1, -1, -1);
			progressBar = new ProgressBarView(SoftkeyScreen.getDialogScreen().contentPanel, Str.get(47));
			progressBar.addListener(this);
			SoftkeyScreen.getDialogScreen().showPage(progressBar);
			progressBar.register();
		}
	}

	public final void changed(Widget child, Widget oldParent)
	{
		// Returns once the dialog's page leaves a parent: the progress page, or the message page
		// when deletion never started.
		if ((child == progressBar || child == textArea && progressBar == null) && oldParent != null)
			dispatchEvent(returnNode, returnArgs);
	}

	/**
	 * Handles one entry per tick, all files before any folders. It reschedules until both are
	 * empty, then closes the dialog. A failing entry is still removed, so the loop always ends.
	 */
	public final void onTimerFired(com.pelbelor.pia.BacklightTimer timer)
	{
		if (timer == this.timer)
		{
			Vector pending = files;

			if (pending.size() <= 0)
				pending = folders;

			if (pending.size() > 0)
			{
				FileConnection2 connection = null;

				try
				{
					String file = (String)pending.elementAt(0);
					pending.removeElementAt(0);
					connection = FileConnection2.open(file, 3);

					if (connection.delete() == false)
						throw new IOException();

					// Progress comes from what is left: with totalCount 4 and three entries
					// remaining it is 1 - 3/4 = 0.25. A failed delete skips this update, and the
					// next success catches up.
					progressBar.setProgress(1.0F - (float)(folders.size() + files.size()) / (float)totalCount);
				}

				catch (Throwable throwable)
				{
				}

				finally
				{
					if (connection != null)
						connection.close();
				}

				com.pelbelor.pia.Scheduler.scheduleTask(timer, 0L);
			}

			else
				SoftkeyScreen.getDialogScreen().showPage(null);
		}
	}
}
