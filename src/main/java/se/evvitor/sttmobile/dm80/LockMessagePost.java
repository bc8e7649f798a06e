/*
 * Turns a LockMessage into LockMessage XML by filling a fixed template. Personnel, time, address,
 * event, result and battery status always appear. Result code, battery code and current draw are
 * removed, tag and all, when they are -1, and temperature when it is -100. getDataToCompare
 * returns the same body.
 */
package se.evvitor.sttmobile.dm80;

import se.evvitor.sttmobile.data.LockMessage;
import se.evvitor.sttmobile.util.StringUtil;

public class LockMessagePost extends Post
{
	private static final String LOCK_MESSAGE_TEMPLATE = "<LockMessage><PersonnelID>$PersonnelId</PersonnelID><LockTime>$Time</LockTime><DeviceAddress>$LockAddress</DeviceAddress><Event>$Event</Event><Result>$LockStatus</Result><BatteryStatus>$BatteryStatus</BatteryStatus><ResultCode>$ResultCode</ResultCode><BatteryCode>$BatteryCode</BatteryCode><CurrentDraw>$CurrentDraw</CurrentDraw><Temperature>$Temperature</Temperature></LockMessage>";
	public LockMessage lm;
	
	public LockMessagePost(LockMessage lm)
    {
	    this.lm = lm;
    }
	public String getData()
	{
		String msg = LOCK_MESSAGE_TEMPLATE;
		msg = StringUtil.replace(msg, "$PersonnelId", lm.personnelId);
		msg = StringUtil.replace(msg, "$Time", lm.time);
		msg = StringUtil.replace(msg, "$LockAddress", lm.lockAddress);
		msg = StringUtil.replace(msg, "$Event", ""+lm.lockEvent);
		msg = StringUtil.replace(msg, "$LockStatus", ""+lm.lockStatus);
		// A battery status of -1 is written back into the LockMessage as 0, so the shared object
		// changes and later calls already see 0.
		if(lm.batteryStatus==-1){lm.batteryStatus=0;}
		msg = StringUtil.replace(msg, "$BatteryStatus", ""+lm.batteryStatus);
		if(lm.resultCode!=-1)
		{	msg = StringUtil.replace(msg, "$ResultCode", ""+lm.resultCode);	}
		else
		{
			// Removing the whole element, not just the placeholder, means a resultCode of -1
			// yields no ResultCode element at all rather than an empty one.
			msg = StringUtil.replace(msg, "<ResultCode>$ResultCode</ResultCode>", "");
		}			
		
		if(lm.batteryCode!=-1)
		{	msg = StringUtil.replace(msg, "$BatteryCode", ""+lm.batteryCode);	}
		else
		{
			msg = StringUtil.replace(msg, "<BatteryCode>$BatteryCode</BatteryCode>", "");
		}
		
		if(lm.currentDraw!=-1)
		{	msg = StringUtil.replace(msg, "$CurrentDraw", ""+lm.currentDraw);	}
		else
		{
			msg = StringUtil.replace(msg, "<CurrentDraw>$CurrentDraw</CurrentDraw>", "");
		}
		// Temperature uses -100 as its absent marker, so a reading of -1 is still sent.
		if(lm.temprature !=-100)
		{
			msg = StringUtil.replace(msg, "$Temperature", ""+lm.temprature);
		}
		else
		{
			msg = StringUtil.replace(msg, "<Temperature>$Temperature</Temperature>", "");
		}
		return msg;
		
	}
	public String getDataToCompare() {
		return getData();
	}
}
