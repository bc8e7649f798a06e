/*
 * Reads gzip-compressed UTF-8 XML sent by the server and turns each response element into app
 * objects: login settings, alarms, alarm status, schedules, lock data, customer notes, messages
 * and attachments. parseResponse is the entry point and dispatches on the root tag the caller has
 * already advanced to. Most methods follow one pattern: check their own opening tag, loop while
 * nextEvent yields another start tag, dispatch on currentTag, read text or recurse, hand unknown
 * children to skip, and check their own closing tag. Because each starts on its own start tag and
 * ends on its own end tag, the methods nest freely. Several branches also write to storage while
 * parsing: service lists, imported person info, schedules and firmware data.
 */
package unnamed;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

import se.evvitor.sttmobile.ApplicationState;
import se.evvitor.sttmobile.R;
import se.evvitor.sttmobile.data.AlarmStatusMessage;
import se.evvitor.sttmobile.data.LockInfo;
import se.evvitor.sttmobile.data.NoteInfo;
import se.evvitor.sttmobile.data.Personnel;
import se.evvitor.sttmobile.data.RelativeInfo;
import se.evvitor.sttmobile.data.Service;
import se.evvitor.sttmobile.data.ServiceConsumer;
import se.evvitor.sttmobile.data.TesListItem;
import se.evvitor.sttmobile.data.TesMessage;
import se.evvitor.sttmobile.visit.Visit;

/**
 * Extends StreamXmlReader, whose nextEvent, currentTag, readText, expectTag and skip drive every
 * method below; the reader position inherited from it is the state all methods share.
 */
public final class SttXmlParser extends StreamXmlReader
{
	// Parser event types
	private static final int START_TAG = 2;
	/**
	 * Event codes compared with nextEvent's return value; every loop below stops at the first
	 * event that isn't START_TAG.
	 */
	private static final int END_TAG = 3;

	private static final String TAG_DURATION = "Duration";
	private static final String TAG_NEXT_PLANNED_VISIT = "NextPlannedVisit";
	private static final String TAG_ERROR = "Error";
	private static final String TAG_FIRST_NAME = "FirstName";
	private static final String TAG_HEALTH_INFORMATION = "HealthInformation";
	private static final String TAG_ID = "ID";
	private static final String TAG_INCOMING_CALL_TIMEOUT_SECS = "IncomingCallTimeoutSecs";
	private static final String TAG_ITEM = "Item";
	private static final String TAG_KEEP_ALIVE = "KeepAlive";
	private static final String TAG_KEY_INFO = "KeyInfo";
	private static final String TAG_KEY_TYPE = "KeyType";
	private static final String TAG_LAST_NAME = "LastName";
	private static final String TAG_LATEST_ALARM_LIST = "LatestAlarmList";
	private static final String TAG_LATEST_ALARM = "LatestAlarm";
	private static final String TAG_ME_LOGIN_RESPONSE = "MELoginResponse";
	private static final String TAG_MESSAGE_ID = "MessageID";
	private static final String TAG_MOBILE_PHONE = "MobilPhone";
	private static final String TAG_NAME = "Name";
	private static final String TAG_DESC = "Desc";
	private static final String TAG_PERSON_INFO_LIST = "PersonInfoList";
	private static final String TAG_PERSON_INFO = "PersonInfo";
	private static final String TAG_PERSON_KEY = "PersonKey";
	/**
	 * Unlike the final tag constants, this and statusTag are plain static fields, so whatever they
	 * hold at parse time decides which element parseLoginResponse and parseTeamList match.
	 */
	private static String personnelIdTag = "PersonnelID";
	private static final String TAG_PERSONNEL_SCHEDULE = "PersonnelSchedule";
	private static final String TAG_PERSONNEL = "Personnel";
	private static final String TAG_PHONE = "Phone";
	private static final String TAG_SENDER_ID = "SenderID";
	private static final String TAG_SENDER_IP = "SenderIP";
	private static final String TAG_SENDER_PORT = "SenderPort";
	private static final String TAG_KEY_LOCK_TIMEOUT = "KeyLockTimeout";
	private static final String TAG_REQUEST_TIMEOUT = "RequestTimeout";
	private static final String TAG_REQUEST_MAX_RETRY_COUNT = "RequestMaxRetryCount";
	private static final String TAG_TIME_TO_STORE_FINISHED_VISITS = "TimeToStoreFinishedVisits";
	private static final String TAG_CALL_FINISHED_CONFIRMATION_ENABLED = "CallFinishedConfirmationEnabled";
	private static final String TAG_REQUIRED_APP_VERSION_ANDROID = "RequiredAppVersionAndroid";
	private static final String TAG_REQUIRED_APP_URL_ANDROID = "RequiredAppUrlAndroid";
	private static final String TAG_HAS_PHONIRO_LOCK = "HasPhoniroLock";
	private static final String TAG_MONITOR_REMINDER_TIMEOUT = "MonitorReminderTimeout";
	private static final String TAG_KEEP_ALIVE_TIMEOUT = "KeepAliveTimeout";
	private static final String TAG_CO_WORKER = "CoWorker";
	private static final String TAG_NOTE = "Note";
	private static final String TAG_NUMBER_OF_BEEP_VOICE_ALARM = "NumberOfBeepVoiceAlarm";
	private static final String TAG_NUMBER_OF_BEEP_TECHNICAL_ALARM = "NumberOfBeepTechnicalAlarm";
	private static final String TAG_IPACS = "IPACS";
	private static final String TAG_CHANGE_ALARM_SIGNAL = "ChangeAlarmSignal";
	private static final String TAG_SIGN_ALARM_RFID = "SignAlarmRFID";
	private static final String TAG_INFO = "Info";
	private static final String TAG_IS_INACTIVE = "IsInactive";
	private static final String TAG_STT_LOCK_SUPPORT_ENABLED = "SttLockSupportEnabled";
	private static final String TAG_LOCKS = "Locks";
	private static final String TAG_LOCK_INFO = "LockInfo";
	private static final String TAG_DEVICE_NAME = "DeviceName";
	private static final String TAG_PHONE_NO = "PhoneNo";
	private static final String TAG_PROTOCOL_VERSION = "ProtocolVersion";
	private static final String TAG_ROUTE_DESCRIPTION = "RouteDescription";
	private static final String TAG_SCHEDULE_VISIT = "ScheduleVisit";
	private static final String TAG_SERVICE_ID = "ServiceID";
	private static final String TAG_SERVICE_LIST = "ServiceList";
	private static final String TAG_SERVICE_NAME = "ServiceName";
	private static final String TAG_SERVICE = "Service";
	private static final String TAG_SSN = "SSN";
	private static final String TAG_START_DATE_TIME = "StartDateTime";
	/**
	 * Status element name used by parseAlarmStatus, parseErrorStatus and both login parsers.
	 */
	private static String statusTag = "Status";
	private static final String TAG_TEAM_ID = "TeamID";
	private static final String TAG_TEAM_LIST = "TeamList";
	private static final String TAG_TEAM = "Team";
	private static final String TAG_TES_LIST = "TESList";
	private static final String TAG_TEXT = "Text";
	private static final String TAG_TYPE = "Type";
	private static final String TAG_USER_INFORMATION_LIST = "UserInformationList";
	private static final String TAG_USER_INFORMATION = "UserInformation";
	private static final String TAG_USER_NAME = "UserName";
	private static final String TAG_VALUE = "Value";
	private static final String TAG_VISIT_NAME = "VisitName";
	private static final String TAG_VISIT_TYPE = "VisitType";
	private static final String TAG_VISIT = "Visit";
	private static final String TAG_ZIP_CODE = "ZipCode";

	private static final String TAG_DATA_RESPONSE = "DataResponse";
	private static final String TAG_PHONE_ALT = "Phone";
	private static final String TAG_TRAVEL_MODE = "TravelMode";
	private static final String TAG_USE_NOTES = "UseNotes";
	private static final String TAG_HAS_NOTES = "HasNotes";
	private static final String TAG_HAS_RELAY = "HasRelay";
	private static final String TAG_CUSTOMER_NOTE_LIST = "CustomerNoteList";
	private static final String TAG_TIME = "Time";
	private static final String TAG_EXCEPTION_DESCRIPTION = "ExceptionDescription";

	private static final String TAG_ME_ONLINE_LOGIN_RESPONSE = "MEOnlineLoginResponse";
	private static final String TAG_ERASE_DATA = "EraseData";
	/**
	 * Matched only by parseOnlineLoginResponse2; parseLoginResponse looks for TAG_ENABLE_LOG_MAIL
	 * instead.
	 */
	private static final String TAG_ENABLE_LOG_MAIL_ALT = "EnabelLogMail";
	private static final String TAG_SEND_TIME_TO_ONLINE = "SendTimeToOnline";
	private static final String TAG_APPLICATION_VERSION = "ApplicationVersion";
	private static final String TAG_APPLICATION_URL = "ApplicationURL";
	private static final String TAG_AUTO_UPDATE = "AutoUpdate";
	private static final String TAG_MESSAGE_TO_USER = "MessageToUser";
	private static final String TAG_SHOW_ALL_SERVICES = "ShowAllServices";
	private static final String TAG_GRANTED_SERVICES = "GrantedServices";
	private static final String TAG_AUTO_JOURNAL = "AutoJournal";

	private static final String TAG_ENABLE_SHARED_VISIT = "EnableSharedVisit";
	private static final String TAG_ACCESS_RIGHTS = "AccessRights";
	private static final String TAG_SERIAL_NUMBER = "SerialNumber";
	private static final String TAG_SUB_TYPE = "SubType";

	private static final String TAG_ACTIVITY_ID = "ActivityID";
	private static final String TAG_INSTANCE_ID = "InstanceID";

	private static final String TAG_HOLD_TIME = "HoldTime";

	private static final String TAG_DEVICE_TYPE = "DeviceType";
	private static final String TAG_FIRMWARE_VERSION = "FirmwareVersion";
	private static final String TAG_TBDN = "TBDN";
	private static final String TAG_TBDN_KEY = "TBDNK";
	private static final String TAG_VALID_FROM = "ValidFrom";
	private static final String TAG_VALID_UNTIL = "ValidUntil";
	private static final String TAG_ADDRESS = "Address";
	private static final String TAG_FIRMWARE_VERSION_ALT = "FirmwareVersion";
	private static final String TAG_INSTALLED = "Installed";
	private static final String TAG_RECOMMENDED = "Recommended";

