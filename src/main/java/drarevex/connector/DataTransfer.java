/*
 * Holds one process-wide connection to a master server and a single worker thread that runs queued
 * tasks in rotation. getInstance builds the connection on first use, trying each configured host
 * in order, and returns null once the connection has dropped, tearing it down so the following
 * call reconnects. The outQueue handed to the master connector is what listener tasks, queued with
 * putTask, read on the worker thread. freeInstance stops the worker, clears that queue and closes
 * both connectors.
 */
package drarevex.connector;

import com.solvato.kiemkhach.KiemKhachActivity;

import java.util.Vector;

public class DataTransfer
{
	static final Vector<String>	MASTER_SERVER_HOST_LIST	= new Vector<String>();

	static final Vector<Integer>	MASTER_SERVER_PORT_LIST	= new Vector<Integer>();

	private static DataTransfer	instance				= null;

	public static boolean			busLimit			= false;

	private static void configMasterServer()
	{
		// Configured once; host and port come from system properties with built-in defaults, so
		// each list holds one entry.
		if (MASTER_SERVER_HOST_LIST.size() <= 0)
		{
			MASTER_SERVER_HOST_LIST.add(System.getProperty("drarevex.host", "203.0.113.10"));
			MASTER_SERVER_PORT_LIST.add(Integer.getInteger("drarevex.port", 8989));
			
		}
	}

	public static DataTransfer getInstance()
	{
		if (instance == null)
		{
			configMasterServer();
			return connectToMasterServer((byte)0);
		}
		if (instance.isConnect())
		{
			return instance;
		}
		// A dropped connection is freed and reported as null; the next call finds instance null
		// and reconnects.
		freeInstance();
		return null;
	}

	private static DataTransfer connectToMasterServer(byte index)
	{
		// Tries hosts by index; a constructor failure moves on to the next, and null is returned
		// once all have failed.
		if (index == MASTER_SERVER_HOST_LIST.size())
		{
			return null;
		}
		try
		{
			String serverHost = MASTER_SERVER_HOST_LIST.elementAt(index);
			int serverPort = MASTER_SERVER_PORT_LIST.elementAt(index).intValue();
			instance = new DataTransfer(serverHost, serverPort);
			return instance;
		}
		catch (Exception e)
		{}
		return connectToMasterServer((byte) (index + 1));
	}

	public static void freeInstance()
	{
		if (instance != null)
		{
			busLimit = false;
			instance.clientConnector._connectionHandler.shutdown(true);
			// Only clears the running flag; the worker thread leaves its loop after the task it is
			// running.
			instance.threadPool.reset();
			instance.outQueue.removeAllElements();
			
			instance.masterClient.stopConn2Master();
			instance = null;
			System.gc();
		}
	}

	protected String	host;

	protected int		port;

	public ThreadPool	threadPool;

	public WriterThread			writeThread			= null;

	private MasterConnector			masterClient		= null;

	public ClientConnector			clientConnector		= null;

	public Vector<Runnable>			outQueue			= new Vector<Runnable>();

	public DataTransfer(String host, int port) throws Exception
	{
		this.host = host;
		this.port = port;
		connect();
	}

	private void connect() throws Exception
	{
		this.threadPool = new ThreadPool();
		this.masterClient = new MasterConnector(this.host, this.port, this, this.outQueue);
		this.clientConnector = this.masterClient.startConn2Slave(this.clientConnector);
	}
	
	public Vector<Runnable> getOutQueue()
	{
		return outQueue;
	}

	class ThreadPool implements Runnable
	{
		private Thread				_mainThread;

		private Vector<Runnable>	_taskQueue	= new Vector<Runnable>();

		private boolean				_running	= true;

		public ThreadPool()
		{
			start();
		}

		public void start()
		{
			_mainThread = new Thread(this);
			_mainThread.start();
		}

		public void reset()
		{
			_mainThread = null;
			_running = false;
		}

		public void run()
		{
			// Times how long busLimit stays set: the first pass records the start, and 60000 ms
			// later the flag is cleared; if something else clears it, the timer resets.
			int busTime = -1;
			while (_running && !KiemKhachActivity.isExit)
			{
				if (busLimit)
				{
					if (busTime == -1)
					{
						busTime = (int) System.currentTimeMillis();
					}
					else
					{
						// Millisecond times are cut to int, but int subtraction still yields the
						// right elapsed time across wraparound for gaps under about 24 days.
						int curTime = (int) System.currentTimeMillis();
						if (curTime - busTime >= 60000)
						{
							busLimit = false;
							busTime = -1;
						}
					}
				}
				else if (busTime != -1)
				{
					busTime = -1;
				}
				try
				{
					Runnable task = getTask();
					if (task != null)
					{
						task.run();
					}
					else
					{
						_taskQueue.removeElement(task);
					}
				}
				catch (Exception ex)
				{}
			}
		}

		public void resetTask(Runnable task)
		{
			try
			{
				synchronized (_taskQueue)
				{
					if (this._taskQueue != null)
					{
						this._taskQueue.remove(task);
					}
				}
			}
			catch (Exception e) {}
		}

		public void putTask(Runnable task)
		{
			try
			{
				synchronized (_taskQueue)
				{
					if (this._taskQueue != null)
					{
						_taskQueue.addElement(task);
					}
				}
			}
			catch (Exception e) {}
		}

		// Takes the head task and puts it back at the tail, so tasks run in rotation
		public Runnable getTask()
		{
			Runnable task = null;
			try
			{
				synchronized (_taskQueue)
				{
					if (_taskQueue.size() > 0)
					{
						task = _taskQueue.elementAt(0);
						_taskQueue.removeElementAt(0);
						// Java monitors are reentrant, so this nested putTask takes the lock
						// already held without blocking.
						putTask(task);
					}
				}
			}
			catch (Exception e) {}
			return task;
		}
	}
	
	public void removeTask(Runnable task)
	{
		outQueue.remove(task);
		threadPool.resetTask(task);
	}

	public void putTask(Runnable task)
	{
		threadPool.putTask(task);
	}

	public boolean isConnect()
	{
		return (this.clientConnector != null) && (this.clientConnector.isConnected());
	}

	public void requestData(String data, boolean sendNow)
	{
		this.clientConnector.requestData(data, sendNow);
	}
}
