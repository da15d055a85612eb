package drarevex.connector;

/**
 * DataTransfer declares a writer thread but never uses one: requests are written at once by ClientConnector.
 */
class WriterThread
{}