	private static final String TAG_FIRMWARE = "Firmware";
	private static final String TAG_FIRMWARE_SIGNATURE = "FirmwareSignature";

	private static final String TAG_LOCK_MESSAGE_ENABLED = "LockMessageEnabled";
	private static final String TAG_BATT_STATUS = "BattStatus";
	private static final String TAG_BATT_LOW_LEVEL = "BattLowLevel";
	private static final String TAG_INSTALLATION_TYPE = "InstallationType";

	private static final String TAG_DEVICE_ADDRESS = "DeviceAddress";
	private static final String TAG_ALARM_REJECT_BUTTON_ENABLED = "AlarmRejectButtonEnabled";

	private static final String TAG_VISIT_EXPECTED_END_TIME = "VisitExpectedEndTime";

	/**
	 * Compared case-sensitively by equals, so the element name must begin with a lower-case e.
	 */
	private static final String TAG_ENABLE_CONNECTION_ALERT = "enableConnectionAlert";
	private static final String TAG_PIN_CODE_ENABLED = "PINCodeEnabled";
	private static final String TAG_ENABLE_LOG_MAIL = "EnableLogMail";

	private static final String TAG_START_VISIT_BUTTON_MODE = "StartVisitButtonMode";
	private static final String TAG_SHOW_ADDRESS_IN_MAP = "ShowAddressInMap";
	private static final String TAG_RELATIVES = "Relatives";
	private static final String TAG_RELATIVE = "Relative";

	private static final String TAG_MESSAGE = "Message";
	private static final String TAG_MESSAGE_LIST = "MessageList";
	private static final String TAG_MESSAGE_ALT = "Message";
	private static final String TAG_DATE = "Date";
	private static final String TAG_FROM = "From";
	private static final String TAG_SUBJECT = "Subject";
	private static final String TAG_BODY = "Body";
	private static final String TAG_GUID = "GUID";
	private static final String TAG_IS_READ = "IsRead";
	private static final String TAG_ATTACHMENT_ID = "AttachmentId";
	private static final String TAG_ATTACHMENT_TYPE = "AttachmentType";
	private static final String TAG_PERFORMER_RELAY = "PerformerRelay";
	private static final String TAG_CREATED = "Created";
	private static final String TAG_FROM_ALT = "From";
	private static final String TAG_ATTACHMENT_ID_ALT = "AttachmentId";
	private static final String TAG_ATTACHMENT_TYPE_ALT = "AttachmentType";
	private static final String TAG_ATTACHMENT = "Attachment";
	private static final String TAG_CONTENT_TYPE = "ContentType";
	private static final String TAG_LENGTH = "Length";
	private static final String TAG_MD5 = "MD5";
	private static final String TAG_DATA = "Data";

	/**
	 * Comparisons against this are case-sensitive except in the VoiceAlarm branches, which
	 * lower-case the text first.
	 */
	private static final String TRUE_TEXT = "true";
	private static final String TAG_VISIT_ID = "VisitID";
	private static final String TAG_ACTIVITY_NAME = "ActivityName";
	private static final String TAG_PERSONNEL_ACTIVITY = "PersonnelActivity";
	private static final String TAG_ACTION_LIST = "ActionList";
	private static final String TAG_NEXT_VISIT_LIST = "NextVisitList";
	private static final String TAG_LATEST_VISIT_LIST = "LatestVisitList";
	private static final String TAG_VOICE_ALARM = "VoiceAlarm";
	private static final String TAG_ALARM_TYPE_DESCRIPTION = "AlarmTypeDescription";
	private static final String TAG_ALARM_NR = "AlarmNr";
	private static final String TAG_ACTION = "Action";
	private static final String TAG_ADDRESS_ALT = "Address";
	private static final String TAG_ALARM_CODE = "AlarmCode";
	private static final String TAG_ALARM_MESSAGE = "AlarmMessage";
	private static final String TAG_ALARM_REASON = "AlarmReason";
	private static final String TAG_ALARM_STATUS = "AlarmStatus";
	private static final String TAG_ALARM_TYPE = "AlarmType";
	private static final String TAG_CALLBACK_NUMBER = "CallbackNumber";
	private static final String TAG_APPLICATION = "Application";
	private static final String TAG_AUTO_RESTART_ENABLED = "AutoRestartEnabled";
	private static final String TAG_CITY = "City";
	private static final String TAG_DATE_TIME = "DateTime";
	private static final String TAG_DESCRIPTION = "Description";
	private static final String TAG_DOOR_CODE = "DoorCode";

	/**
	 * parseResponse reads currentTag without advancing, so the first event has to be advanced to
	 * before it is called on a new parser.
	 */
	public SttXmlParser(InputStream in) throws IOException
	{
		// The whole stream is gunzipped and decoded as UTF-8 before any XML is read, so
		// uncompressed input fails when GZIPInputStream reads its header.
		super(new InputStreamReader(new GZIPInputStream(in), "UTF-8"));
	}

	private SttXmlParser(byte[] data) throws IOException
	{
		super(new InputStreamReader(new GZIPInputStream(new ByteArrayInputStream(data)), "UTF-8"));
	}

	private SttXmlParser(byte[] data, int pos) throws IOException
	{
		// Only the first pos bytes of data are decompressed; bytes from pos onward are ignored.
		super(new InputStreamReader(new GZIPInputStream(new ByteArrayInputStream(data, 0, pos)), "UTF-8"));
	}

	public final String parseTextElement(String tag) throws IOException
	{
		// Unlike the other parse methods this one advances first, so the caller leaves the reader
		// on the event before the element; parseErrorStatus chains three calls this way to read
		// siblings in fixed order.
		this.nextEvent();

		this.expectTag(START_TAG, tag);

		String text = this.readText();

		this.expectTag(END_TAG, tag);

		return text;
	}

	/**
	 * State machine; don't forget to call nextEvent before.
	 * 
	 * @return Alarm
	 * @throws IOException
	 */

	private Alarm parseAlarmMessage() throws IOException
	{

		Alarm alarm = new Alarm();

		// Every alarm starts as Unhandled; no child element sets status.
		alarm.status = "Unhandled";

		this.expectTag(START_TAG, TAG_ALARM_MESSAGE);

		// The start time is the moment of parsing, not a value from the message.
		alarm.startTime = AppIcon.now();

		while (this.nextEvent() == START_TAG) {
			String tag = this.currentTag;

			if (TAG_ALARM_NR.equals(tag)) {
				alarm.alarmNr = this.readText();
			} else if (TAG_ALARM_CODE.equals(tag)) {
				alarm.alarmCode = this.readText();
			} else if (TAG_ALARM_TYPE_DESCRIPTION.equals(tag)) {
				alarm.alarmName = this.readText();
			} else if (TAG_MESSAGE.equals(tag)) {
				alarm.location = this.readText();
			} else if (TAG_SENDER_ID.equals(tag)) {
				alarm.department = this.readText();
			} else if (TAG_SENDER_IP.equals(tag)) {
				alarm.endReason = this.readText();
			} else if (TAG_SENDER_PORT.equals(tag)) {
				alarm.vehicle = this.readText();
			} else if (TAG_VOICE_ALARM.equals(tag)) {
				// Lower-casing first makes TRUE, True and true all count; any other text gives
				// false.
				alarm.voiceAlarm = TRUE_TEXT.equals(this.readText().toLowerCase());
			} else if (TAG_PERSON_INFO.equals(tag)) {
				alarm.serviceConsumer = this.parsePersonInfo();
			} else if (TAG_TES_LIST.equals(tag)) {
				// parseTesList may also replace stored services when its Value is SERVICELIST;
				// here its items are copied into Service objects, id from itemId and name from
				// itemText, in list order.
				Vector list = this.parseTesList();
				alarm.phases = new Vector(list.size());
				for (int i = 0; i < list.size(); i++) {
					Service svc = new Service();

					TesListItem item = (TesListItem) list.elementAt(i);
					svc.id = item.itemId;
					svc.name = item.itemText;

					alarm.phases.addElement(svc);
				}
			} else if (TAG_LATEST_ALARM_LIST.equals(tag)) {
				Vector list = this.parseLatestAlarmList();
				alarm.attachments = list;
			} else if (TAG_LATEST_VISIT_LIST.equals(tag)) {

				// The visit list is parsed only to move past it; the result is discarded.
				this.parseLatestVisitList();
			} else if (TAG_NEXT_VISIT_LIST.equals(tag)) {
				// comment receives a ready-made text summary of the first listed visit, or a
				// localized no-visit string when there is none.
				alarm.comment = this.parseNextVisitList();
			} else if (TAG_CALLBACK_NUMBER.equals(tag)) {
				alarm.notes = this.readText().trim();
			} else if (TAG_IPACS.equals(tag)) {
				// Boolean.parseBoolean ignores case and gives false for anything but true,
				// including empty text.
				alarm.processed = Boolean.parseBoolean(this.readText());
			} else {
				// Unknown children go to skip so the loop can reach the next sibling and new
				// server elements don't stop the parse.
				this.skip();
			}
		}

		this.expectTag(END_TAG, TAG_ALARM_MESSAGE);

		return alarm;
	}

	/**
	 * State machine; don't forget to call nextEvent before.
	 * 
	 * @return AlarmStatusMessage
	 * @throws IOException
	 */

	private AlarmStatusMessage parseAlarmStatus() throws IOException
	{
		// Fields whose elements are absent stay at AlarmStatusMessage's defaults.
		AlarmStatusMessage message = new AlarmStatusMessage();

		this.expectTag(START_TAG, TAG_ALARM_STATUS);

		while (this.nextEvent() == START_TAG) {
			String tag = this.currentTag;

			if (TAG_ALARM_NR.equals(tag)) {
				message.alarmNo = this.readText();
			} else if (TAG_ALARM_CODE.equals(tag)) {
				message.alarmCode = this.readText();
			} else if (statusTag.equals(tag)) {
				message.status = this.readText();
			} else {
				this.skip();
			}
		}

		this.expectTag(END_TAG, TAG_ALARM_STATUS);

		return message;
	}

	/**
	 * Parse a response from the server, starting at the current tag.
	 */

