/*
 * Reads a byte stream on its own thread and splits it into messages, each ended by the byte pair
 * -64, -128. Each message becomes an ImagePackage (type 1) or a ContentPackage (types 2, 4 or 5),
 * which is appended to the handler's _outQueue. Each outer pass reads one type byte, then reads
 * chunks until the first message and any partial message are complete, carrying unfinished bytes
 * over in rest. Repeated read failures, end of stream, halt() or any exception end the loop, and
 * the handler's shutdown(true) then runs. The constructor also fills a fixed string lookup table.
 */
package drarevex.connector;

import java.io.ByteArrayInputStream;
import java.util.Hashtable;

/**
 * run keeps all parsing state in local variables, so _running, which halt writes, is the only
 * field changed after construction.
 */
public class ReaderThread extends Thread
{
  /**
   * Lookup table from strings to strings, filled once by initUTF8 from the constructor.
   */
  private Hashtable<String, String> utf8 = new Hashtable<String, String>();
  /**
   * Declared volatile so that a halt() call from another thread is seen by the loop in run; it is
   * also cleared on read timeout and on any exception.
   */
  private volatile boolean _running = true;
  private java.io.DataInputStream  _in;
  /**
   * Receives parsed packages through its _outQueue and is told to shut down when run ends.
   */
  private ConnectionHandler _connectionHandler;

  public ReaderThread(java.io.DataInputStream in, ConnectionHandler h)
  {
    _in = in;
    _connectionHandler = h;
    // Filling the table here completes it before start() can run the thread.
    initUTF8();
  }

