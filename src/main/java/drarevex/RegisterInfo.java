/*
 * Checks or records this device with the game server over the shared DataTransfer connection,
 * keyed by the game id plus the device's Android ID. Each request first runs connect, which sends
 * a check request and queues an IncommingMessage listener on the transfer's worker thread. The
 * caller then polls isConnecting and getResult. The listener joins reply segments, stores the
 * parsed byte in isSuccess and, on a reply of 1, frees the connection through handleResult.
 */
package drarevex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import drarevex.connector.ContentPackage;
import drarevex.connector.DataPackage;
import drarevex.connector.DataTransfer;

import com.solvato.kiemkhach.KiemKhachActivity;

import java.util.Vector;

public final class RegisterInfo {

	private static final int CHECK_NETWORK = 3000;
	
	public static ProgressDialog progDailog;

	private boolean isConnecting;

	private byte isSuccess;

	private boolean isCheckID = false;

	private IncommingMessage incommingMessage;

	private Context mContext;

	private String mGameId;
	
	private String callBackInfo;
	
	public static void dismissProcess() {
		if (progDailog != null && progDailog.isShowing()) {
			progDailog.dismiss();
		}
	}

	public RegisterInfo(Context pContext, String pGameId) {
		mContext = pContext;
		mGameId = pGameId;
	}

	public static String getPhoneAndroidIDInfo(Context pContext) {
		String android_id = Settings.Secure.getString(pContext.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		return android_id;
	}
	
	/**
	 * Opens the device's messaging app prefilled with the number and body through an sms:
	 * ACTION_VIEW intent; the user still has to send it.
	 */
	public static void showBuildInSMS(Activity mActivity,String number,String body) {
		Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri
				.fromParts("sms", number, null));
		sendIntent.putExtra("sms_body", body);
		mActivity.startActivity(sendIntent);
	}

	/**
	 * Asks the server whether this device is registered.
	 */
	public boolean isRegister() {
		boolean result = true;
		String android_id = getPhoneAndroidIDInfo(mContext);
		if (connect()) {
			waitResult();
			// Sent after connect's check request; prefix, game id and Android ID are joined with
			// no separator, e.g. "02RQ##KIEMKHACH" then the ID. True only means it was sent.
			DataTransfer.getInstance().requestData(
					"02RQ##" + mGameId + android_id, true);
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Registers this device with the server.
	 */
	public boolean register() {
		boolean result = true;
		String android_id = getPhoneAndroidIDInfo(mContext);
		if (connect()) {
			waitResult();
			DataTransfer.getInstance().requestData(
					toPackage("", android_id, mGameId), true);
		} else {
			result = false;
		}
		return result;
	}

	public boolean buyItem(String callBackInfo, String pItemId) {
		boolean result = false;
		String android_id = getPhoneAndroidIDInfo(mContext);
		if (connect()) {
			waitResult();
			DataTransfer.getInstance().requestData(
					toPackage("", android_id, mGameId), true);
		}
		return result;
	}

	/**
	 * Joins with slashes; ("", "abc", "KIEMKHACH") gives "/abc/KIEMKHACH".
	 */
	private String toPackage(String type, String android_id, String gameId) {
		return type + "/" + android_id + "/" + gameId;
	}

	/**
	 * Marks a request as pending (isSuccess -1); the listener clears isConnecting once a reply
	 * ends.
	 */
	public void waitResult() {
		isConnecting = true;
		isSuccess = -1;
	}

	public boolean isConnecting() {
		return isConnecting;
	}

	public byte getResult() {
		return isSuccess;
	}

	public void setResult(byte pResult) {
		isSuccess = pResult;
	}

	public String getCallBackInfo() {
		return callBackInfo;
	}

	public boolean checkConnection() {
		return connect();
	}

	private boolean connect() {
		boolean result = true;
		// Null means no server was reachable or the old connection dropped; the stale listener is
		// discarded.
		if (DataTransfer.getInstance() == null) {
			incommingMessage = null;
			result = false;
		} else {
			waitResult();
			String android_id = getPhoneAndroidIDInfo(mContext);
			DataTransfer.getInstance()
					.requestData("01RQ##" + mGameId + android_id, true);
			if (incommingMessage == null) {
				incommingMessage = new IncommingMessage(DataTransfer
						.getInstance().getOutQueue());
			}
			// The listener reads the transfer's out queue, and the pool re-runs it in rotation, so
			// each run handles at most one package.
			if (incommingMessage != null) {
				incommingMessage.setInQueue(DataTransfer.getInstance()
						.getOutQueue());
				DataTransfer.getInstance().putTask(incommingMessage);
			}
		}
		return result;
	}

	/**
	 * Tears down the shared connection and drops the listener, so the next request reconnects from
	 * scratch.
	 */
	public void handleResult() {
		DataTransfer.freeInstance();
		incommingMessage = null;
	}

	/**
	 * Listens for messages from the server.
	 */
	private class IncommingMessage implements Runnable {
		private Vector _inQueue;

		private DataPackage lotoP = null;

		public boolean isRunning = false;

		StringBuffer mMessage = new StringBuffer();

		private int timeCounter = 0;

		public IncommingMessage(Vector inQueue) {
			_inQueue = inQueue;
		}

		public void setInQueue(Vector inQueue) {
			_inQueue = inQueue;
		}

		/**
		 * Exceptions from an empty or reset queue are swallowed so the pool keeps going.
		 */
		public void run() {
			try {
				Thread.sleep(10);
				if (_inQueue.size() > 0) {
					lotoP = (DataPackage) _inQueue.elementAt(0);
					_inQueue.removeElementAt(0);
					switch (lotoP.type) {
					case 2:
						ContentPackage cp = (ContentPackage) lotoP;
						switch (cp.appID) {
						case 1:
							// appID 1 answers connect's check request and is handled only until
							// isCheckID is set; a success while KiemKhachActivity.firstTime is set
							// also frees the connection.
							if (!isCheckID) {
								mMessage.append(cp.data);
								// A segment of -1 marks the last part; the joined text is parsed
								// as a byte, e.g. "1" gives 1.
								if (cp.segment == -1) {
									isSuccess = Byte.parseByte(mMessage
											.toString());
									isConnecting = false;
									mMessage.delete(0, mMessage.length());
									if (isSuccess == 1 && KiemKhachActivity.firstTime) {
										handleResult();
										KiemKhachActivity.firstTime = false;
									}
								}
								isCheckID = true;
							}
							break;
						case 2:
							mMessage.append(cp.data);
							if (cp.segment == -1) {
								isSuccess = Byte.parseByte(mMessage.toString());
								isConnecting = false;
								mMessage.delete(0, mMessage.length());
								if (isSuccess == 1) {
									handleResult();
								}
							}
						}
						break;
					}
				}
			} catch (InterruptedException e) {
				// ignore
			} catch (NullPointerException e) {
				// ignore
			}
		}
	}
}