	public final Object parseResponse() throws IOException
	{

		// The caller must already have advanced to the root element; the root tag alone picks the
		// branch.
		String tag = this.currentTag;
		Object result = null;

		if (TAG_ME_LOGIN_RESPONSE.equals(tag)) {
			result = this.parseLoginResponse();
		} else if (TAG_ALARM_MESSAGE.equals(tag)) {
			// Repeats parseAlarmMessage step for step instead of calling it; the two copies are
			// separate, so a mapping changed in one stays as it was in the other.
			Alarm alarm = new Alarm();

			alarm.status = "Unhandled";

			this.expectTag(START_TAG, TAG_ALARM_MESSAGE);

			alarm.startTime = AppIcon.now();

			while (this.nextEvent() == START_TAG) {
				String tagItem = this.currentTag;

				if (TAG_ALARM_NR.equals(tagItem)) {
					alarm.alarmNr = this.readText();
				} else if (TAG_ALARM_CODE.equals(tagItem)) {
					alarm.alarmCode = this.readText();
				} else if (TAG_ALARM_TYPE_DESCRIPTION.equals(tagItem)) {
					alarm.alarmName = this.readText();
				} else if (TAG_MESSAGE.equals(tagItem)) {
					alarm.location = this.readText();
				} else if (TAG_SENDER_ID.equals(tagItem)) {
					alarm.department = this.readText();
				} else if (TAG_SENDER_IP.equals(tagItem)) {
					alarm.endReason = this.readText();
				} else if (TAG_SENDER_PORT.equals(tagItem)) {
					alarm.vehicle = this.readText();
				} else if (TAG_VOICE_ALARM.equals(tagItem)) {
					alarm.voiceAlarm = TRUE_TEXT.equals(this.readText().toLowerCase());
				} else if (TAG_PERSON_INFO.equals(tagItem)) {
					alarm.serviceConsumer = this.parsePersonInfo();
				} else if (TAG_TES_LIST.equals(tagItem)) {
					Vector list = this.parseTesList();
					alarm.phases = new Vector(list.size());
					for (int i = 0; i < list.size(); i++) {
						Service svc = new Service();

						TesListItem item = (TesListItem) list.elementAt(i);
						svc.id = item.itemId;
						svc.name = item.itemText;

						alarm.phases.addElement(svc);
					}
				} else if (TAG_LATEST_ALARM_LIST.equals(tagItem)) {
					Vector list = this.parseLatestAlarmList();
					alarm.attachments = list;
				} else if (TAG_LATEST_VISIT_LIST.equals(tagItem)) {

					this.parseLatestVisitList();
				} else if (TAG_NEXT_VISIT_LIST.equals(tagItem)) {
					alarm.comment = this.parseNextVisitList();
				} else if (TAG_CALLBACK_NUMBER.equals(tagItem)) {
					alarm.notes = this.readText().trim();
				} else if (TAG_IPACS.equals(tagItem)) {
					alarm.processed = Boolean.parseBoolean(this.readText());
				} else {
					this.skip();
				}
			}

			this.expectTag(END_TAG, TAG_ALARM_MESSAGE);

			result = alarm;

		} else if (TAG_ALARM_STATUS.equals(tag)) {
			result = this.parseAlarmStatus();
		} else if (TAG_KEEP_ALIVE.equals(tag)) {
			// KeepAlive is accepted only when the very next event is its end tag, so it can carry
			// no child elements; this branch leaves result null.
			this.expectTag(START_TAG, TAG_KEEP_ALIVE);
			this.nextEvent();
			this.expectTag(END_TAG, TAG_KEEP_ALIVE);
		} else if (TAG_USER_INFORMATION_LIST.equals(tag)) {
			result = this.parseUserInformationList();
		} else if (TAG_DATA_RESPONSE.equals(tag)) {
			result = this.parseDataResponse();
		} else if (TAG_ME_ONLINE_LOGIN_RESPONSE.equals(tag)) {
			result = this.parseOnlineLoginResponse2();
		} else {
			// Unknown roots are skipped and give null, the same as KeepAlive, so a caller can't
			// tell them apart by the result.
			this.skip();
		}

		return result;
	}

	private Object parseDataResponse() throws IOException
	{
		this.expectTag(START_TAG, TAG_DATA_RESPONSE);

		// Each recognised child adds one entry here; the person-info and firmware branches store
		// their data elsewhere and add nothing.
		Vector items = new Vector();

		while (this.nextEvent() == START_TAG) {
			String tag = this.currentTag;

			if (TAG_TES_LIST.equals(tag)) {
				items.addElement(this.parseTesList());
			} else if (TAG_PERSON_INFO_LIST.equals(tag)) {
				// PersonInfoList is streamed straight into PersonInfoStore through a
				// ConsumerProvider wrapping this parser; the end-tag check afterwards requires the
				// import to stop on the list's end tag.
				this.expectTag(START_TAG, TAG_PERSON_INFO_LIST);
				PersonInfoStore perInfo = new PersonInfoStore(ApplicationState.getContext());
				perInfo.importConsumers(new ConsumerProvider(this));
				Logger.log("enter parsePersonInfoList end");
				this.expectTag(END_TAG, TAG_PERSON_INFO_LIST);

			} else if (TAG_TEAM_LIST.equals(tag)) {
				items.addElement(this.parseTeamList());
			} else if (TAG_PERSONNEL_SCHEDULE.equals(tag)) {
				items.addElement(this.parsePersonnelSchedule());
			} else if (TAG_TBDN.equals(tag)) {
				items.addElement(this.parseTbdn());
			} else if (TAG_FIRMWARE.equals(tag)) {
				// For F/W
				Logger.log("SttXmlParser: Firmware");
				// Firmware and its signature go to separate parsers that read from this same
				// reader into a LockFirmwareStorage; neither adds to items.
				FirmwareDataParser firmwareDataParser = new FirmwareDataParser(new LockFirmwareStorage());
				firmwareDataParser.parse(this);
			} else if (TAG_FIRMWARE_SIGNATURE.equals(tag)) {
				// For F/W
				Logger.log("SttXmlParser: Firmware Signature");
				FirmwareSignatureParser firmwareSignatureParser =
						new FirmwareSignatureParser(new LockFirmwareStorage());
				firmwareSignatureParser.parse(this);
			} else if (TAG_CUSTOMER_NOTE_LIST.equals(tag)) {
				items.addElement(this.parseCustomerNoteList());
			} else if (TAG_PERFORMER_RELAY.equals(tag)) {
				items.addElement(this.parsePerformerRelay());
			} else if (TAG_LOCK_INFO.equals(tag)) {
				items.addElement(this.parseLockInfo());
			} else if (TAG_PERSON_INFO.equals(tag)) {
				items.addElement(this.parsePersonInfo());
			} else if (TAG_MESSAGE_LIST.equals(tag)) {
				items.addElement(this.parseMessageList());
			} else if (TAG_ATTACHMENT.equals(tag)) {
				items.addElement(this.parseAttachment());
			} else {
				this.skip();
			}
		}

		this.expectTag(END_TAG, TAG_DATA_RESPONSE);

		// Zero items give null, one gives the item itself, more give the Vector. A response
		// holding only a TeamList returns the team Vector directly, while TeamList plus
		// CustomerNoteList returns a Vector of two Vectors.
		if (items.size() == 0) {
			return null;
		}

		if (items.size() == 1) {
			return items.elementAt(0);
		}

		return items;
	}

	/**
	 * Collects TesMessage objects in document order; an empty MessageList returns an empty Vector.
	 */
	private Vector parseMessageList() throws IOException
	{
		Vector messageList = new Vector();
		this.expectTag(START_TAG, TAG_MESSAGE_LIST);

		// Every child is taken to be a Message; parseTesMessage checks its tag.
		while (this.nextEvent() == START_TAG) {
			TesMessage message = parseTesMessage();
			messageList.add(message);
		}

		this.expectTag(END_TAG, TAG_MESSAGE_LIST);
		return messageList;
	}

	private TesMessage parseTesMessage() throws IOException
	{
		TesMessage message = new TesMessage();

		this.expectTag(START_TAG, TAG_MESSAGE_ALT);

		while (this.nextEvent() == START_TAG) {
			String tag = this.currentTag;

			if (TAG_DATE.equals(tag)) {
				message.date = this.readText();
			} else if (TAG_FROM.equals(tag)) {
				message.from = this.readText();
			} else if (TAG_SUBJECT.equals(tag)) {
				message.subject = this.readText();
			} else if (TAG_BODY.equals(tag)) {
				message.body = this.readText();
			} else if (TAG_GUID.equals(tag)) {
				message.GUID = this.readText();
			} else if (TAG_IS_READ.equals(tag)) {
				message.isRead = Boolean.parseBoolean(this.readText());
			} else if (TAG_ATTACHMENT_ID.equals(tag)) {
				String attachmentId = this.readText();
				// Empty AttachmentId becomes -1; other non-numeric text throws
				// NumberFormatException out of the whole parse.
				message.attachmentId = (attachmentId.isEmpty()) ? -1 : Integer.parseInt(attachmentId);
			} else if (TAG_ATTACHMENT_TYPE.equals(tag)) {
				message.attachmentType = this.readText();
			} else {
				this.skip();
			}
		}

		this.expectTag(END_TAG, TAG_MESSAGE_ALT);
		return message;
	}

	public final String parseErrorStatus() throws IOException
	{
		// Reads exactly MessageID, DateTime and Status in that order and discards the first two;
		// another order or an extra child fails the tag checks.
		this.expectTag(START_TAG, TAG_ERROR);

		this.parseTextElement(TAG_MESSAGE_ID);
		this.parseTextElement(TAG_DATE_TIME);
		String status = this.parseTextElement(statusTag);

		// After Status the next event must be the Error end tag.
		this.nextEvent();
		this.expectTag(END_TAG, TAG_ERROR);

		return status;
	}

	private void parseKeepAlive() throws IOException
	{
		// Same check as the KeepAlive branch of parseResponse: the element must be empty of child
		// elements.
		this.expectTag(START_TAG, TAG_KEEP_ALIVE);
		this.nextEvent();
		this.expectTag(END_TAG, TAG_KEEP_ALIVE);
	}

