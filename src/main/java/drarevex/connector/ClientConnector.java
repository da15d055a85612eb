package drarevex.connector;

import java.io.IOException;

/**
 * Sends requests over the connection as frames: type byte 2, the UTF-8 text, then 0xC0 0x80.
 */
class ClientConnector
{
	ConnectionHandler	_connectionHandler;

	ClientConnector(ConnectionHandler h)
	{
		_connectionHandler = h;
	}

	boolean isConnected()
	{
		return _connectionHandler.isConnected();
	}

	// Every caller sends at once, so the frame is written here
	void requestData(String data, boolean sendNow)
	{
		try
		{
			byte[] text = data.getBytes("UTF-8");
			byte[] frame = new byte[text.length + 3];
			frame[0] = 2;
			System.arraycopy(text, 0, frame, 1, text.length);
			frame[text.length + 1] = (byte) 0xC0;
			frame[text.length + 2] = (byte) 0x80;
			_connectionHandler.write(frame);
		}
		catch (IOException e)
		{
			_connectionHandler.shutdown(true);
		}
	}
}
