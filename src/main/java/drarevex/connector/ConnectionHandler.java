package drarevex.connector;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Vector;

/**
 * Owns the socket and its ReaderThread. _outQueue is DataTransfer's out queue, where the reader puts the packages.
 */
class ConnectionHandler
{
	Vector					_outQueue;

	private Socket			_socket;

	private OutputStream	_out;

	private ReaderThread	_reader;

	private volatile boolean	_connected	= true;

	ConnectionHandler(Socket socket, Vector outQueue) throws IOException
	{
		_socket = socket;
		_outQueue = outQueue;
		_out = socket.getOutputStream();
		_reader = new ReaderThread(new DataInputStream(socket.getInputStream()), this);
		_reader.start();
	}

	boolean isConnected()
	{
		return _connected;
	}

	// Writes one whole frame, so the peer reads it in one piece
	synchronized void write(byte[] frame) throws IOException
	{
		_out.write(frame);
		_out.flush();
	}

	// Called by the reader from its own thread as well, so it neither blocks nor throws
	void shutdown(boolean closeSocket)
	{
		_connected = false;
		_reader.halt();
		if (closeSocket)
		{
			try
			{
				_socket.close();
			}
			catch (IOException e)
			{}
		}
	}
}