	private PersonInfo parseLatestAlarm() throws IOException
	{
		// Reads one LatestAlarm into a PersonInfo: DateTime into timestamp through
		// AppIcon.parseKey, AlarmType into title, AlarmReason into detail.
		PersonInfo personInfo = new PersonInfo();

		this.expectTag(START_TAG, TAG_LATEST_ALARM);

		while (this.nextEvent() == START_TAG) {
			String tag = this.currentTag;

			if (TAG_DATE_TIME.equals(tag)) {
				personInfo.timestamp = AppIcon.parseKey(this.readText());
			} else if (TAG_ALARM_TYPE.equals(tag)) {
				personInfo.title = this.readText();
			} else if (TAG_ALARM_REASON.equals(tag)) {
				personInfo.detail = this.readText();
			} else if (TAG_ACTION.equals(tag)) {
				// entries is created only on the first Action, so an alarm without Action children
				// keeps entries null; each Action adds its text in document order.
				if (personInfo.entries == null) {
					personInfo.entries = new Vector();
				}

				personInfo.entries.addElement(this.readText());
			} else if (TAG_PERSONNEL.equals(this.currentTag)) {
				// Personnel is parsed to consume its subtree; the result isn't kept.
				this.parsePersonnel();
			} else {
				this.skip();
			}
		}

		this.expectTag(END_TAG, TAG_LATEST_ALARM);

		return personInfo;
	}

	private Vector parseLatestAlarmList() throws IOException
	{
		Vector alarms = new Vector();

		this.expectTag(START_TAG, TAG_LATEST_ALARM_LIST);

		// The first child must be AlarmCode; it is read and discarded, and every later child is
		// treated as a LatestAlarm.
		this.parseTextElement(TAG_ALARM_CODE);

		while (this.nextEvent() == START_TAG) {
			alarms.addElement(this.parseLatestAlarm());
		}

		this.expectTag(END_TAG, TAG_LATEST_ALARM_LIST);

		return alarms;
	}

	private ConnectionConfig parseLoginResponse() throws IOException
	{
		ConnectionConfig cfg = new ConnectionConfig();

		// Without a Status element the result reports BadCredentials, and maxBatchSize stays 100
		// unless IncomingCallTimeoutSecs holds a number.
		cfg.serverAddress = "BadCredentials";
		cfg.maxBatchSize = 100;

		this.expectTag(START_TAG, TAG_ME_LOGIN_RESPONSE);

		while (this.nextEvent() == START_TAG) {
			String tag = this.currentTag;

			if (statusTag.equals(tag)) {
				cfg.serverAddress = this.readText();
			} else if (TAG_PROTOCOL_VERSION.equals(tag)) {
				// Read and ignored.
				this.readText();
			} else if (TAG_INCOMING_CALL_TIMEOUT_SECS.equals(tag)) {
				// Numeric fields inside try blocks keep their previous value on bad text:
				// IncomingCallTimeoutSecs of abc leaves maxBatchSize at 100.
				try {
					cfg.maxBatchSize = Integer.parseInt(this.readText());
				} catch (NumberFormatException e) {
					// Ignore.
				}
			} else if (TAG_MONITOR_REMINDER_TIMEOUT.equals(tag)) {
				try {
					cfg.idleTimeoutSeconds = Integer.parseInt(this.readText());

				} catch (NumberFormatException e) {
					// Ignore.
				}
			} else if (TAG_APPLICATION.equals(tag)) {
				cfg.password = this.readText();
			} else if (personnelIdTag.equals(tag)) {
				cfg.username = this.readText();
			} else if (TAG_KEY_LOCK_TIMEOUT.equals(tag)) {
				try {
					cfg.timeoutSeconds = Integer.parseInt(this.readText());
				} catch (NumberFormatException e) {
					// Ignore.
				}
			} else if (TAG_REQUEST_TIMEOUT.equals(tag)) {
				try {
					cfg.retryCount = Integer.parseInt(this.readText());
				} catch (NumberFormatException e) {
					// Ignore.
				}
			} else if (TAG_REQUEST_MAX_RETRY_COUNT.equals(tag)) {
				try {
					cfg.maxAttempts = Integer.parseInt(this.readText());
				} catch (NumberFormatException e) {
					// Ignore.
				}
			} else if (TAG_TIME_TO_STORE_FINISHED_VISITS.equals(tag)) {
				try {
					cfg.pollIntervalMillis = Integer.parseInt(this.readText());
				} catch (NumberFormatException e) {
					// Ignore.
				}
			}
			else if (TAG_KEEP_ALIVE_TIMEOUT.equals(tag)) {
				try {
					cfg.batteryThreshold = Integer.parseInt(this.readText());
				} catch (NumberFormatException e) {
					// Ignore.
				}
			}
			else if (TAG_CALL_FINISHED_CONFIRMATION_ENABLED.equals(tag)) {
				// catch Exception here also covers an IOException from readText, so a failed read
				// in this element is swallowed and the loop goes on.
				try {
					cfg.useSecureChannel = Boolean.parseBoolean(this.readText());
				} catch (Exception e) {
					// Ignore.
				}
			} else if (TAG_AUTO_RESTART_ENABLED.equals(tag)) {
				try {
					cfg.autoReconnect = Boolean.parseBoolean(this.readText());
				} catch (Exception e) {
					// Ignore.
				}
			} else if (TAG_REQUIRED_APP_VERSION_ANDROID.equals(tag)) {
				cfg.lastError = this.readText();
			} else if (TAG_REQUIRED_APP_URL_ANDROID.equals(tag)) {
				cfg.lastResponse = this.readText();
			} else if (TAG_NUMBER_OF_BEEP_VOICE_ALARM.equals(tag)) {
				// This field and the other integers without a try (NumberOfBeepTechnicalAlarm,
				// StartVisitButtonMode, UseNotes, AccessRights) throw NumberFormatException on
				// non-numeric text, ending parseLoginResponse and parseResponse.
				cfg.checkIntervalMinutes = Integer.parseInt(this.readText());

			} else if (TAG_NUMBER_OF_BEEP_TECHNICAL_ALARM.equals(tag)) {
				cfg.threadCount = Integer.parseInt(this.readText());

			} else if (TAG_STT_LOCK_SUPPORT_ENABLED.equals(tag)) {
				cfg.debugEnabled = Boolean.parseBoolean(this.readText());
			} else if (TAG_ALARM_REJECT_BUTTON_ENABLED.equals(tag)) {
				cfg.notifyEnabled = Boolean.parseBoolean(this.readText());
			} else if (TAG_LOCK_MESSAGE_ENABLED.equals(tag)) {
				cfg.syncOnStart = Boolean.parseBoolean(this.readText());
			}
			else if (TAG_VISIT_EXPECTED_END_TIME.equals(tag)) {
				cfg.wifiOnly = Boolean.parseBoolean(this.readText());
			}
			else if (TAG_ENABLE_CONNECTION_ALERT.equals(tag)) {
				cfg.verboseLogging = Boolean.parseBoolean(this.readText());
			} else if (TAG_PIN_CODE_ENABLED.equals(tag)) {
				cfg.keepScreenOn = Boolean.parseBoolean(this.readText());
			} else if (TAG_ENABLE_LOG_MAIL.equals(tag)) {
				cfg.locationEnabled = Boolean.parseBoolean(this.readText());
			}
			else if (TAG_CHANGE_ALARM_SIGNAL.equals(tag)) {
				cfg.testMode = Boolean.parseBoolean(this.readText());
			} else if (TAG_START_VISIT_BUTTON_MODE.equals(tag)) {
				cfg.logLevel = Integer.parseInt(this.readText());
			} else if (TAG_SHOW_ADDRESS_IN_MAP.equals(tag)) {
				cfg.cacheEnabled = Boolean.parseBoolean(this.readText());
			} else if (TAG_SIGN_ALARM_RFID.equals(tag)) {
				cfg.compressionEnabled = Boolean.parseBoolean(this.readText());
			} else if (TAG_USE_NOTES.equals(tag)) {
				cfg.encodingVersion = Integer.parseInt(this.readText());
			} else if (TAG_EXCEPTION_DESCRIPTION.equals(tag)) {
				cfg.overrideSsl = Boolean.parseBoolean(this.readText());
			}
			else if (TAG_ENABLE_SHARED_VISIT.equals(tag)) {
				cfg.allowRetry = Boolean.parseBoolean(this.readText());
			} else if (TAG_ACCESS_RIGHTS.equals(tag)) {
				cfg.errorCount = Integer.parseInt(this.readText());
			} else {
				this.skip();
			}
		}

		this.expectTag(END_TAG, TAG_ME_LOGIN_RESPONSE);

		return cfg;
	}// End parseLoginResponse

