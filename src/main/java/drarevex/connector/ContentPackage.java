package drarevex.connector;

/**
 * A text package (types 2, 4 and 5). segment == -1 marks the last piece of a message.
 */
public class ContentPackage extends DataPackage
{
	public short	appID;

	public byte		segment;

	public short	extra;

	public String	data;

	public ContentPackage(byte type, short appID, byte segment, short extra)
	{
		super(type);
		this.appID = appID;
		this.segment = segment;
		this.extra = extra;
	}

	public void setData(String data)
	{
		this.data = data;
	}
}