  private void initUTF8()
  {
    utf8.put("-61-94", "\u00c3\u00a2"); 
    utf8.put("-61-96", "\u00c3\u00a0"); 
    utf8.put("-61-95", "\u00c3\u00a1"); 
    utf8.put("-61-93", "\u00c3\u00a3"); 
    utf8.put("-61-86", "\u00c3\u00aa"); 
    utf8.put("-61-88", "\u00c3\u00a8"); 
    utf8.put("-61-87", "\u00c3\u00a9"); 
    utf8.put("-61-78", "\u00c3\u00b2"); 
    utf8.put("-61-77", "\u00c3\u00b3"); 
    utf8.put("-61-75", "\u00c3\u00b5"); 
    utf8.put("-61-84", "\u00c3\u00ac"); 
    utf8.put("-61-83", "\u00c3\u00ad"); 
    utf8.put("-61-67", "\u00c3\u00bd"); 
    utf8.put("-61-71", "\u00c3\u00b9"); 
    utf8.put("-61-70", "\u00c3\u00ba"); 
    utf8.put("-61-76", "\u00c3\u00b4"); 
    utf8.put("-60-111", "\u00c4\u2018");
    utf8.put("-60-125", "\u00c4\u0192");
    utf8.put("-60-87", "\u00c4\u00a9"); 
    utf8.put("-59-87", "\u00c5\u00a9"); 
    utf8.put("-58-95", "\u00c6\u00a1"); 
    utf8.put("-58-80", "\u00c6\u00b0"); 

    utf8.put("-31-69-127", "\u00e1\u00bb\ufffd");
    utf8.put("-31-70-89", "\u00e1\u00ba\u00a7"); 
    utf8.put("-31-70-91", "\u00e1\u00ba\u00a5"); 
    utf8.put("-31-70-87", "\u00e1\u00ba\u00a9"); 
    utf8.put("-31-70-85", "\u00e1\u00ba\u00ab"); 
    utf8.put("-31-70-83", "\u00e1\u00ba\u00ad"); 
    utf8.put("-31-70-93", "\u00e1\u00ba\u00a3"); 
    utf8.put("-31-70-79", "\u00e1\u00ba\u00b1"); 
    utf8.put("-31-70-81", "\u00e1\u00ba\u00af"); 
    utf8.put("-31-70-77", "\u00e1\u00ba\u00b3"); 
    utf8.put("-31-70-75", "\u00e1\u00ba\u00b5"); 
    utf8.put("-31-70-73", "\u00e1\u00ba\u00b7"); 
    utf8.put("-31-70-69", "\u00e1\u00ba\u00bb"); 
    utf8.put("-31-70-67", "\u00e1\u00ba\u00bd"); 
    utf8.put("-31-70-71", "\u00e1\u00ba\u00b9"); 
    utf8.put("-31-70-65", "\u00e1\u00ba\u00bf"); 
    utf8.put("-31-70-95", "\u00e1\u00ba\u00a1"); 
    utf8.put("-31-69-125", "\u00e1\u00bb\u0192"); 
    utf8.put("-31-69-123", "\u00e1\u00bb\u2026"); 
    utf8.put("-31-69-121", "\u00e1\u00bb\u2021");
    utf8.put("-31-69-99", "\u00e1\u00bb\ufffd"); 
    utf8.put("-31-69-101", "\u00e1\u00bb\u203a"); 
    utf8.put("-31-69-97", "\u00e1\u00bb\u0178"); 
    utf8.put("-31-69-95", "\u00e1\u00bb\u00a1"); 
    utf8.put("-31-69-93", "\u00e1\u00bb\u00a3"); 
    utf8.put("-31-69-119", "\u00e1\u00bb\u2030"); 
    utf8.put("-31-69-117", "\u00e1\u00bb\u2039"); 
    utf8.put("-31-69-77", "\u00e1\u00bb\u00b3"); 
    utf8.put("-31-69-73", "\u00e1\u00bb\u00b7"); 
    utf8.put("-31-69-71", "\u00e1\u00bb\u00b9"); 
    utf8.put("-31-69-75", "\u00e1\u00bb\u00b5"); 
    utf8.put("-31-69-85", "\u00e1\u00bb\u00ab"); 
    utf8.put("-31-69-87", "\u00e1\u00bb\u00a9"); 
    utf8.put("-31-69-83", "\u00e1\u00bb\u00ad"); 
    utf8.put("-31-69-81", "\u00e1\u00bb\u00af"); 
    utf8.put("-31-69-79", "\u00e1\u00bb\u00b1"); 
    utf8.put("-31-69-89", "\u00e1\u00bb\u00a7"); 
    utf8.put("-31-69-91", "\u00e1\u00bb\u00a5"); 
    utf8.put("-31-69-113", "\u00e1\u00bb\ufffd"); 
    utf8.put("-31-69-115", "\u00e1\u00bb\ufffd"); 
    utf8.put("-31-69-109", "\u00e1\u00bb\u201c"); 
    utf8.put("-31-69-111", "\u00e1\u00bb\u2018"); 
    utf8.put("-31-69-107", "\u00e1\u00bb\u2022"); 
    utf8.put("-31-69-105", "\u00e1\u00bb\u2014"); 
    utf8.put("-31-69-103", "\u00e1\u00bb\u2122"); 

    utf8.put("-61-126", "\u00c3\u201a"); 
    utf8.put("-61-128", "\u00c3\u20ac"); 
    utf8.put("-61-127", "\u00c3\ufffd"); 
    utf8.put("-61-125", "\u00c3\u0192"); 
    utf8.put("-61-118", "\u00c3\u0160"); 
    utf8.put("-61-120", "\u00c3\u02c6"); 
    utf8.put("-61-119", "\u00c3\u2030"); 
    utf8.put("-61-110", "\u00c3\u2019"); 
    utf8.put("-61-109", "\u00c3\u201c"); 
    utf8.put("-61-107", "\u00c3\u2022"); 
    utf8.put("-61-116", "\u00c3\u0152"); 
    utf8.put("-61-115", "\u00c3\ufffd"); 
    utf8.put("-61-99", "\u00c3\ufffd"); 
    utf8.put("-61-103", "\u00c3\u2122"); 
    utf8.put("-61-102", "\u00c3\u0161"); 
    utf8.put("-61-108", "\u00c3\u201d"); 
    utf8.put("-60-112", "\u00c4\ufffd");
    utf8.put("-60-126", "\u00c4\u201a");
    utf8.put("-60-88", "\u00c4\u00a8"); 
    utf8.put("-59-88", "\u00c5\u00a8"); 
    utf8.put("-58-96", "\u00c6\u00a0"); 
    utf8.put("-58-81", "\u00c6\u00af"); 

    utf8.put("-31-69-128", "\u00e1\u00bb\u20ac"); 
    utf8.put("-31-70-90", "\u00e1\u00ba\u00a6"); 
    utf8.put("-31-70-92", "\u00e1\u00ba\u00a4"); 
    utf8.put("-31-70-88", "\u00e1\u00ba\u00a8"); 
    utf8.put("-31-70-86", "\u00e1\u00ba\u00aa"); 
    utf8.put("-31-70-84", "\u00e1\u00ba\u00ac"); 
    utf8.put("-31-70-94", "\u00e1\u00ba\u00a2"); 
    utf8.put("-31-70-80", "\u00e1\u00ba\u00b0"); 
    utf8.put("-31-70-82", "\u00e1\u00ba\u00ae"); 
    utf8.put("-31-70-78", "\u00e1\u00ba\u00b2"); 
    utf8.put("-31-70-76", "\u00e1\u00ba\u00b4"); 
    utf8.put("-31-70-74", "\u00e1\u00ba\u00b6"); 
    utf8.put("-31-70-70", "\u00e1\u00ba\u00ba"); 
    utf8.put("-31-70-68", "\u00e1\u00ba\u00bc"); 
    utf8.put("-31-70-72", "\u00e1\u00ba\u00b8"); 
    utf8.put("-31-70-66", "\u00e1\u00ba\u00be"); 
    utf8.put("-31-70-96", "\u00e1\u00ba\u00a0"); 
    utf8.put("-31-69-126", "\u00e1\u00bb\u201a"); 
    utf8.put("-31-69-124", "\u00e1\u00bb\u201e"); 
    utf8.put("-31-69-122", "\u00e1\u00bb\u2020"); 
    utf8.put("-31-69-100", "\u00e1\u00bb\u0153"); 
    utf8.put("-31-69-102", "\u00e1\u00bb\u0161"); 
    utf8.put("-31-69-98", "\u00e1\u00bb\u017e"); 
    utf8.put("-31-69-96", "\u00e1\u00bb\u00a0"); 
    utf8.put("-31-69-94", "\u00e1\u00bb\u00a2"); 
    utf8.put("-31-69-120", "\u00e1\u00bb\u02c6"); 
    utf8.put("-31-69-118", "\u00e1\u00bb\u0160"); 
    utf8.put("-31-69-78", "\u00e1\u00bb\u00b2"); 
    utf8.put("-31-69-74", "\u00e1\u00bb\u00b6"); 
    utf8.put("-31-69-72", "\u00e1\u00bb\u00b8"); 
    utf8.put("-31-69-76", "\u00e1\u00bb\u00b4"); 
    utf8.put("-31-69-86", "\u00e1\u00bb\u00aa"); 
    utf8.put("-31-69-88", "\u00e1\u00bb\u00a8"); 
    utf8.put("-31-69-84", "\u00e1\u00bb\u00ac"); 
    utf8.put("-31-69-82", "\u00e1\u00bb\u00ae"); 
    utf8.put("-31-69-80", "\u00e1\u00bb\u00b0"); 
    utf8.put("-31-69-90", "\u00e1\u00bb\u00a6"); 
    utf8.put("-31-69-92", "\u00e1\u00bb\u00a4"); 
    utf8.put("-31-69-114", "\u00e1\u00bb\u017d"); 
    utf8.put("-31-69-116", "\u00e1\u00bb\u0152"); 
    utf8.put("-31-69-110", "\u00e1\u00bb\u2019"); 
    utf8.put("-31-69-112", "\u00e1\u00bb\ufffd"); 
    utf8.put("-31-69-108", "\u00e1\u00bb\u201d"); 
    utf8.put("-31-69-106", "\u00e1\u00bb\u2013"); 
    utf8.put("-31-69-104", "\u00e1\u00bb\u02dc"); 
  }