	/**
	 * Reads one PersonInfo into a new ServiceConsumer; alarm messages, scheduled visits and data
	 * responses all come through here.
	 */
	final ServiceConsumer parsePersonInfo() throws IOException
	{
		ServiceConsumer consumer = new ServiceConsumer();

		this.expectTag(START_TAG, TAG_PERSON_INFO);

		// Defaults before any child: no main lock and -1 as its value, kept when Locks is absent
		// or every lock is legacy.
		consumer.mainLock = false;
		consumer.mainLockValue = -1;

		while (this.nextEvent() == START_TAG) {
			String tag = this.currentTag;

			if (TAG_FIRST_NAME.equals(tag))
			{
				consumer.firstName = this.readText();

				// An empty or null name becomes a single space, so a present FirstName or LastName
				// element never leaves an empty name.
				if (consumer.firstName == null || consumer.firstName.isEmpty()) {
					consumer.firstName = " ";
				}

			} else if (TAG_LAST_NAME.equals(tag))
			{
				consumer.lastName = this.readText();

				if (consumer.lastName == null || consumer.lastName.isEmpty()) {
					consumer.lastName = " ";
				}
			} else if (TAG_ADDRESS.equals(tag)) {
				consumer.address = this.readText();
			} else if (TAG_ZIP_CODE.equals(tag)) {
				consumer.zipCode = this.readText();
			} else if (TAG_CITY.equals(tag)) {
				consumer.city = this.readText();
			} else if (TAG_DOOR_CODE.equals(tag)) {
				consumer.doorCode = this.readText();
			} else if (TAG_KEY_INFO.equals(tag)) {
				consumer.keyInfo = this.readText();
			} else if (TAG_PHONE_NO.equals(tag)) {
				consumer.phoneNo = this.readText();
			} else if (TAG_LOCKS.equals(tag)) {
				// parseLocks2 gives null when reading the list fails and an empty Vector when no
				// lock is valid; both leave mainLock false.
				consumer.locks = this.parseLocks2();
				if (consumer.locks != null && consumer.locks.size() > 0) {
					// The first lock that isLegacyDevice rejects becomes the main lock and
					// supplies mainLockValue from its batteryHealth; later locks are ignored. With
					// locks [legacy, non-legacy with health 1], mainLock is true and mainLockValue
					// is 1.
					for (int i = 0; i < consumer.locks.size(); i++) {
						if (!Dm80ConnectionListener
								.isLegacyDevice((LockInfo) consumer.locks.elementAt(i))) {
							consumer.mainLock = true;
							consumer.mainLockValue =
									((LockInfo) consumer.locks.elementAt(i)).batteryHealth;
							break;
						}

					}

				}
			} else if (TAG_HEALTH_INFORMATION.equals(tag)) {
				consumer.importantNotes = this.readText();
			} else if (TAG_ROUTE_DESCRIPTION.equals(tag)) {
				consumer.routeDescription = this.readText();
			} else if ("RFID".equals(tag)) {
				// RFID and RFIDSecond are matched by literal strings rather than constants.
				consumer.rfid = this.readText();
			} else if ("RFIDSecond".equals(tag)) {
				String rfidStr2 = this.readText();
				DebugLog.log("RFIDSecond : " + rfidStr2 + " Person: " + consumer.firstName + " "
						+ consumer.lastName);
				consumer.rfidSecond = rfidStr2;
			} else if (TAG_PERSON_KEY.equals(tag)) {
				this.parsePersonKey(consumer);
			} else if (TAG_HAS_PHONIRO_LOCK.equals(tag)) {
				String hasPhoniroLock = this.readText();
				consumer.hasPhoniroLock = Boolean.parseBoolean(hasPhoniroLock);
			} else if (TAG_RELATIVES.equals(tag)) {
				consumer.relatives = this.parseRelatives2();
			} else if (TAG_HAS_NOTES.equals(tag)) {
				String hasNotes = this.readText();
				consumer.hasNotes = Boolean.parseBoolean(hasNotes);
			} else if (TAG_HAS_RELAY.equals(tag)) {
				String hasRelay = this.readText();
				consumer.hasRelay = Boolean.parseBoolean(hasRelay);
			} else if (TAG_SHOW_ALL_SERVICES.equals(tag)) {
				String showAllServices = this.readText();
				// No catch here, so non-numeric ShowAllServices throws out of the parse.
				consumer.showAllServices = Integer.parseInt(showAllServices);
			} else if (TAG_GRANTED_SERVICES.equals(tag)) {
				// null when the list fails to read, otherwise the non-empty IDs in document order.
				consumer.grantedServicesId = this.parseGrantedServiceIds();
			} else if (TAG_IS_INACTIVE.equals(tag)) {
				String isInact = this.readText();
				// Empty text leaves isInactive unchanged; only exact lower-case true sets it, any
				// other text clears it.
				if (isInact != null && !isInact.isEmpty()) {
					consumer.isInactive = (isInact.equals("true")) ? true : false;
				}
			} else {
				this.skip();
			}
		}

		this.expectTag(END_TAG, TAG_PERSON_INFO);

		return consumer;
	}// end parsePersonInfo

	private Vector parseGrantedServiceIds()
	{

		// An IOException inside is logged and turned into null instead of propagating; the
		// caller's loop then continues from wherever the reader stopped. Empty ID elements are
		// dropped, duplicates are kept.
		Vector serviceIds = null;

		try {
			serviceIds = new Vector();

			this.expectTag(START_TAG, TAG_GRANTED_SERVICES);
			while (this.nextEvent() == START_TAG) {
				String tag = this.currentTag;

				if (TAG_ID.equals(tag)) {
					String id = this.readText();
					if (!TextUtils.isEmpty(id)) {
						serviceIds.add(id);
					}
				} else {
					Logger.log("Skipping: " + tag);
					this.skip();
				}
			}

			this.expectTag(END_TAG, TAG_GRANTED_SERVICES);

		} catch (IOException e) {
			Logger.log("parseGrantedServiceIDs()" + e.getMessage());
			serviceIds = null;
		}

		return serviceIds;
	}

	private Vector parseLocks2()
	{

		// Same shape as parseGrantedServiceIds: a LockInfo returned as null is dropped, and an
		// IOException turns the whole list into null.
		Vector serviceLocks = null;

		try {
			serviceLocks = new Vector();

			this.expectTag(START_TAG, TAG_LOCKS);
			while (this.nextEvent() == START_TAG) {
				String tag = this.currentTag;

				if (TAG_LOCK_INFO.equals(tag)) {
					LockInfo l = this.parseLockInfo();
					if (l != null) {
						serviceLocks.add(l);
					}
				} else {
					Logger.log("Skipping: " + tag);
					this.skip();
				}
			}

			this.expectTag(END_TAG, TAG_LOCKS);

		} catch (IOException e) {
			Logger.log("parseLocks()");
			e.printStackTrace();
			serviceLocks = null;
		}

		return serviceLocks;
	}

	private LockInfo parseLockInfo() throws IOException
	{
		// lockInfo ends up null when valid is cleared (empty address or unreadable validity date)
		// or when any exception is thrown after the opening tag; the opening-tag check sits
		// outside the try, so its failure propagates as IOException.
		LockInfo lockInfo = null;
		boolean valid = true;
		this.expectTag(START_TAG, TAG_LOCK_INFO);
		try {

			// Validity dates inside LockInfo use this fixed fourteen-digit pattern, while
			// parseTbdn reads the same tags through AppIcon.parseKey.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);

			lockInfo = new LockInfo();

			while (this.nextEvent() == START_TAG) {
				String tag = this.currentTag;
				if (TAG_DEVICE_NAME.equals(tag)) {
					lockInfo.deviceName = this.readText();
				} else if (TAG_DEVICE_ADDRESS.equals(tag)) {
					// DeviceAddress arrives as bare character pairs. A colon goes after every two
					// characters and the trailing colon is cut, so "A1B2C3D4E5F6" becomes
					// "A1:B2:C3:D4:E5:F6". Empty text is read to the end of the element and then
					// gives a null LockInfo.
					lockInfo.address = this.readText().replaceAll("(..)", "$1:");
					if (lockInfo.address.isEmpty()) {
						valid = false;
					} else {
						lockInfo.address = lockInfo.address.substring(0, lockInfo.address.length() - 1);
					}
				} else if (TAG_SERIAL_NUMBER.equals(tag)) {
					lockInfo.serialNumber = this.readText();
				} else if (TAG_DEVICE_TYPE.equals(tag)) {
					// A missing or non-numeric DeviceType is only logged; legacyDeviceType keeps
					// its default and the lock stays valid.
					String deviceTypeStr = null;
					try {
						deviceTypeStr = this.readText();
						lockInfo.legacyDeviceType = Integer.parseInt(deviceTypeStr);
					} catch (Exception e) {
						Logger.log("LockInfo: No deviceType specified: " + deviceTypeStr);
					}
				} else if (TAG_TBDN.equals(tag)) {
					// TBDN nested inside LockInfo is read inline here, filling the LockInfo
					// itself, instead of through parseTbdn, which builds a separate
					// LockCredential.
					expectTag(START_TAG, TAG_TBDN);

					while (nextEvent() == START_TAG) {
						String tag2 = this.currentTag;

						if (TAG_TBDN_KEY.equals(tag2)) {
							lockInfo.key = this.readText();
						} else if (TAG_VALID_FROM.equals(tag2)) {
							try {
								// An unparseable ValidFrom or ValidUntil marks the lock invalid,
								// so the whole LockInfo is returned as null.
								lockInfo.validFrom = formatter.parse(this.readText());
							} catch (ParseException e) {
								valid = false;
							}
						} else if (TAG_VALID_UNTIL.equals(tag2)) {
							try {
								lockInfo.validUntil = formatter.parse(this.readText());
							} catch (ParseException e) {
								valid = false;
							}
						} else if (TAG_ADDRESS.equals(tag2)) {
							// Same colon formatting as DeviceAddress; whichever of the two address
							// elements comes last sets lockInfo.address.
							lockInfo.address = this.readText().replaceAll("(..)", "$1:");
							if (lockInfo.address.isEmpty()) {
								valid = false;
							} else {
								lockInfo.address =
										lockInfo.address.substring(0, lockInfo.address.length() - 1);
							}
						} else {
							this.skip();
						}
					}

					expectTag(END_TAG, TAG_TBDN);
				} else if (TAG_FIRMWARE_VERSION_ALT.equals(tag)) {
					parseFirmwareVersion(lockInfo);
				} else if (TAG_BATT_STATUS.equals(tag)) {
					String battStatus = null;
					try {
						battStatus = this.readText();
						if (battStatus != null) {
							// OK gives batteryHealth 1, any other non-empty text 0, and empty text
							// leaves the default.
							if (!TextUtils.isEmpty(battStatus)) {
								if (battStatus.equals("OK")) {
									lockInfo.batteryHealth = 1;
								} else {
									lockInfo.batteryHealth = 0;
								}
							}
						}
					} catch (Exception e) {
						Logger.log("LockInfo: No batteryhealth specified: " + battStatus);
					}
				} else if (TAG_BATT_LOW_LEVEL.equals(tag)) {
					String battLowLevel = null;
					try {
						battLowLevel = this.readText();
						// Non-numeric BattLowLevel, HoldTime or InstallationType is only logged
						// and leaves that field at its default.
						lockInfo.batteryLevel = Integer.parseInt(battLowLevel);
					} catch (Exception e) {
						Logger.log("LockInfo: No batteryLevel specified: " + battLowLevel);
					}
				} else if (TAG_DESCRIPTION.equals(tag)) {
					lockInfo.description = this.readText();
				} else if (TAG_HOLD_TIME.equals(tag)) {
					String holdtime = null;
					try {
						holdtime = this.readText();
						lockInfo.lockHoldTime = Integer.parseInt(holdtime);

					} catch (Exception e) {
						Logger.log("LockInfo: lockHoldTime: " + holdtime);
					}
				} else if (TAG_INSTALLATION_TYPE.equals(tag)) {
					String instType = null;
					try {
						instType = this.readText();
						lockInfo.installationType = Integer.parseInt(instType);
					} catch (Exception e) {
						Logger.log("LockInfo: Could not parse InstallationType: " + instType);
					}
				} else {
					this.skip();
				}
			}
			// reparseDeviceType runs after every child is read and before the end tag is checked;
			// it runs even for an invalid lock that is discarded just after.
			lockInfo.reparseDeviceType();
			expectTag(END_TAG, TAG_LOCK_INFO);
			if (!valid) {
				lockInfo = null;
			}
		} catch (NumberFormatException e) {
			lockInfo = null;
		} catch (Exception e) {
			e.printStackTrace();
			lockInfo = null;
		}

		return lockInfo;
	}

