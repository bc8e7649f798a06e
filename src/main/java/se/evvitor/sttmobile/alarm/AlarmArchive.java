package se.evvitor.sttmobile.alarm;

/** Class representing an archive with alarms. * */
public class AlarmArchive {
}
