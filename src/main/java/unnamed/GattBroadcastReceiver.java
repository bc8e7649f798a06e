/*
 * Drives the BLE exchange with a lock by reacting to GATT broadcast actions and updating state
 * held on the LockChainActivity. A connection triggers service discovery, and discovery picks the
 * write and notify characteristics, queues them for notification setup and queues the first write
 * for the current mode. Descriptor and write confirmations remove the head of the characteristic
 * or command queue and start the next item, so operations go out one per confirmation. Incoming
 * data drives the challenge answer, lock status frames and log rows, and each outcome ends in a
 * delayed finish task, a handler message or a direct finish.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.IOException;

import se.evvitor.sttmobile.ble.LockChainActivity;
import se.evvitor.sttmobile.ble.data.BleConfigurationValues;
import se.evvitor.sttmobile.data.LockInfo;
import se.evvitor.sttmobile.R;

public final class GattBroadcastReceiver extends BroadcastReceiver
{
	/**
	 * Shared with the finish tasks and the mail thread, which reach the activity through this
	 * field.
	 */
	final LockChainActivity activity;

	public GattBroadcastReceiver(LockChainActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent)
	{
		// Each comparison calls equals on the constant, so a null action matches no branch and
		// does not throw.
		final String action = intent.getAction();
		if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action))
		{
			// The connected flag is cleared here and set only when services are discovered, so the
			// discovery setup below runs once per connection.
			LockChainActivity.setConnected(this.activity, false);
			{
				LockChainActivity.getService(this.activity).discoverServices();
			}
		}
		else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action))
		{
			// With both flags set, the reaction to a dropped link depends on the lock's hold time.
			if (LockChainActivity.isConnecting(this.activity) && LockChainActivity.isConnected(this.activity))
			{
				// With no lock or a hold time of zero or less, the queues are reset and the same
				// address is reconnected, with message 8 rearmed 30000 ms out.
				if (this.activity.lock == null || this.activity.lock.lockHoldTime <= 0)
				{
					LockChainActivity.getService(this.activity).close();
					LockChainActivity.getCommandQueue(this.activity).clear();
					LockChainActivity.getCharacteristicQueue(this.activity).clear();
					{
						// Removing message 8 before posting it again keeps a single pending copy,
						// so the 30 s delay restarts rather than stacking.
						LockChainActivity.getHandler(this.activity).removeMessages(8);
						Message message = LockChainActivity.getHandler(this.activity).obtainMessage(8);
						LockChainActivity.getHandler(this.activity).sendMessageDelayed(message, 30000L);
						{
							LockChainActivity.getService(this.activity).initialize();
						}
					}
					LockChainActivity.getService(this.activity).connect(LockChainActivity.getLockAddress(this.activity));
				}
				else
				{
					// With a positive hold time there is no reconnect; dialog 1 is shown and
					// messages 11 and 13 are scheduled from the hold time.
					LockChainActivity.getService(this.activity).close();
					LockChainActivity.getCommandQueue(this.activity).clear();
					LockChainActivity.getCharacteristicQueue(this.activity).clear();
					{
						LockChainActivity.getHandler(this.activity).removeMessages(8);
					}
					{
						LockChainActivity.getHandler(this.activity).removeMessages(11);
						Message message = LockChainActivity.getHandler(this.activity).obtainMessage(11);
						// Hold time plus 20 seconds in milliseconds, for example a hold time of 5
						// gives 25000 ms, while message 13 below fires after 5000 ms.
						LockChainActivity.getHandler(this.activity).sendMessageDelayed(message, (this.activity.lock.lockHoldTime + 20) * 1000);
					}

					try{ this.activity.progressDialog.dismiss(); } catch(Exception e) {}

					this.activity.showDialog(1);
					{
						Message message = LockChainActivity.getHandler(this.activity).obtainMessage(13);
						LockChainActivity.getHandler(this.activity).sendMessageDelayed(message, (this.activity.lock.lockHoldTime*1000));
					}
				}
			}
			else if (LockChainActivity.isConnecting(this.activity))
			{
				Message message = LockChainActivity.getHandler(this.activity).obtainMessage(11);
				LockChainActivity.getHandler(this.activity).sendMessage(message);
			}
		}
		else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action))
		{
			// Messages 6 and 8 are cancelled on every discovery, including a repeated one that the
			// connected check below ignores.
			LockChainActivity.getHandler(this.activity).removeMessages(6);
			LockChainActivity.getHandler(this.activity).removeMessages(8);
			if (!LockChainActivity.isConnected(this.activity))
			{
				LockChainActivity.setConnected(this.activity, true);
				{
					// If the lock does not offer this service, gattService is null, the loop below
					// is skipped and the stored characteristic fields are left as they were.
					BluetoothGattService gattService = LockChainActivity.getService(this.activity).getGattService(BleConstants.SERVICE_UUID);

					LockChainActivity.getCommandQueue(this.activity).clear();
					LockChainActivity.getCharacteristicQueue(this.activity).clear();

					// Connecting in mode 0 only re-enqueues whatever altCharacteristic already
					// holds, and no write is queued.
					if (LockChainActivity.isConnecting(this.activity) && LockChainActivity.getMode(this.activity) == 0)
					{
						this.activity.enqueueCharacteristic(this.activity.altCharacteristic);
					}
					else
					{
						if (gattService != null)
						{
							// Each match is stored on the activity and queued for notification
							// setup, in the order the service lists them.
							for (BluetoothGattCharacteristic characteristic : gattService.getCharacteristics())
							{

								String uuid = characteristic.getUuid().toString();
								if (uuid.equals(BleConstants.WRITE_CHARACTERISTIC_UUID))
								{
									this.activity.characteristic = characteristic;
									this.activity.enqueueCharacteristic(this.activity.characteristic);
								}
								else if (uuid.equals(BleConstants.NOTIFY_CHARACTERISTIC_UUID))
								{
									this.activity.altCharacteristic = characteristic;
									this.activity.enqueueCharacteristic(this.activity.altCharacteristic);
								}
							}
						}

						// The mode picks the first write: 1 and 2 send login info built from the
						// lock, and 3, 21 and 22 send a three-byte request on the notify
						// characteristic; any other mode queues no write.
						switch (LockChainActivity.getMode(this.activity))
						{
						case 1:
						case 2:
							{
								byte[] loginInfo = null;
								try
								{
									// If building the login info throws, loginInfo stays null and
									// the write is still queued with a null value.
									loginInfo = LockUtils.createLoginInfo(this.activity.lock);
								}
								catch (IOException e)
								{
									e.printStackTrace();
								}
								// keyCode is kept for the challenge answer in the data branch,
								// which copies its first 16 bytes.
								this.activity.keyCode = this.activity.lock.lockKeyCode;
								if (this.activity.characteristic != null)
								{
									this.activity.enqueueWrite(new PendingWrite(this.activity, this.activity.characteristic, loginInfo));
								}
								break;
							}
						case 3:
						case 21:
						case 22:
							if (this.activity.altCharacteristic != null)
							{
								// pendingNotify is set before the write, so the status frame that
								// answers it is handled in the notify branch.
								LockChainActivity.setPendingNotify(this.activity, true);

								// Byte 1 is 0 for mode 22, 1 for mode 21 and 2 otherwise, and byte
								// 2 carries flags only for 21 and 22; for example mode 21 without
								// save-log gives {0, 1, BYTE_BACKUP_CONFIGURATION}.
								byte[] mData = new byte[] { 0, 0, 0 };
								if (LockChainActivity.getMode(this.activity) == 22)
								{
									mData[1] = 0;
									mData[2] = LockChainActivity.isSaveLog(this.activity) ? (byte) ( (byte) 0 | this.activity.BYTE_SET_LOG | this.activity.BYTE_SET_OPERATIONS) : 0;
									mData[2] |= this.activity.BYTE_BACKUP_CONFIGURATION;
								}
								else if (LockChainActivity.getMode(this.activity) == 21)
								{
									mData[1] = 1;
									mData[2] = LockChainActivity.isSaveLog(this.activity) ? (byte) ( (byte) 0 | this.activity.BYTE_SET_LOG | this.activity.BYTE_SET_OPERATIONS) : 0;
									mData[2] |= this.activity.BYTE_BACKUP_CONFIGURATION;
								}
								else
								{
									mData[1] = 2;
								}
								PendingWrite pendingWrite = new PendingWrite(this.activity, this.activity.altCharacteristic, mData);
								this.activity.enqueueWrite(pendingWrite);
								LockChainActivity.clearMode(this.activity, 0);
							}

							break;
						}
					}
				}
			}
		}
		else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action))
		{
			// Null while the characteristic is unset; charUuid.equals(null) then returns false
			// instead of throwing.
			String charId = this.activity.characteristic == null ? null : this.activity.characteristic.getUuid().toString();
			String altCharId = this.activity.altCharacteristic == null ? null : this.activity.altCharacteristic.getUuid().toString();
			String charUuid = intent.getStringExtra("com.example.bluetooth.le.CHAR_UUID_DATA");
			byte[] data = intent.getByteArrayExtra("com.example.bluetooth.le.EXTRA_DATA");

			if (charUuid.equals(charId))
			{
				// On the write characteristic only 16-byte and 1-byte frames are acted on, and any
				// other length is ignored.
				if (data.length == 16)
				{
					// Answer the lock's challenge with the hash of key code followed by the challenge
					byte[] challenge = data;
					// The input is 32 bytes, keyCode bytes 0–15 followed by the 16 challenge
					// bytes, and only the first 16 bytes of the SHA-256 digest are written back;
					// keyCode needs at least 16 bytes or the copy throws.
					byte[] input = new byte[32];

					System.arraycopy(this.activity.keyCode, 0, input, 0, 16);
					System.arraycopy(challenge, 0, input, 16, challenge.length);

					byte[] digest = LockUtils.sha256(input);
					byte[] password_digest = new byte[16];
					System.arraycopy(digest, 0, password_digest, 0, 16);
					if (this.activity.characteristic != null)
					{
						PendingWrite pendingWrite = new PendingWrite(this.activity, this.activity.characteristic, password_digest);
						this.activity.enqueueWrite(pendingWrite);
					}
				}
				else if (data.length == 1)
				{
					// Result 0 posts message 8 for 20000 ms later, and modes 2 and 1 choose the
					// follow-up write on the notify characteristic.
					if (data[0] == 0x00)
					{
						// For any other mode mData stays null, so nothing is queued and the mode
						// and flags stay unchanged.
						byte[] mData = null;
						{
							Message message = LockChainActivity.getHandler(this.activity).obtainMessage(8);
							{
								LockChainActivity.getHandler(this.activity).sendMessageDelayed(message, 20000L);
							}
						}
						if (LockChainActivity.getMode(this.activity) == 2)
						{
							try{
								this.activity.progressDialog.dismiss();
								this.activity.progressDialog = null;
								this.activity.progressDialog = ProgressDialog.show(this.activity, "", this.activity.getText(R.string.visit_view_lock_dialog_message), true);
							} catch(Exception e) {}
							mData = new byte[] { 0, 0, 0 };
						}
						else if (LockChainActivity.getMode(this.activity) == 1)
						{
							try{
								this.activity.progressDialog.dismiss();
								this.activity.progressDialog = null;
								this.activity.progressDialog = ProgressDialog.show(this.activity, "", this.activity.getText(R.string.unlocking), true);
							} catch(Exception e) {}
							// Mode 1 sends an empty write and sets pendingRead, which the status
							// handling below uses to choose between the delayed message 12 path
							// and the direct finish task.
							mData = new byte[] { };
							LockChainActivity.setPendingRead(this.activity, true);
						}
						if (mData != null)
						{
							PendingWrite pendingWrite = new PendingWrite(this.activity, this.activity.altCharacteristic, mData);
							this.activity.enqueueWrite(pendingWrite);
							LockChainActivity.setPendingNotify(this.activity, true);
							LockChainActivity.clearMode(this.activity, 0);
						}
					}
					else
					{
						// A nonzero result ends the attempt: connecting is cleared, the service is
						// disconnected, and ResultFinishTask runs 500 ms later with code 0 for
						// 0x01 and 2 for any other value.
						LockChainActivity.setConnecting(this.activity, false);
						{
							LockChainActivity.getService(this.activity).disconnect();
						}

						int resultCode = 0;
						if (data[0] == 0x00)
						{
							resultCode = 1;
						}
						else if (data[0] == 0x01)
						{
							MessageLog.log("ACE lock Authentiacton error invalid key");
						}
						else
						{
							MessageLog.log("ACE lock Authentiacton error invalid secret");
							resultCode = 2;
						}
						{
							Handler handler = new Handler();
							handler.postDelayed(new ResultFinishTask(this, resultCode), 500L);
						}
					}
				}
			}
			else if (charUuid.equals(altCharId))
			{
				// A 10-byte frame starting 0x00 0x03 holds 8 value bytes at offsets 2–9, which
				// readValues decodes.
				if (data.length == 10 && data[0] == 0x00 && data[1] == 0x03)
				{
					byte[] mData = new byte[8];
					System.arraycopy(data, 2, mData, 0, 8);

					// Without pendingNotify the frame is dropped and only pendingRead is cleared.
					if (LockChainActivity.isPendingNotify(this.activity))
					{
						LockChainActivity.setConnecting(this.activity, false);
						BleConfigurationValues values = new BleConfigurationValues();
						values.readValues(mData);

						int status = values.status;
						// Status 10 keeps the session open and returns early, so pendingNotify
						// stays true for the next frame and pendingRead is not cleared.
						if (status == 10)
						{
							{
								LockChainActivity.getHandler(this.activity).removeMessages(8);
								LockChainActivity.getHandler(this.activity).removeMessages(11);
							}

							try{ this.activity.progressDialog.dismiss(); } catch(Exception e) {}
							{
								Message message = LockChainActivity.getHandler(this.activity).obtainMessage(11);
								if (this.activity.lock != null && this.activity.lock.lockHoldTime != -1)
								{
									// Hold time plus 20 seconds, for example 10 gives 30000 ms;
									// with no lock or a hold time of -1 the fixed 60000 ms is
									// used.
									LockChainActivity.getHandler(this.activity).sendMessageDelayed(message, (this.activity.lock.lockHoldTime + 20) * 1000);
								}
								else
								{
									LockChainActivity.getHandler(this.activity).sendMessageDelayed(message, 60000L);
								}
							}
							this.activity.showDialog(1);
							LockChainActivity.setPendingFlag(this.activity, true);
							if (LockChainActivity.getVibrator(this.activity) != null)
							{
								LockChainActivity.getVibrator(this.activity).vibrate(LockInfo.VIBRATE_PATTERN, -1);
							}
							return;
						}
						else
						{
							// Any other status consumes pendingNotify; dialog 1 may not be
							// showing, so its dismissal error is ignored.
							LockChainActivity.setPendingNotify(this.activity, false);
							try{
								this.activity.dismissDialog(1);
							} catch(Exception e) {}
							if (status == 0)
							{
								// With save-log set the status is not delivered yet: a reading
								// dialog is shown, an empty write is queued on the notify
								// characteristic, and the method returns before pendingFlag and
								// pendingRead are reset.
								if (LockChainActivity.isSaveLog(this.activity))
								{
									{
										LockChainActivity.getHandler(this.activity).removeMessages(8);
										LockChainActivity.getHandler(this.activity).removeMessages(11);
									}
									try{
										this.activity.progressDialog.dismiss();
									} catch(Exception e) {}
									this.activity.progressDialog = ProgressDialog.show(this.activity, "", this.activity.getText(R.string.reading), true);
									PendingWrite pendingWrite = new PendingWrite(this.activity, this.activity.altCharacteristic, new byte[] {});
									this.activity.enqueueWrite(pendingWrite);
									return;
								}
								else
								{
									// When pendingRead is set and no status 10 was seen, RESULT_OK
									// is set right away and dialog 1 is shown, and message 12
									// follows 2000 ms later instead of a finish here.
									if (LockChainActivity.isPendingRead(this.activity) && !LockChainActivity.isPendingFlag(this.activity))
									{

										{
											LockChainActivity.getService(this.activity).disconnect();
											LockChainActivity.getService(this.activity).close();
										}
										{
											LockChainActivity.getHandler(this.activity).removeMessages(8);
											LockChainActivity.getHandler(this.activity).removeMessages(11);
										}
										try{
											this.activity.progressDialog.dismiss();
										} catch(Exception e) {}
										if (this.activity.intent == null)
										{
											this.activity.intent = new Intent();
										}
										BleValuesLogger.logValues(LockChainActivity.getLockAddress(this.activity), LockChainActivity.getCommand(this.activity), values);
										this.activity.intent.putExtra(LockChainActivity.EXTRA_CONFIGURATION_VALUES, values);
										this.activity.intent.putExtra("Lock", this.activity.lock);
										this.activity.setResult(Activity.RESULT_OK, this.activity.intent);
										this.activity.showDialog(1);
										if (LockChainActivity.getVibrator(this.activity) != null)
										{
											LockChainActivity.getVibrator(this.activity).vibrate(LockInfo.VIBRATE_PATTERN, -1);
										}
										{
											Message message = LockChainActivity.getHandler(this.activity).obtainMessage(12);
											LockChainActivity.getHandler(this.activity).sendMessageDelayed(message, 2000L);
										}
									}
									else
									{

										{
											LockChainActivity.getService(this.activity).disconnect();
											LockChainActivity.getService(this.activity).close();
										}
										Handler handler = new Handler();
										// Otherwise SuccessFinishTask sets RESULT_OK and finishes
										// 500 ms after the disconnect and close.
										handler.postDelayed(new SuccessFinishTask(this, values), 500L);

									}
								}
							}
							else
							{
								// A status other than 0 and 10 takes the same save-log path, or
								// else disconnects and hands off to FailFinishTask 500 ms later.
								if (LockChainActivity.isSaveLog(this.activity))
								{
									{
										LockChainActivity.getHandler(this.activity).removeMessages(8);
										LockChainActivity.getHandler(this.activity).removeMessages(11);
									}
									try{
										this.activity.progressDialog.dismiss();
									} catch(Exception e) {}
									this.activity.progressDialog = ProgressDialog.show(this.activity, "", this.activity.getText(R.string.reading), true);
									PendingWrite pendingWrite = new PendingWrite(this.activity, this.activity.altCharacteristic, new byte[] {});
									this.activity.enqueueWrite(pendingWrite);
									return;
								}
								else
								{

									{
										LockChainActivity.getService(this.activity).disconnect();
									}
									Handler handler = new Handler();
									handler.postDelayed(new FailFinishTask(this, values), 500L);
								}
							}
							LockChainActivity.setPendingFlag(this.activity, false);
						}
					}
					LockChainActivity.setPendingRead(this.activity, false);
				}
				else if (data.length > 0 && data[0] == 0x03)
				{
					// The frame 0x03 0x00 0x02 sets logFile only when external storage is
					// writable, then queues an empty write on the notify characteristic.
					if (data.length == 3 && data[1] == 0x00 && data[2] == 0x02)
					{
						File root = Environment.getExternalStorageDirectory();
						if (root.canWrite())
						{
							this.activity.logFile = new File(root, "lockLogFile.txt");
						}
						PendingWrite pendingLast = new PendingWrite(this.activity, this.activity.altCharacteristic, new byte[] {});
						this.activity.enqueueWrite(pendingLast);
					}
					else if (data.length >= 2 && data[1] == 0x02)
					{
						// A 14-byte frame holds one 12-byte row at offsets 2–13 that is appended
						// to logFile; any other length with 0x03 0x02 ends the log.
						if (data.length == 14)
						{
							try
							{
								byte[] logRow = new byte[12];
								System.arraycopy(data, 2, logRow, 0, 12);
								LockChainActivity.appendToFile(logRow, this.activity.logFile);
							}
							catch (IOException e)
							{
								e.printStackTrace();
							}

						}
						else
						{
							// The path is rebuilt from the storage root using the same file name
							// given to logFile when it was created.
							String logPath = Environment.getExternalStorageDirectory().toString() + "/lockLogFile.txt";
							Thread thread = new LogMailThread(this, logPath);
							thread.start();
							try{ this.activity.progressDialog.dismiss(); } catch(Exception e) {}

							if (this.activity.intent == null)
							{
								this.activity.intent = new Intent();
							}

							// No status frame was decoded on this path, so a new empty values
							// object is logged and returned.
							BleValuesLogger.logValues(LockChainActivity.getLockAddress(this.activity), LockChainActivity.getCommand(this.activity), new BleConfigurationValues());
							this.activity.intent.putExtra(LockChainActivity.EXTRA_CONFIGURATION_VALUES, new BleConfigurationValues());
							this.activity.intent.putExtra("Lock", this.activity.lock);
							this.activity.setResult(Activity.RESULT_OK, this.activity.intent);
							this.activity.finish();
						}
					}
				}
			}
		}
		else if ("com.example.bluetooth.le.ACTION_DESCRIPTOR_SUCCESS".equals(action))
		{
			// A descriptor success confirms the head of the characteristic queue; the next
			// characteristic then gets notifications enabled and is read, and once that queue is
			// empty the first queued write is sent.
			if (!LockChainActivity.getCharacteristicQueue(this.activity).isEmpty())
			{
				LockChainActivity.getCharacteristicQueue(this.activity).remove();
			}
			if (LockChainActivity.getCharacteristicQueue(this.activity).size() > 0)
			{
				{
					LockChainActivity.getService(this.activity).setCharacteristicNotification((BluetoothGattCharacteristic) LockChainActivity.getCharacteristicQueue(this.activity).element(), true);
					LockChainActivity.getService(this.activity).readCharacteristic((BluetoothGattCharacteristic) LockChainActivity.getCharacteristicQueue(this.activity).element());
				}
			}
			else if (LockChainActivity.getCommandQueue(this.activity).size() > 0)
			{
				// element leaves the write at the head; it is removed only when its
				// ACTION_WRITE_SUCCESS arrives.
				PendingWrite pendingWrite = (PendingWrite) LockChainActivity.getCommandQueue(this.activity).element();
				{
					LockChainActivity.getService(this.activity).writeCharacteristic(pendingWrite.characteristic, pendingWrite.value);
				}
			}
		}
		else if ("com.example.bluetooth.le.ACTION_WRITE_SUCCESS".equals(action))
		{
			// Each write success removes the confirmed head and sends the next, so writes leave in
			// queue order.
			if (LockChainActivity.getCommandQueue(this.activity).size() > 0)
			{
				LockChainActivity.getCommandQueue(this.activity).remove();
			}
			if (LockChainActivity.getCommandQueue(this.activity).size() > 0)
			{
				PendingWrite pendingWrite = (PendingWrite) LockChainActivity.getCommandQueue(this.activity).element();
				{
					LockChainActivity.getService(this.activity).writeCharacteristic(pendingWrite.characteristic, pendingWrite.value);
				}
			}
		}
	}
}
