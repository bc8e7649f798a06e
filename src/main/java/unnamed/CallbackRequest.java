/*
 * Builds the XML body of a lock-event post from a LockMessage by filling the placeholders of a
 * fixed template one field at a time. Optional fields that hold their "absent" marker have their
 * whole element cut from the template instead of being filled. computeKey returns that same XML,
 * so two requests carrying identical lock data produce equal keys.
 */
package unnamed;

import se.evvitor.sttmobile.data.LockMessage;
import se.evvitor.sttmobile.util.StringUtil;

/**
 * extends: PostMessage.java
 * 
 * Sends a lock message to the server
 * 
 */
public class CallbackRequest extends PostMessage
{	
	/** Lock message to send */
	public LockMessage lockMessage;
	// the lock message template
	private static final String LOCK_MESSAGE_TEMPLATE = "<LockMessage><PersonnelID>$PersonnelId</PersonnelID><LockTime>$Time</LockTime><DeviceAddress>$LockAddress</DeviceAddress><Event>$Event</Event><Result>$LockStatus</Result><BatteryStatus>$BatteryStatus</BatteryStatus><ResultCode>$ResultCode</ResultCode><BatteryCode>$BatteryCode</BatteryCode><CurrentDraw>$CurrentDraw</CurrentDraw><Temperature>$Temperature</Temperature><Warning>$Warning</Warning></LockMessage>";
	

	/**
	 * @param lockMessage object which contains the lock event information
	 */
	public CallbackRequest(LockMessage lockMessage)
	{
		// Only the reference is kept; getDataXml reads this object later and can also change it.
		this.lockMessage = lockMessage;
	}
	
	/**
	 * method returns LockMessage information as an XML String
	 */
	@Override
	public final String getDataXml() 
	{
		// template - with string fillers to input data
		String lockMessage = LOCK_MESSAGE_TEMPLATE;
		// replace the string fillers with the contents held within the lockMessage object
		lockMessage = StringUtil.replace(lockMessage, "$PersonnelId", this.lockMessage.personnelId);		
		lockMessage = StringUtil.replace(lockMessage, "$Time", this.lockMessage.time);
		lockMessage = StringUtil.replace(lockMessage, "$LockAddress", this.lockMessage.lockAddress);
		// Concatenating with "" turns the numeric event and status into text for the replace call.
		lockMessage = StringUtil.replace(lockMessage, "$Event", ""+this.lockMessage.lockEvent);
		lockMessage = StringUtil.replace(lockMessage, "$LockStatus",""+this.lockMessage.lockStatus);
		// A battery status of -1 is written back as 0 into the shared LockMessage itself, so the
		// element is always sent and any later reader of that object sees 0.
		if(this.lockMessage.batteryStatus==-1)this.lockMessage.batteryStatus=0;
		lockMessage = StringUtil.replace(lockMessage, "$BatteryStatus", ""+this.lockMessage.batteryStatus);
		// For result code, battery code and current draw, -1 means absent. For example, resultCode
		// -1 removes the whole ResultCode element, while resultCode 5 yields
		// <ResultCode>5</ResultCode>.
		if(this.lockMessage.resultCode!=-1)
		{
			lockMessage = StringUtil.replace(lockMessage, "$ResultCode", ""+this.lockMessage.resultCode);
		}
		else
		{
			// Matching the full element text only works because this placeholder has not been
			// filled yet; each element is handled exactly once.
			lockMessage = StringUtil.replace(lockMessage, "<ResultCode>$ResultCode</ResultCode>", "");
		}
		if(this.lockMessage.batteryCode!=-1)
		{
			lockMessage = StringUtil.replace(lockMessage, "$BatteryCode", ""+this.lockMessage.batteryCode);
		}
		else
		{
			lockMessage = StringUtil.replace(lockMessage, "<BatteryCode>$BatteryCode</BatteryCode>", "");
		}
		if(this.lockMessage.currentDraw!=-1)
		{
			lockMessage = StringUtil.replace(lockMessage, "$CurrentDraw", ""+this.lockMessage.currentDraw);
		}
		else
		{
			lockMessage = StringUtil.replace(lockMessage, "<CurrentDraw>$CurrentDraw</CurrentDraw>", "");
		}
		// Temperature uses -100 as its absent marker, so a reading of -1 is still sent as a real
		// value.
		if(this.lockMessage.temprature!=-100)
		{
			lockMessage = StringUtil.replace(lockMessage, "$Temperature", ""+this.lockMessage.temprature);
		}
		else
		{
			lockMessage = StringUtil.replace(lockMessage, "<Temperature>$Temperature</Temperature>", "");
		}
		// Warning is left out when it is 0, not when it is negative.
		if(this.lockMessage.warning != 0)
		{
			lockMessage = StringUtil.replace(lockMessage, "$Warning", ""+ this.lockMessage.warning);
		}
		else
		{
			lockMessage = StringUtil.replace(lockMessage, "<Warning>$Warning</Warning>", "");
		}
		
		return lockMessage;
	}

	/**
	 * The key is the full XML, so it changes whenever any filled field changes, including the
	 * battery status rewritten above.
	 */
	@Override
	public final String computeKey()
	{
		return getDataXml();
	}	
}