	private LockCredential parseTbdn() throws IOException
	{
		// Fields are gathered into locals and a LockCredential is built even when some are absent,
		// passing null for each one not sent.
		LockCredential keyRecord = null;
		byte[] key = null;
		Date validFrom = null;
		Date validUntil = null;
		String address = null;

		Logger.log("Parsing TBDN");
		expectTag(START_TAG, TAG_TBDN);

		while (nextEvent() == START_TAG) {
			String tag = this.currentTag;
			if (TAG_TBDN_KEY.equals(tag)) {
				// The key text is Base64-decoded; the address below is kept as sent, without the
				// colon formatting parseLockInfo applies.
				key = Base64Codec.decode(this.readText());
			} else if (TAG_VALID_FROM.equals(tag)) {
				validFrom = AppIcon.parseKey(this.readText());
			} else if (TAG_VALID_UNTIL.equals(tag)) {
				validUntil = AppIcon.parseKey(this.readText());
			} else if (TAG_ADDRESS.equals(tag)) {
				address = this.readText();
			} else {
				this.skip();
			}
		}

		expectTag(END_TAG, TAG_TBDN);

		keyRecord = new LockCredential(validFrom, validUntil, address, key);

		return keyRecord;
	}

	private void parseFirmwareVersion(LockInfo lockInfo) throws IOException
	{
		// Empty-string defaults mean a missing Installed or Recommended child stores an empty
		// string rather than null; both are written before the end-tag check.
		String installed = "";
		String recommended = "";

		expectTag(START_TAG, TAG_FIRMWARE_VERSION_ALT);
		while (this.nextEvent() == START_TAG) {
			String tag = this.currentTag;
			if (TAG_INSTALLED.equals(tag)) {
				installed = this.readText();
			} else if (TAG_RECOMMENDED.equals(tag)) {
				recommended = this.readText();
			} else {
				this.skip();
			}
		}
		lockInfo.recommendedVersion = recommended;
		lockInfo.installedVersion = installed;
		this.expectTag(END_TAG, TAG_FIRMWARE_VERSION_ALT);
	}

	private void parsePersonInfoList() throws IOException
	{
		// Same steps as the PersonInfoList branch of parseDataResponse.
		this.expectTag(START_TAG, TAG_PERSON_INFO_LIST);
		PersonInfoStore perInfo = new PersonInfoStore(ApplicationState.getContext());
		perInfo.importConsumers(new ConsumerProvider(this));
		Logger.log("enter parsePersonInfoList end");
		this.expectTag(END_TAG, TAG_PERSON_INFO_LIST);
	}

	private void parsePersonKey(final ServiceConsumer consumer) throws IOException
	{
		this.expectTag(START_TAG, TAG_PERSON_KEY);

		while (this.nextEvent() == START_TAG) {
			String tag = this.currentTag;

			// AlarmCode and KeyType are read only to move past them; only SSN and ID reach the
			// consumer.
			if (TAG_ALARM_CODE.equals(tag)) {
				this.readText();
			} else if (TAG_SSN.equals(tag)) {
				consumer.ssn = this.readText();
			} else if (TAG_KEY_TYPE.equals(tag)) {
				this.readText();
			} else if (TAG_ID.equals(tag)) {
				consumer.serverId = this.readText();
			} else {
				this.skip();
			}
		}

		this.expectTag(END_TAG, TAG_PERSON_KEY);
	}

	private Personnel parsePersonnel() throws IOException
	{
		// Only FirstName, LastName and MobilPhone are kept; any other child is skipped.
		Personnel personnel = new Personnel();

		this.expectTag(START_TAG, TAG_PERSONNEL);

		while (this.nextEvent() == START_TAG) {
			String tag = this.currentTag;

			if (TAG_FIRST_NAME.equals(tag)) {
				personnel.firstName = this.readText();
			} else if (TAG_LAST_NAME.equals(tag)) {
				personnel.lastName = this.readText();
			} else if (TAG_MOBILE_PHONE.equals(tag)) {
				personnel.phoneNumber = this.readText();
			} else {
				this.skip();
			}
		}

		this.expectTag(END_TAG, TAG_PERSONNEL);

		return personnel;
	}

	private Vector parsePersonnelSchedule() throws IOException
	{
		Vector collected = new Vector();
		this.expectTag(START_TAG, TAG_PERSONNEL_SCHEDULE);

		// The first child after PersonnelSchedule must be Personnel; that one person is attached
		// to every visit and activity that follows.
		this.nextEvent();
		Personnel personnel = this.parsePersonnel();

		// Create vector to be able to store
		Vector collectedVisits = new Vector();

		VisitInfoStorage storage = new VisitInfoStorage(ApplicationState.getContext());

		while (nextEvent() == START_TAG) {
			String tag = this.currentTag;

			if (TAG_SCHEDULE_VISIT.equals(tag)) {
				Visit visit = this.parseScheduleVisit();
				visit.personnel = personnel;

				// Both vectors receive the same Visit objects: collectedVisits goes to storage,
				// collected is returned.
				collectedVisits.add(visit);

				collected.addElement(visit);

			} else if (TAG_PERSONNEL_ACTIVITY.equals(tag)) {
				Visit visit = this.parsePersonnelActivity();
				visit.personnel = personnel;

				collectedVisits.add(visit);

				collected.addElement(visit);
			} else {
				this.skip();
			}
		}// end while

		// Store the visits
		storage.storeVisits(collectedVisits);

		// Visits are stored before the end tag is checked, so they are saved even if that check
		// then fails.
		this.expectTag(END_TAG, TAG_PERSONNEL_SCHEDULE);

		return collected;
	}

	private Visit parsePersonnelActivity() throws IOException
	{
		// Activities fill the same Visit type as scheduled visits but take serverId from
		// ActivityID and also carry InstanceID and an Info flag.
		Visit visit = new Visit();

		this.expectTag(START_TAG, TAG_PERSONNEL_ACTIVITY);

		while (this.nextEvent() == START_TAG) {
			String tag = this.currentTag;

			if (TAG_ACTIVITY_NAME.equals(tag)) {
				visit.name = this.readText();
			} else if (TAG_DESCRIPTION.equals(tag)) {
				visit.description = this.readText();
			} else if (TAG_START_DATE_TIME.equals(tag)) {
				visit.startTime = AppIcon.parseKey(this.readText());
			} else if (TAG_DURATION.equals(tag)) {
				try {
					visit.expectedDuration = Integer.parseInt(this.readText());
				} catch (NumberFormatException e) {
					// Non-numeric Duration gives 0 instead of ending the parse.
					visit.expectedDuration = 0;
				}
			} else if (TAG_TRAVEL_MODE.equals(tag)) {
				visit.travelMode = this.readText();
			} else if (TAG_ACTIVITY_ID.equals(tag)) {
				visit.serverId = this.readText();
			} else if (TAG_INSTANCE_ID.equals(tag)) {
				visit.instanceID = this.readText();
			} else if (TAG_INFO.equals(tag)) {
				// Only exact lower-case true marks the activity as info.
				visit.isInfo = this.readText().equals(TRUE_TEXT);
			} else {
				this.skip();
			}
		}

		this.expectTag(END_TAG, TAG_PERSONNEL_ACTIVITY);

		return visit;
	}

