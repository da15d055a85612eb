package drarevex.connector;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Vector;

/**
 * Opens the connection to the server for DataTransfer.
 */
class MasterConnector
{
	private static final int	CONNECT_TIMEOUT	= 3000;

	private String				_host;

	private int					_port;

	private DataTransfer		_owner;

	private Vector<Runnable>	_outQueue;

	MasterConnector(String host, int port, DataTransfer owner, Vector<Runnable> outQueue)
	{
		_host = host;
		_port = port;
		_owner = owner;
		_outQueue = outQueue;
	}

	// Throws when the server cannot be reached, so that DataTransfer.getInstance() returns null.
	// DataTransfer never gets its instance then, so the pool thread it has started is stopped here.
	ClientConnector startConn2Slave(ClientConnector client) throws IOException
	{
		Socket socket = new Socket();
		try
		{
			socket.connect(new InetSocketAddress(_host, _port), CONNECT_TIMEOUT);
			return new ClientConnector(new ConnectionHandler(socket, _outQueue));
		}
		catch (Exception e)
		{
			_owner.threadPool.reset();
			socket.close();
			throw e;
		}
	}

	// The connection belongs to the ConnectionHandler, so there is nothing to free here
	void stopConn2Master()
	{}
}
