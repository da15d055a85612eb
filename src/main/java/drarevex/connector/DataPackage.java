package drarevex.connector;

/**
 * The common type of every package the ReaderThread queues; RegisterInfo casts each queue head to it.
 */
public class DataPackage
{
	public byte	type;

	public DataPackage(byte type)
	{
		this.type = type;
	}
}