	private Visit parseScheduleVisit() throws IOException
	{
		// Reads one ScheduleVisit including its consumer, co-worker details, next planned visit
		// and planned services.
		Visit visit = new Visit();

		this.expectTag(START_TAG, TAG_SCHEDULE_VISIT);

		while (nextEvent() == START_TAG) {
			String tag = this.currentTag;

			if (TAG_PERSON_INFO.equals(tag)) {
				visit.consumer = this.parsePersonInfo();
			} else if (TAG_VISIT_NAME.equals(tag)) {
				visit.name = this.readText();
			} else if (TAG_VISIT_ID.equals(tag)) {
				visit.serverId = this.readText();
			} else if (TAG_DESCRIPTION.equals(tag)) {
				visit.description = this.readText();
			} else if (TAG_START_DATE_TIME.equals(tag)) {
				visit.startTime = AppIcon.parseKey(this.readText());
			}

			else if (TAG_DURATION.equals(tag)) {
				try {
					visit.expectedDuration = Integer.parseInt(this.readText());
				} catch (NumberFormatException e) {
					visit.expectedDuration = 0;
				}
			} else if (TAG_NOTE.equals(tag)) {
				visit.specialNotesVisit = this.readText();
			} else if (TAG_NEXT_PLANNED_VISIT.equals(tag)) {
				try {
					// A failure inside NextPlannedVisit is printed and leaves the description
					// unset; parsing of the visit goes on.
					visit.nextPlannedVisitDescription = parseNextPlannedVisit();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (TAG_CO_WORKER.equals(tag)) {
				// CoWorkerExist is set as soon as the element is seen, even without children. The
				// description is built in arrival order: DateTime 08:30 then Personnel X gives
				// "08:30  X"; with Personnel first it is just X, because only the Personnel branch
				// writes it.
				visit.CoWorkerExist = "1";
				String coWorker = "";

				this.expectTag(START_TAG, TAG_CO_WORKER);

				while (this.nextEvent() == START_TAG) {
					String coWorkerTag = this.currentTag;
					if (TAG_DATE_TIME.equals(coWorkerTag)) {
						Date t = AppIcon.parseKey(this.readText());
						// Only the HH:mm time is kept from the co-worker DateTime; the date part
						// is dropped.
						SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
						String time = format.format(t);

						coWorker += time + "  ";
						visit.CoWorkerTime = time;
					} else if (TAG_PERSONNEL.equals(coWorkerTag)) {
						coWorker += this.readText();
						visit.CoWorkerVisitDescription = coWorker;
					} else if (TAG_PHONE.equals(coWorkerTag)) {
						visit.CoWorkerVisitPhone = this.readText();
					} else {
						this.skip();
					}
				}

				this.expectTag(END_TAG, TAG_CO_WORKER);
			} else if (TAG_SERVICE_LIST.equals(tag)) {
				visit.plannedServices = this.parseServiceList();
			} else if (TAG_TRAVEL_MODE.equals(tag)) {
				visit.travelMode = this.readText();
			} else {
				this.skip();
			}
		}

		this.expectTag(END_TAG, TAG_SCHEDULE_VISIT);

		return visit;
	}

	private String parseNextPlannedVisit() throws IOException
	{
		String nextPlannedVisit = "";

		this.expectTag(START_TAG, TAG_NEXT_PLANNED_VISIT);

		while (this.nextEvent() == START_TAG) {
			String tag = this.currentTag;
			if (TAG_DATE_TIME.equals(tag)) {

				Date d = AppIcon.parseKey(this.readText());
				// Today's visits show only HH:mm, other days dd/MM HH:mm in the default locale,
				// each followed by a tab. A visit today at 14:05 named V with personnel P yields
				// 14:05, tab, V, newline, P.
				if (AppIcon.isToday(d)) {
					SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
					String time = format.format(d);
					nextPlannedVisit += time + "\t";
				} else {
					SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM HH:mm");
					String dateTxtStr = dateFormat.format(d);
					nextPlannedVisit += dateTxtStr + "\t";
				}

			} else if (TAG_VISIT_NAME.equals(tag)) {
				nextPlannedVisit += this.readText() + "\n";
			} else if (TAG_PERSONNEL.equals(tag)) {
				nextPlannedVisit += this.readText();
			} else {
				this.skip();
			}
		}

		this.expectTag(END_TAG, TAG_NEXT_PLANNED_VISIT);

		return nextPlannedVisit;
	}

	private String parseCoWorker() throws IOException
	{
		// Builds a multi-line text in arrival order: the time followed by tab and newline, then
		// personnel and phone each on its own line.
		String coWorker = "";

		this.expectTag(START_TAG, TAG_CO_WORKER);

		while (this.nextEvent() == START_TAG) {
			String tag = this.currentTag;
			if (TAG_DATE_TIME.equals(tag)) {

				Date t = AppIcon.parseKey(this.readText());
				SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
				String time = format.format(t);

				coWorker += time + "\t\n";

			} else if (TAG_PERSONNEL.equals(tag)) {
				coWorker += this.readText() + "\n";
			} else if (TAG_PHONE.equals(tag)) {
				coWorker += this.readText() + "\n";
			} else {
				this.skip();
			}
		}

		this.expectTag(END_TAG, TAG_CO_WORKER);

		return coWorker;
	}

	private StringTriple parseCoWorkerInfo() throws IOException
	{
		// Splits the co-worker data into a StringTriple; key holds the time, two spaces and the
		// name only when DateTime came before Personnel, otherwise just the name.
		StringTriple info = new StringTriple();
		String coWorker = "";

		this.expectTag(START_TAG, TAG_CO_WORKER);

		while (this.nextEvent() == START_TAG) {
			String tag = this.currentTag;
			if (TAG_DATE_TIME.equals(tag)) {

				Date t = AppIcon.parseKey(this.readText());
				SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
				String time = format.format(t);

				coWorker += time + "  ";
				info.title = time; // just time
			} else if (TAG_PERSONNEL.equals(tag)) {
				coWorker += this.readText();
				info.key = coWorker; // coworker
			} else if (TAG_PHONE.equals(tag)) {
				info.note = this.readText(); // phone
			} else {
				this.skip();
			}
		}

		this.expectTag(END_TAG, TAG_CO_WORKER);

		return info;
	}

	private Service parseAction() throws IOException
	{
		Service service = new Service();

		this.expectTag(START_TAG, TAG_ACTION);
		// The Action element's whole text becomes the service name; no other field is set.
		service.name = this.readText();
		this.expectTag(END_TAG, TAG_ACTION);

		return service;
	}

	private Service parseService() throws IOException
	{
		Service service = new Service();

		this.expectTag(START_TAG, TAG_SERVICE);

		while (this.nextEvent() == START_TAG) {
			String tag = this.currentTag;

			if (TAG_TYPE.equals(tag)) {
				service.type = this.readText();
			} else if (TAG_SERVICE_ID.equals(tag)) {
				service.id = this.readText();
			} else if (TAG_SERVICE_NAME.equals(tag)) {
				service.name = this.readText();
			} else if (TAG_AUTO_JOURNAL.equals(tag)) {
				// AutoJournal's boolean lands in serviceType.
				service.serviceType = Boolean.parseBoolean(this.readText());
			} else if (TAG_SUB_TYPE.equals(tag)) {
				service.subCategory = this.readText();
			} else {
				this.skip();
			}
		}

		this.expectTag(END_TAG, TAG_SERVICE);

		return service;
	}

	private ArrayList parseServiceList() throws IOException
	{
		ArrayList services = new ArrayList();

		this.expectTag(START_TAG, TAG_SERVICE_LIST);

		// Each child is taken to be a Service; parseService checks its tag.
		while (this.nextEvent() == START_TAG) {
			services.add(this.parseService());
		}

		this.expectTag(END_TAG, TAG_SERVICE_LIST);

		return services;
	}

	private ArrayList parseActionList() throws IOException
	{
		ArrayList actions = new ArrayList();

		this.expectTag(START_TAG, TAG_ACTION_LIST);

		// Each child must be a single Action element holding only text; the same steps appear
		// inline in parseVisit.
		while (this.nextEvent() == START_TAG) {
			Service service = new Service();
			this.expectTag(START_TAG, TAG_ACTION);
			service.name = this.readText();
			this.expectTag(END_TAG, TAG_ACTION);

			actions.add(service);
		}

		this.expectTag(END_TAG, TAG_ACTION_LIST);

		return actions;
	}

	private NamedItem parseTeam() throws IOException
	{
		// A missing TeamID or Name leaves that field at NamedItem's default.
		NamedItem result = new NamedItem();

		this.expectTag(START_TAG, TAG_TEAM);

		while (this.nextEvent() == START_TAG) {
			String tag = this.currentTag;

			if (TAG_TEAM_ID.equals(tag)) {
				result.id = this.readText();
			} else if (TAG_NAME.equals(tag)) {
				result.name = this.readText();
			} else {
				this.skip();
			}
		}

		this.expectTag(END_TAG, TAG_TEAM);

		return result;
	}

	private Vector parseTeamList() throws IOException
	{
		Vector teams = new Vector();

		this.expectTag(START_TAG, TAG_TEAM_LIST);

		// The first child must be the personnel ID element; it is read and discarded, and every
		// later child is taken to be a Team.
		this.parseTextElement(personnelIdTag);

		while (this.nextEvent() == START_TAG) {
			teams.addElement(this.parseTeam());
		}

		this.expectTag(END_TAG, TAG_TEAM_LIST);

		return teams;
	}

	private Vector parseTesList() throws IOException
	{
		this.expectTag(START_TAG, TAG_TES_LIST);

		Vector items = new Vector();

		// Value must be the first child; it decides below whether the list also replaces stored
		// services.
		String value = this.parseTextElement(TAG_VALUE);

		while (this.nextEvent() == START_TAG) {
			items.addElement(this.parseTesListItem());
		}
		this.expectTag(END_TAG, TAG_TES_LIST);

		// A SERVICELIST with at least one item deletes every stored service and inserts these,
		// after the end tag has been checked; an empty one leaves stored services untouched.
		if (value.equals("SERVICELIST")) {
			ServiceInfoDao dao = new ServiceInfoDao();

			if (items.size() > 0) {
				dao.deleteAll();
				dao.insertServices(items);
			}
		}

		return items;
	}

	private TesListItem parseTesListItem() throws IOException
	{
		// Maps ID, Text, Type, AutoJournal and SubType; AutoJournal's boolean goes to serviceType
		// as in parseService.
		TesListItem item = new TesListItem();

		this.expectTag(START_TAG, TAG_ITEM);

		while (this.nextEvent() == START_TAG) {
			String tag = this.currentTag;

			if (TAG_ID.equals(tag)) {
				item.itemId = this.readText();
			} else if (TAG_TEXT.equals(tag)) {
				item.itemText = this.readText();
			} else if (TAG_TYPE.equals(tag)) {
				item.type = this.readText();
			} else if (TAG_AUTO_JOURNAL.equals(tag)) {
				item.serviceType = Boolean.parseBoolean(this.readText());
			} else if (TAG_SUB_TYPE.equals(tag)) {
				item.subCategory = this.readText();
			}

			else {
				this.skip();
			}

		}

		this.expectTag(END_TAG, TAG_ITEM);

		return item;
	}

	private Vector parseCustomerNoteList() throws IOException
	{
		Vector notes = new Vector();

		this.expectTag(START_TAG, TAG_CUSTOMER_NOTE_LIST);

		// Every child is taken to be a Note; parseNote checks its tag.
		while (this.nextEvent() == START_TAG) {
			NoteInfo info = this.parseNote();
			notes.add(info);
		}

		this.expectTag(END_TAG, TAG_CUSTOMER_NOTE_LIST);

		return notes;
	}

	private NoteInfo parseNote() throws IOException
	{
		NoteInfo info = new NoteInfo();

		this.expectTag(START_TAG, TAG_NOTE);

		while (this.nextEvent() == START_TAG) {
			String tag = this.currentTag;

			if (TAG_TIME.equals(tag)) {
				String timestamp = this.readText();

				// Valid keys are reshaped from their first twelve characters: a key beginning
				// abcdefghijkl becomes abcd-ef-gh ij:kl, and anything after is dropped. The
				// substrings need at least twelve characters; invalid keys leave date null.
				if (!AppIcon.isValidKey(timestamp)) {
					info.date = null;
				} else {
					info.date = timestamp.substring(0, 4) + "-" + timestamp.substring(4, 6) + "-"
							+ timestamp.substring(6, 8) + " " + timestamp.substring(8, 10) + ":"
							+ timestamp.substring(10, 12);
				}
			} else if (TAG_TEXT.equals(tag)) {
				info.description = this.readText();
			} else if (TAG_PERSONNEL.equals(tag)) {
				info.name = this.readText();
			} else {
				this.skip();
			}
		}

		this.expectTag(END_TAG, TAG_NOTE);

		return info;
	}


	private EventRecord parsePerformerRelay() throws IOException
	{
		EventRecord event = new EventRecord();

		this.expectTag(START_TAG, TAG_PERFORMER_RELAY);

		while (this.nextEvent() == START_TAG) {
			// Case labels must be compile-time constants; the _ALT fields hold the same values as
			// TAG_FROM, TAG_ATTACHMENT_ID and TAG_ATTACHMENT_TYPE.
			switch (this.currentTag) {
				case TAG_CREATED:
					event.timestamp = AppIcon.parseKey(this.readText());
					break;
				case TAG_FROM_ALT:
					event.type = this.readText();
					break;
				case TAG_ATTACHMENT_ID_ALT:
					// Unlike parseTesMessage, empty or non-numeric AttachmentId isn't mapped to -1
					// here; it throws NumberFormatException.
					event.code = Integer.parseInt(this.readText());
					break;
				case TAG_ATTACHMENT_TYPE_ALT:
					this.readText();
					break;
				default:
					this.skip();
					break;
			}
		}

		this.expectTag(END_TAG, TAG_PERFORMER_RELAY);

		return event;
	}

	private ResponsePacket parseAttachment() throws IOException
	{
		ResponsePacket response = new ResponsePacket();
		this.expectTag(START_TAG, TAG_ATTACHMENT);

		while (this.nextEvent() == START_TAG) {
			switch (this.currentTag) {
				case TAG_CONTENT_TYPE:
					this.readText();
					break;
				case TAG_LENGTH:
					// Length's value is discarded, yet non-numeric text still throws
					// NumberFormatException.
					Integer.parseInt(this.readText());
					break;
				case TAG_MD5:
					this.readText();
					break;
				case TAG_DATA:
					String payload = this.readText();
					// Empty Data leaves payload at its default; other text is Base64-decoded.
					if (!TextUtils.isEmpty(payload)) {
						response.payload = Base64Codec.decode(payload);
					}
					break;
				default:
					this.skip();
					break;
			}
		}

		this.expectTag(END_TAG, TAG_ATTACHMENT);
		return response;
	}

	private String parseUserInformation() throws IOException
	{
		this.expectTag(START_TAG, TAG_USER_INFORMATION);

		// The first child must be UserName and the next event must be the end tag, so any extra
		// child fails.
		String userName = this.parseTextElement(TAG_USER_NAME);

		this.nextEvent();
		this.expectTag(END_TAG, TAG_USER_INFORMATION);

		return userName;
	}

	private Vector parseUserInformationList() throws IOException
	{
		Vector users = new Vector();

		this.expectTag(START_TAG, TAG_USER_INFORMATION_LIST);

		while (this.nextEvent() == START_TAG) {
			users.addElement(this.parseUserInformation());
		}

		this.expectTag(END_TAG, TAG_USER_INFORMATION_LIST);

		return users;
	}

	private Visit parseVisit() throws IOException
	{
		// Reads one Visit from a visit list; ActionList becomes plannedServices with one name-only
		// Service per Action.
		Visit visit = new Visit();

		this.expectTag(START_TAG, TAG_VISIT);

		while (this.nextEvent() == START_TAG) {
			String tag = this.currentTag;

			if (TAG_DATE_TIME.equals(tag)) {
				visit.startTime = AppIcon.parseKey(this.readText());
			} else if (TAG_VISIT_NAME.equals(tag)) {
				// VisitName and VisitType both write name, so whichever comes later wins.
				visit.name = this.readText();
			} else if (TAG_VISIT_TYPE.equals(tag)) {
				visit.name = this.readText();
			} else if (TAG_DESCRIPTION.equals(tag)) {
				visit.description = this.readText();
			} else if (TAG_ACTION_LIST.equals(tag)) {
				ArrayList actions = new ArrayList();

				this.expectTag(START_TAG, TAG_ACTION_LIST);

				while (this.nextEvent() == START_TAG) {
					Service service = new Service();
					this.expectTag(START_TAG, TAG_ACTION);
					service.name = this.readText();
					this.expectTag(END_TAG, TAG_ACTION);

					actions.add(service);
				}

				this.expectTag(END_TAG, TAG_ACTION_LIST);

				visit.plannedServices = actions;
			} else if (TAG_PERSONNEL.equals(this.currentTag)) {
				visit.personnel = this.parsePersonnel();
			} else {
				this.skip();
			}
		}

		this.expectTag(END_TAG, TAG_VISIT);

		return visit;
	}

	private Vector parseLatestVisitList() throws IOException
	{
		// No tag check is made on entry or exit: the caller's current event is the list's start
		// tag, and the loop ends on the first non-start event without checking which end tag it
		// is.
		Vector visit = new Vector();

		// The list starts with either an alarm code or a person key.
		this.nextEvent();
		if (TAG_ALARM_CODE.equals(this.currentTag)) {
			this.readText();
		} else {
			// Anything that isn't AlarmCode must be a PersonKey; its data goes into a throwaway
			// consumer.
			this.parsePersonKey(new ServiceConsumer());
		}

		while (this.nextEvent() == START_TAG) {
			visit.addElement(this.parseVisit());
		}

		return visit;
	}

	private String parseNextVisitList() throws IOException
	{
		// Walks the list exactly like parseLatestVisitList but returns a display text instead of
		// the visits.
		Vector visit = new Vector();

		// The list starts with either an alarm code or a person key.
		this.nextEvent();
		if (TAG_ALARM_CODE.equals(this.currentTag)) {
			this.readText();
		} else {
			this.parsePersonKey(new ServiceConsumer());
		}

		while (this.nextEvent() == START_TAG) {
			visit.addElement(this.parseVisit());
		}

		// Only the first visit is summarized: HH:mm, tab, visit name, newline, five tabs,
		// personnel first and last name, newline, then five tabs and the phone if present. That
		// first visit needs a startTime and a Personnel child for the formatting to succeed.
		if (visit.size() > 0) {
			SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);

			String result = dateFormat.format(((Visit) visit.get(0)).startTime) + "\t";
			result += ((Visit) visit.get(0)).name + "\n";

			result += "\t\t\t\t\t" + ((Visit) visit.get(0)).personnel.firstName + " "
					+ ((Visit) visit.get(0)).personnel.lastName + "\n";

			if (!TextUtils.isEmpty(((Visit) visit.get(0)).personnel.phoneNumber)) {
				result += "\t\t\t\t\t" + (((Visit) visit.get(0)).personnel.phoneNumber);
			}

			return result;
		}

		// An empty list yields the localized no_visit_doned text from the app context.
		return (String) ApplicationState.getContext().getText(R.string.no_visit_doned);
	}

	private Vector parseRelatives2()
	{
		// Any exception in the list gives null for all relatives, while a single bad Relative is
		// only dropped because parseRelative2 returns null for it.
		Vector relatives = null;

		try {
			relatives = new Vector();

			this.expectTag(START_TAG, TAG_RELATIVES);

			while (this.nextEvent() == START_TAG) {
				String tag2 = this.currentTag;
				if (TAG_RELATIVE.equals(tag2)) {
					RelativeInfo r2 = this.parseRelative2();
					if (r2 != null) {
						relatives.add(r2);
					}
				} else {
					Logger.log("Skipping: " + tag2);
					this.skip();
				}
			}

			this.expectTag(END_TAG, TAG_RELATIVES);

		} catch (Exception e) {
			relatives = null;
			Logger.log("parseRelatives() " + e);
			e.printStackTrace();
		}

		return relatives;
	}

	private RelativeInfo parseRelative2() throws IOException
	{
		RelativeInfo r2 = null;
		this.expectTag(START_TAG, TAG_RELATIVE);
		try {
			r2 = new RelativeInfo();
			// mName is built from Desc then Name: Desc D followed by Name N gives "D N". Desc
			// replaces whatever was there, so with Name first the result is only D and a trailing
			// space.
			r2.mName = "";
			while (this.nextEvent() == START_TAG) {
				String tag = this.currentTag;
				if (TAG_DESC.equals(tag)) {
					r2.mName = this.readText() + " ";
				} else if (TAG_NAME.equals(tag)) {
					r2.mName += this.readText();
				} else if (TAG_PHONE.equals(tag)) {
					r2.mPhoneNumber = this.readText();
				} else {
					this.skip();
				}
			}
			this.expectTag(END_TAG, TAG_RELATIVE);
		} catch (Exception e) {
			// Any exception after the opening tag drops this relative as null; the opening-tag
			// check itself throws out.
			r2 = null;
			Logger.log("parseRelative() " + e);
		}
		return r2;
	}

	private SettingsData parseOnlineLoginResponse2() throws IOException
	{
		SettingsData cfg = new SettingsData();

		// BadCredentials stays as the address unless a Status element overrides it.
		cfg.address = "BadCredentials";

		this.expectTag(START_TAG, TAG_ME_ONLINE_LOGIN_RESPONSE);
		// Any exception after the opening tag, including a failed read or end-tag check, gives a
		// null settings object instead of propagating; parseLoginResponse has no such catch and
		// lets these errors escape.
		try {
			Logger.log("parseOnlineLoginResponse() ");

			while (this.nextEvent() == START_TAG) {
				String tag = this.currentTag;

				if (statusTag.equals(tag)) {
					cfg.address = this.readText();
				} else if (TAG_ERASE_DATA.equals(tag)) {
					try {
						String eraseData = this.readText();
						cfg.enabled = Boolean.parseBoolean(eraseData);
					} catch (Exception e) {
						// Ignore.
					}
				} else if (TAG_ENABLE_LOG_MAIL_ALT.equals(tag)) {
					String enabelLogMail = this.readText();
					cfg.note = enabelLogMail;
				} else if (TAG_SEND_TIME_TO_ONLINE.equals(tag)) {
					try {
						// SendTimeToOnline is given in seconds (SessionManager schedules the next
						// check-in after intervalSeconds * 1000 ms). Non-numeric text leaves
						// intervalSeconds unchanged.
						cfg.intervalSeconds = Integer.parseInt(this.readText());
					} catch (Exception e) {
						// Ignore.
					}
				} else if (TAG_APPLICATION_VERSION.equals(tag)) {
					String appVersion = this.readText();
					cfg.locale = appVersion;
				} else if (TAG_APPLICATION_URL.equals(tag)) {
					String appUrl = this.readText();
					cfg.region = appUrl;
				} else if (TAG_AUTO_UPDATE.equals(tag)) {
					try {
						String autoUpdate = this.readText();
						cfg.dirty = Boolean.parseBoolean(autoUpdate);
					} catch (Exception e) {
						// Ignore.
					}
				} else if (TAG_MESSAGE_TO_USER.equals(tag)) {
					String messageToUser = this.readText();
					cfg.alias = messageToUser;
				} else {
					this.skip();
				}
			}

			this.expectTag(END_TAG, TAG_ME_ONLINE_LOGIN_RESPONSE);

		} catch (Exception e) {
			cfg = null;
			Logger.log("parseOnlineLoginResponse() " + e);
		}

		return cfg;
	}
}
