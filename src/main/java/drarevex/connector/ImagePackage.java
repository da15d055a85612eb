package drarevex.connector;

/**
 * An image package (type 1). Its data is the raw bytes after the header.
 */
class ImagePackage extends DataPackage
{
	short	appID;

	byte	segment;

	short	extra;

	byte[]	data;

	ImagePackage(short appID, byte segment, short extra)
	{
		super((byte) 1);
		this.appID = appID;
		this.segment = segment;
		this.extra = extra;
	}

	void setData(byte[] src, int offset)
	{
		data = new byte[src.length - offset];
		System.arraycopy(src, offset, data, 0, data.length);
	}
}
