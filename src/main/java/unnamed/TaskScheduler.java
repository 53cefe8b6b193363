/*
 * Runs the game's timed tasks on one background thread and drives the MIDP canvas that owns the
 * screen buffer and input. Tasks sit in two parallel static arrays sorted by absolute deadline and
 * guarded by the shared lock. schedule and cancel change them under the lock and notify the loop,
 * which sleeps until the head task is due, removes it and runs it outside the lock. pause, resume
 * and stop only set flags and notify, and the loop acts on them between tasks by calling listeners
 * and shifting deadlines so that paused time is not counted. The canvas creates the scheduler,
 * starts its thread on first show and turns lifecycle, key and pointer events into calls here.
 */
package unnamed;

import com.pelbelor.pia.PiaMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class TaskScheduler extends ListenerList implements Runnable
{


	public static void addListener(Object listener)
	{
		instance.register(listener);
	}

	public static void removeListener(Object listener)
	{
		instance.unregister(listener);
	}

	/**
	 * A frozen scheduler ignores new pause requests; a pause that is already pending or in effect
	 * is not undone by this.
	 */
	public static void setFrozen(boolean frozen)
	{
		instance.locked = frozen;
	}

	/**
	 * The loop reads the stop flag before each round, and the notify wakes it from an idle or
	 * pause wait so that shutdown can run.
	 */
	public static void stop()
	{
		if (instance.stopRequested)
		{
			return;
		}
		synchronized (lock)
		{
			instance.stopRequested = true;
			lock.notify();
		}
	}

	public static void pause()
	{
		synchronized (lock)
		{
			// The loop thread carries out the request: it calls onPause on each listener and then
			// waits on the lock.
			if (!instance.paused && !instance.locked)
			{
				instance.pauseRequested = true;
				lock.notify();
			}
		}
	}

	public static void resume()
	{
		synchronized (lock)
		{
			// Wakes the pause wait in run; a pause that was requested but not yet taken up is
			// simply cancelled.
			if (instance.paused)
			{
				lock.notify();
			}
			else if (instance.pauseRequested)
			{
				instance.pauseRequested = false;
			}
		}
	}

	public static long getLastTick()
	{
		return lastTick;
	}

	/**
	 * Scans the whole array rather than count entries, which works because the shifting in
	 * insertSorted and removeAt keeps every slot from count onward null.
	 */
	public static boolean contains(Task task)
	{
		synchronized (lock)
		{
			for (int i = 0; i < TaskScheduler.tasks.length; i++)
			{
				if (TaskScheduler.tasks[i] == (task))
				{
					return true;
				}
			}
			return false;
		}
	}

	public static void cancel(Task task)
	{
		synchronized (lock)
		{
			removeTask(task);
		}
	}

	public static void removeInstancesOf(Class clazz)
	{
		synchronized (lock)
		{
			// i only advances when nothing was removed, because a removal shifts the next task
			// into slot i.
			for (int i = 0; i < TaskScheduler.count; )
			{
				if (clazz.isInstance(TaskScheduler.tasks[i]))
				{
					removeTask(TaskScheduler.tasks[i]);
				}
				else
				{
					i++;
				}
			}
		}
	}

	public static void reschedule(Task task, long delay)
	{
		cancel(task);
		schedule(task, delay);
	}

	public static void schedule(Task task, long delay)
	{
		synchronized (lock)
		{
			// Deadlines are absolute wall-clock milliseconds, so a negative delay just means due
			// now.
			if (delay < 0L)
			{
				delay = 0L;
			}
			insertSorted(task, System.currentTimeMillis() + delay);
			// While paused, the loop is waiting for resume and a notify here would end the pause
			// early, so the new task waits until resume.
			if (!instance.paused)
			{
				lock.notify();
			}
		}
	}


	public static void start()
	{
		instance.thread.start();
	}

	public static void join()
	{
		try
		{
			instance.thread.join();
		}
		catch (InterruptedException e)
		{
		}
	}

	private static void removeTask(Task task)
	{
		if (count == 0)
		{
			return;
		}
		int idx;
		// If the task is not queued, idx reaches count, where the slot is null, and the body
		// returns before removeAt is called.
		for (idx = 0; task != tasks[idx]; idx++)
			if (idx >= count)
			{
				return;
			}
		removeAt(idx);
	}

	private static void removeAt(int idx)
	{
		if (count == 0 || idx >= count)
		{
			return;
		}
		for (int i = idx; i < count; i++)
		{
			tasks[i] = tasks[i + 1];
			deadlines[i] = deadlines[i + 1];
		}
		count--;
		// Shrinks by 40 slots once more than 40 sit unused, but only while more than 20 tasks
		// remain; an 80-slot array shrinks to 40 when count falls to 39.
		if (count < tasks.length - 40 && count > 20)
		{
			Task[] smaller = new Task[tasks.length - 40];
			System.arraycopy(tasks, 0, smaller, 0, count);
			tasks = smaller;
			long[] sd2 = new long[deadlines.length - 40];
			System.arraycopy(deadlines, 0, sd2, 0, count);
			deadlines = sd2;
		}
	}

	// keeps the queue ordered by deadline; equal deadlines keep insertion order
	private static void insertSorted(Task task, long deadline)
	{
		// Grows by 20 while one slot is still free, because the shift below copies tasks[count]
		// into count + 1.
		if (count >= tasks.length - 1)
		{
			Task[] t2 = new Task[tasks.length + 20];
			System.arraycopy(tasks, 0, t2, 0, count);
			tasks = t2;
			long[] sd2 = new long[deadlines.length + 20];
			System.arraycopy(deadlines, 0, sd2, 0, count);
			deadlines = sd2;
		}
		int idx;
		// With deadlines 100, 200, 200 and 300, a new 200 lands at index 3.
		for (idx = 0; idx < count && deadline >= deadlines[idx]; idx++) ;
		for (int i = count; i >= idx; i--)
		{
			tasks[i + 1] = tasks[i];
			deadlines[i + 1] = deadlines[i];
		}
		tasks[idx] = task;
		deadlines[idx] = deadline;
		count++;
	}

	/**
	 * Used after a pause: a task due 1000 ms ahead when the pause began is still 1000 ms ahead
	 * afterward, however long the pause lasted.
	 */
	private static void shiftDeadlines(long offset)
	{
		for (int i = 0; i < count; i++)
		{
			deadlines[i] += offset;
		}
	}

	/**
	 * Each registered listener is cast to PauseListener before onStop, so every listener must
	 * implement it; the host then ends the MIDlet.
	 */
	private void shutdown()
	{
		for (int i = 0; i < listeners.size(); i++)
		{
			((PauseListener) listeners.elementAt(i)).onStop();
		}
		host.finish();
	}

	/**
	 * Sets the static instance that the static methods use. The thread is created here but only
	 * runs after start.
	 */
	public TaskScheduler(String className, GameCanvas host)
	{
		super(new Vector());
		thread = new Thread(this);
		System.currentTimeMillis();
		instance = this;
		this.className = className;
		this.host = host;
	}

	public final Thread thread;
	public static final Object lock = new Object();
	/**
	 * deadlines[i] is the absolute due time of tasks[i], ascending over the first count entries.
	 */
	public static Task[] tasks = new Task[20];
	public static long[] deadlines = new long[20];
	public static int count = 0;
	public boolean pauseRequested;
	public boolean stopRequested;
	public boolean paused;
	public boolean locked;
	public static TaskScheduler instance = null;
	public final String className;
	public final GameCanvas host;
	/**
	 * lastTick is refreshed once per loop round; tickBase starts equal to it and moves forward by
	 * each pause, so lastTick - tickBase is running time without pauses.
	 */
	public static long lastTick;
	public static long tickBase;

	public final void run()
	{
		try
		{
			lastTick = System.currentTimeMillis();
			tickBase = lastTick;
			// The named class is instantiated on this thread before the loop starts, so its
			// constructor runs before any queued task.
			Class.forName(className).newInstance();
			Task task = null;
			while (!stopRequested)
			{
				synchronized (lock)
				{
					try
					{
						if (pauseRequested)
						{
							pauseRequested = false;
							for (int i = 0; i < listeners.size(); i++)
							{
								((PauseListener) listeners.elementAt(i)).onPause();
							}
							paused = true;
							long t = System.currentTimeMillis();
							// Only resume or stop ends this wait, since schedule does not notify
							// while paused.
							lock.wait();
							// move all deadlines by the time spent paused
							long dt = System.currentTimeMillis() - t;
							tickBase += dt;
							shiftDeadlines(dt);
							paused = false;
							for (int i = 0; i < listeners.size(); i++)
							{
								listeners.elementAt(i);
							}
						}
						// After a stop, even one made while paused, the loop must not wait again.
						if (count == 0 && !stopRequested)
						{
							lock.wait();
						}
						else if (count > 0)
						{
							// Sleeps only until the earliest deadline; a notify from schedule
							// wakes it sooner so that an earlier new task is not missed.
							long w = deadlines[0] - System.currentTimeMillis();
							if (w > 0L)
							{
								lock.wait(w);
							}
						}
					}
					catch (InterruptedException e)
					{
					}
					// A wait can end before the head is due, so the head is removed only when its
					// deadline has passed; otherwise the loop goes round and waits again.
					if (count > 0 && deadlines[0] <= System.currentTimeMillis())
					{
						task = tasks[0];
						removeAt(0);
					}
				}
				lastTick = System.currentTimeMillis();
				if (task != null)
				{
					// Runs outside the lock so other threads can pause, schedule or cancel
					// meanwhile; any Throwable it throws leaves the loop through the outer catch,
					// which still shuts down.
					task.execute();
					task = null;
				}
			}
			shutdown();
		}
		catch (Throwable t)
		{
			t.printStackTrace();
			shutdown();
		}
	}


	public static final class GameCanvas extends Canvas implements Task
	{

		public final void paint(Graphics g)
		{
			if (buffer == null || buffer.pixelWidth <= 1)
			{
				return;
			}
			// Copies only the clip area: the offset points at pixel (clipX, clipY) in the
			// row-major buffer, with the buffer width as the scan length.
			g.drawRGB(buffer.pixels, g.getClipX() + g.getClipY() * buffer.pixelWidth, buffer.pixelWidth, g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight(), false);
		}

		public final void hideNotify()
		{
			TaskScheduler.pause();
		}

		public final void showNotify()
		{
			// The first show creates the screen buffer and starts the scheduler thread; every
			// show, the first included, then calls resume.
			if (!started)
			{
				createBuffer();
				started = true;
				TaskScheduler.start();
			}
			TaskScheduler.resume();
		}

		public final void keyPressed(int keyCode)
		{
			KeyInput.handler.press(mapKey(keyCode));
		}

		public final void keyReleased(int keyCode)
		{
			KeyInput.handler.release(mapKey(keyCode));
		}

		public final void pointerPressed(int x, int y)
		{
			// Event codes 1, 2 and 4 are single bits matching the capabilities set in the
			// constructor: 3 for press and release, 4 for drag.
			PointerInput.onEvent(1, x, y);
		}

		public final void pointerReleased(int x, int y)
		{
			PointerInput.onEvent(2, x, y);
		}

		public final void pointerDragged(int x, int y)
		{
			PointerInput.onEvent(4, x, y);
		}

		// maps device key codes and game actions to the game's key bit flags
		private final int mapKey(int keyCode)
		{
			// Fixed codes are checked first, and the digit codes 48 to 57 give one bit each, from
			// 4096 for 0 to 2097152 for 9. Other keys go through getGameAction, where UP, DOWN,
			// LEFT, RIGHT and FIRE give 1, 2, 4, 8 and 16, and anything else maps to 0.
			switch (keyCode)
			{
				case -11:
					return 32;
				case -8:
					return 64;
				case -7:
					return 256;
				case -6:
					return 128;
				case 48:
					return 4096;
				case 49:
					return 8192;
				case 50:
					return 16384;
				case 51:
					return 32768;
				case 52:
					return 65536;
				case 53:
					return 131072;
				case 54:
					return 262144;
				case 55:
					return 524288;
				case 56:
					return 1048576;
				case 57:
					return 2097152;
			}
			int ga;
			if ((ga = getGameAction(keyCode)) == 1)
			{
				return 1;
			}
			if (ga == 6)
			{
				return 2;
			}
			if (ga == 2)
			{
				return 4;
			}
			if (ga == 5)
			{
				return 8;
			}
			if (ga == 8)
			{
				return 16;
			}
			return 0;
		}

		public GameCanvas(String className, PiaMidlet midlet)
		{
			this.midlet = midlet;
			// Creating the scheduler first sets its static instance; making the canvas current at
			// the end leads the platform to call showNotify, which starts the thread.
			new TaskScheduler(className, this);
			configurePlatform();
			installByteStore();
			installPlatform();
			initInput();
			installImageDecoder();
			KeyInput.init();
			installFileHandle();
			{
				int i = 0;
				if (hasPointerEvents())
				{
					i |= 3;
				}
				if (hasPointerMotionEvents())
				{
					i |= 4;
				}
				PointerInput.setCapabilities(i);
			}
			setFullScreenMode(true);
			Display.getDisplay(midlet).setCurrent(this);
		}

		private void installByteStore()
		{
			ByteStore.instance = new ByteStore()
			{
				// each key is its own record store holding a single record
				public final byte[] readBytes(String key)
				{
					RecordStore rs = null;
					byte[] result;
					try
					{
						// Opened without creating, so a missing key throws into the catch, which
						// returns null; a store without exactly one record is treated the same way
						// and the code tries to delete it.
						rs = RecordStore.openRecordStore(key, false);
						if (rs.getNumRecords() != 1)
						{
							throw new Exception();
						}
						RecordEnumeration re = rs.enumerateRecords(null, null, false);
						result = re.nextRecord();
					}
					catch (Throwable t)
					{
						try
						{
							RecordStore.deleteRecordStore(key);
						}
						catch (Exception e)
						{
						}
						result = null;
					}
					finally
					{
						if (rs != null)
						{
							try
							{
								rs.closeRecordStore();
							}
							catch (Exception e)
							{
							}
						}
					}
					return result;
				}

				public final boolean writeBytes(String key, byte value[])
				{
					RecordStore rs = null;
					boolean result = false;
					try
					{
						// An existing single record is deleted and the value added as a new one;
						// more than one record makes the write fail, try to delete the store and
						// return false.
						rs = RecordStore.openRecordStore(key, true);
						RecordEnumeration re = rs.enumerateRecords(null, null, false);
						if (re.numRecords() == 1)
						{
							rs.deleteRecord(re.nextRecordId());
						}
						else if (re.numRecords() > 1)
						{
							throw new Exception();
						}
						rs.addRecord(value, 0, value.length);
						result = true;
					}
					catch (Throwable t)
					{
						try
						{
							RecordStore.deleteRecordStore(key);
						}
						catch (Exception e)
						{
						}
					}
					finally
					{
						if (rs != null)
						{
							try
							{
								rs.closeRecordStore();
							}
							catch (Exception e)
							{
							}
						}
					}
					return result;
				}
			};
		}

		private static void installFileHandle()
		{
			FileHandle.install();
		}

		private void configurePlatform()
		{
			int pf = 0;
			// The lowercased platform property picks one vendor bit; only the first vendor branch
			// also sets low bits, chosen from its own platform property, pointer support or a
			// camera property.
			if (System.getProperty("microedition.platform") != null)
			{
				String osname;
				if ((osname = System.getProperty("microedition.platform").toLowerCase()).indexOf("sonyericsson") >= 0)
				{
					pf |= 0x1000000;
					String jp;
					if ((jp = System.getProperty("com.sonyericsson.java.platform")) != null && jp.toLowerCase().startsWith("sjp"))
					{
						pf |= 4;
					}
					if (hasPointerEvents())
					{
						pf |= 4;
					}
					else if (System.getProperty("camera.resolutions") != null)
					{
						pf |= 1;
					}
					else
					{
						pf |= 2;
					}
				}
				else if (osname.indexOf("nokia") >= 0)
				{
					pf |= 0x2000000;
				}
				else if (osname.indexOf("wtk") >= 0)
				{
					pf |= 0x4000000;
				}
			}
			Device.platformFlags = pf;
		}

		private void createBuffer()
		{
			// Pixels start opaque black, and drawRegion puts a changed area on screen at once by
			// repainting and then waiting for the paint to finish.
			buffer = new ArgbBitmap(getWidth(), getHeight());
			int pixels[] = buffer.pixels;
			for (int i = 0; i < pixels.length; i++)
			{
				pixels[i] = 0xff000000;
			}
			repaint();
			ScreenRoot.root = new ScreenRoot(buffer)
			{
				public final void drawRegion(int x, int y, int w, int h)
				{
					GameCanvas.this.repaint(x, y, w, h);
					GameCanvas.this.serviceRepaints();
				}
			};
		}

		private void installPlatform()
		{
			Platform.instance = new LightControl(this);
		}

		public final void finish()
		{
			midlet.notifyDestroyed();
		}

		public final void execute()
		{
		}

		private void initInput()
		{
			new InputHandler(this);
		}

		private void installImageDecoder()
		{
			ImageDecoder2.decoder = new ImageDecoder2()
			{
				public final ArgbBitmap decodeBytes(byte arr[])
				{
					Image icon = null;
					ArgbBitmap ret = null;
					try
					{
						// Any failure, including undecodable or null input, returns null instead
						// of throwing.
						icon = Image.createImage(arr, 0, arr.length);
						ret = new ArgbBitmap(icon.getWidth(), icon.getHeight());
						icon.getRGB(ret.pixels, 0, icon.getWidth(), 0, 0, icon.getWidth(), icon.getHeight());
						return ret;
					}
					catch (Throwable t)
					{
						return null;
					}
				}

			};
		}

		public final PiaMidlet midlet;
		public ArgbBitmap buffer;
		public boolean started;

	}

}