  public void run()
  {
    try
    {
      // Counts consecutive failed readByte calls; any successful read resets it to zero.
      int timeout = 0;
      // The bytes after the last terminator: the start of a message whose rest has not arrived yet.
      byte[] rest = new byte[0];
      // The flag is checked only between passes, so halt() takes effect after the current pass's
      // reads and messages finish.
      while (_running)
      {
        boolean isFirst = true;
        // Every pass waits 10 ms first, including each retry after a failed read, so the 201
        // failures needed to stop take at least about 2 seconds.
        sleep(10);

        byte firstType = 0;
        try
        {
          // Blocks until one byte arrives; that byte is the type of the first message of this pass
          // and is not part of the chunk read below.
          firstType = _in.readByte();
          timeout = 0;
        }
        catch (java.io.IOException e)
        {
          // EOFException is an IOException too, so a closed stream is counted here rather than
          // ending the thread at once; the loop stops on the 201st failure in a row.
          timeout++;
          if (timeout > 200)
          {
            _running = false;
            break;
          }
          continue;
        }
        // Reads on, waiting for more, until the first message and any message begun have ended.
        while (isFirst || rest.length > 0 || _in.available() > 0)
        {
          // At least one byte is requested, so with nothing available the read blocks rather than
          // spinning; for example, available() of 0 gives bs 1.
          int bs = Math.max(_in.available(), 1);

          // The new bytes go after the kept bytes, so a message split across reads is scanned as
          // one piece.
          byte[] buff = new byte[rest.length + bs];
          System.arraycopy(rest, 0, buff, 0, rest.length);
          // read may return fewer bytes than asked, so bs is replaced with the count actually
          // read.
          bs = _in.read(buff, rest.length, bs);
          // End of stream inside a pass throws here, and the outer catch ends the thread.
          if (bs < 0) throw new java.io.EOFException();
          int buffLength = rest.length + bs;

          // Start within buff of the message now being scanned; it moves past each terminator
          // found.
          int startP = 0;
          // The loop stops one byte short of the end; a terminator pair split across two reads is
          // matched in the next chunk, which begins with the bytes kept from this one.
          for (int i = 0; i < (buffLength - 1); i++) 
          {
            // the byte pair -64, -128 terminates a message
            if ((buff[i] == -64) && (buff[i + 1] == -128))
            {
              // With the next two lines, this copies buff[startP..i-1], the message without its
              // terminator, into bmessage. For example, 5 data bytes followed by -64, -128 give i
              // = 5 and a 5-byte bmessage.
              ByteArrayInputStream message = new ByteArrayInputStream(buff, startP, i);
              byte[] bmessage = new byte[i - startP];
              message.read(bmessage);
              // Skips both terminator bytes; in the example above the next message starts at 7.
              startP = i + 2;
              ContentPackage cp;
              ImagePackage ip;
              short appID;
              
              // The first message of a pass has its type in the byte read before the chunk
              // (firstType). Later messages in the same chunk carry the type in their own first
              // byte, which shifts every header field up by one.
              if(isFirst)
              {
                // Only the first terminator of a pass uses firstType; every later one, in this
                // chunk or the following chunks of the same pass, reads its type from the message.
                isFirst = false;
                // A type other than 1, 2, 4 or 5 drops the message. A message shorter than the
                // four header bytes throws ArrayIndexOutOfBoundsException, which the outer catch
                // turns into the end of the thread.
                switch(firstType)
                {
                  // appID keeps the low four bits of each of its two bytes: 0x23 and 0x45 give
                  // 0x30 | 0x05 = 0x35, so appID always lies between 0 and 255.
                  case 1:
                    // sender/receiver
                    appID = (short) (((bmessage[0] << 4) & 0xF0) | (bmessage[1] & 0x0F));
                    // image
                    ip = new ImagePackage(appID, bmessage[2], bmessage[3]);
                    // Offset 4 skips the header: two appID bytes and two bytes passed to the
                    // constructor. The byte widens to short with its sign, so byte 0xC8 becomes -56.
                    ip.setData(bmessage, 4);
                    // When there is no _outQueue, the package is built and then dropped.
                    if(_connectionHandler._outQueue != null) _connectionHandler._outQueue.addElement(ip);
                  break;
                  case 2:
                  case 4:
                  case 5:
                    // sender/receiver
                    appID = (short) (((bmessage[0] << 4) & 0xF0) | (bmessage[1] & 0x0F));
                    // The type byte is passed through so the package records which of 2, 4 or 5 it
                    // was.
                    cp = new ContentPackage(firstType, appID, bmessage[2], bmessage[3]);
                    // The text is the bytes after the header, decoded as UTF-8. A message of
                    // exactly four bytes gives an empty string, and malformed sequences become
                    // replacement characters.
                    cp.setData(new String(bmessage, 4, bmessage.length - 4,"UTF-8"));
                    if(_connectionHandler._outQueue != null) _connectionHandler._outQueue.addElement(cp);
                  break;
                }
              }
              else
              {
                // Here the header is five bytes: the type, two appID bytes and two constructor
                // bytes. An empty message throws on reading its type, and a type 1, 2, 4 or 5
                // message shorter than five bytes throws further on.
                switch(bmessage[0])
                {
                  
                  case 1:
                    // sender/receiver
                    appID = (short) (((bmessage[1] << 4) & 0xF0) | (bmessage[2] & 0x0F));
                    // image
                    ip = new ImagePackage(appID, bmessage[3], bmessage[4]);
                    ip.setData(bmessage, 5);
                    if(_connectionHandler._outQueue != null) _connectionHandler._outQueue.addElement(ip);
                  break;
                  
                  case 2:
                  case 4:
                  case 5:
                    // sender/receiver
                    appID = (short) (((bmessage[1] << 4) & 0xF0) | (bmessage[2] & 0x0F));
                    // bmessage[0] can only be 2, 4 or 5 here, as chosen by the switch.
                    cp = new ContentPackage(bmessage[0], appID, bmessage[3], bmessage[4]);
                    cp.setData(new String(bmessage, 5, bmessage.length - 5,"UTF-8"));
                    if(_connectionHandler._outQueue != null) _connectionHandler._outQueue.addElement(cp);
                  break;
                  
                }
              }
            }
          }
          // Keeps everything after the last terminator. If no terminator was found, startP is
          // still 0 and the whole chunk is kept, so the buffer grows until a terminator arrives.
          rest = java.util.Arrays.copyOfRange(buff, startP, buffLength);
        }
      }
    }
    catch (Exception e)
    {
      // Catches InterruptedException from sleep, the EOFException above and index errors from
      // short messages alike; every way out of the loop reaches the shutdown call below.
      _running = false;
    }

    // beendet den Verbindungsthread
    _connectionHandler.shutdown(true);
  }

  /**
   * Only asks the loop to stop; it neither interrupts the thread nor closes the stream. A thread
   * blocked in a read stays there until data, an error or the end of the stream arrives.
   */
  void halt()
  {
    _running = false;
  }
}
