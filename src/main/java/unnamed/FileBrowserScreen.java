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
	private Vector roots;
	private Vector files;
	private int totalCount;
	private PageView source;
	private com.pelbelor.pia.EventNode returnNode;
	private Object[] returnArgs;
	private boolean scanned;

	/**
	 * args is an Object[]: source page (null scans the CamPlus picture folders), Integer title
	 * length, Object[]{text, format args}, return node, return args.
	 */
	public final void handleEvent(com.pelbelor.pia.EventNode dispatcher, Object args)
	{
		roots = null;
		files = null;
		Object[] array = (Object[])args;
		source = (PageView)array[0];
		int maxTitleLength = ((Integer)array[1]).intValue();
		returnNode = (com.pelbelor.pia.EventNode)array[3];
		returnArgs = (Object[])array[4];
		textArea = new TextAreaView(SoftkeyScreen.getDialogScreen().contentPanel);
		textArea.addListener(this);
		textArea.setText((String)((Object[])array[2])[0], (Object[])((Object[])array[2])[1]);
		SoftkeyScreen.getDialogScreen().setTitleLength(maxTitleLength);
		SoftkeyScreen.getDialogScreen().contentPanel.setSelection((int[])null);
		SoftkeyScreen.getDialogScreen().showPage(textArea);
		textArea.register();
		scanned = false;
		SoftkeyScreen.removeSoftkeyListener(this);
		super.handleEvent(dispatcher, args);
	}

	public final void dispatchEvent(com.pelbelor.pia.EventNode dispatcher, Object args)
	{
		// Detaches the source page, which removes its folder and thumbnail, before forwarding the
		// event.
		if (source != null)
			source.setParent(null, 0);

		super.dispatchEvent(dispatcher, args);
	}

	/**
	 * A root that cannot be opened or listed is skipped, so the other roots are still read.
	 */
	private boolean scanRoots()
	{
		FileConnection2 connection = null;
		Object object = null;
		roots = new Vector();
		files = new Vector();

		if (source == null)
		{
			roots.addElement(new StringBuffer(String.valueOf(CamPlus.phonePicturesUri)).append("CamPlus/").toString());
			roots.addElement(new StringBuffer(String.valueOf(CamPlus.memstickPicturesUri)).append("CamPlus/").toString());
			SoftkeyScreen.getInstance().setClipBounds(CamPlus.slideFromLeft);
			returnNode = CamPlus.mainMenu;
		}
		else
			roots.addElement(source.path);

		for (int i = 0; i < roots.size(); ++i)
		{
			try
			{
				String path;
				(connection = FileConnection2.open(path = (String)roots.elementAt(i), 3)).collectFiles(files, "*", true, true);
			}
			catch (Throwable throwable)
			{
			}

			finally
			{
				if (connection != null)
					connection.tryMkdir();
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
				SoftkeyScreen.setSoftkeyActions(70, 61, -1);
				SoftkeyScreen.addSoftkeyListener(this);
			}

			else
				SoftkeyScreen.removeSoftkeyListener(this);
		}

		else if (item == progressBar && interactive && scanned == false)
		{
			scanRoots();
			FileBrowserScreen browserScreen = this;

			for (int i = 0; i < browserScreen.files.size(); ++i)
			{
				// Entries ending in "/" are folders and move to roots. The i-- keeps the entry
				// after a removed one from being skipped.
				if (((String)browserScreen.files.elementAt(i)).endsWith("/"))
				{
					browserScreen.roots.addElement(browserScreen.files.elementAt(i));
					browserScreen.files.removeElementAt(i--);
				}
			}

			String[] uris = new String[browserScreen.roots.size()];
			browserScreen.roots.copyInto(uris);
			browserScreen.roots.removeAllElements();
			String[] sortedUris = uris;
			StringArrays.sortStrings(uris, -1, -1, false, true);
			VectorUtils.appendArray(browserScreen.roots, uris);
			VectorUtils.reverse(browserScreen.roots);
			// This is the fixed denominator for the progress bar. Setting scanned makes the scan
			// run only once.
			totalCount = roots.size() + files.size();
			scanned = true;
			com.pelbelor.pia.Scheduler.scheduleTask(timer, 0L);
		}
	}

	public final void onVisibilityChanged(Widget item, boolean interactive)
	{
		if (interactive == false)
			return;

		if (item == SoftkeyScreen.getNegSoftkey())
		{
			source = null;
			returnNode = null;
			SoftkeyScreen.getDialogScreen().showPage((Widget)null);
		}

		else if (item == SoftkeyScreen.getPosSoftkey())
		{
			SoftkeyScreen.setSoftkeyActions(-1, -1, -1);
			progressBar = new ProgressBarView(SoftkeyScreen.getDialogScreen().contentPanel, Str.get(47));
			progressBar.addListener(this);
			SoftkeyScreen.getDialogScreen().showPage(progressBar);
			progressBar.register();
		}
	}

	public final void changed(Widget sender, Widget page)
	{
		// Returns to the caller when the progress page changes, or when the text page changes
		// before any progress page exists.
		if ((sender == progressBar || sender == textArea && progressBar == null) && page != null)
			dispatchEvent(returnNode, returnArgs);
	}

	/**
	 * Handles one entry per tick, all files before any roots. It reschedules until both are empty,
	 * then closes the dialog. A failing entry is still removed, so the loop always ends.
	 */
	public final void onTimerFired(com.pelbelor.pia.BacklightTimer timer)
	{
		if (timer == this.timer)
		{
			Vector vector;

			if ((vector = files).size() <= 0)
				vector = roots;

			if (vector.size() > 0)
			{
				FileConnection2 connection = null;

				try
				{
					String file = (String)vector.elementAt(0);
					vector.removeElementAt(0);

					if ((connection = FileConnection2.open(file, 3)).tryCreateFile() == false)
						throw new IOException();

					// For example, 10 entries in total with 4 left gives 0.6.
					progressBar.setProgress(1.0F - (float)(roots.size() + files.size()) / (float)totalCount);
				}

				catch (Throwable throwable)
				{
				}

				finally
				{
					if (connection != null)
						connection.tryMkdir();
				}

				com.pelbelor.pia.Scheduler.scheduleTask(timer, 0L);
			}

			else
				SoftkeyScreen.getDialogScreen().showPage((Widget)null);
		}
	}
}
