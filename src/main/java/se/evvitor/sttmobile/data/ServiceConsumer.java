/*
 * Represents one person who receives services, with contact, code and lock details. Identity comes
 * from getKey, which prefers ssn, then alarmCode, then the full name; sorting uses the full name
 * in lower case. The locks and relatives Vectors are created on first add. As a SectionListItem,
 * it is never a section header, and it keeps a last-in-section flag.
 */
package se.evvitor.sttmobile.data;

import java.io.Serializable;
import java.util.Date;
import java.util.Vector;

import unnamed.SectionListItem;

public class ServiceConsumer implements SectionListItem, Serializable, Comparable {
	private static final long serialVersionUID = -6811767810985251533L;
	public String ssn;
    public String firstName;
    public String serverId;
    public String rfid;
    public boolean isInactive;
    public Vector relatives;
    public String lastName;
    public String alarmCode;
    public String doorCode;
    public String rfidSecond;
    public String address;
    public String keyInfo;
    public String city;
    public int id;
    public Vector locks;
    public String zipCode;
    public boolean deleteProtected = false;
    public boolean delete = false;
    public boolean hasPhoniroLock = false;
    public Date deleteDate = null;
    public boolean mainLock = false;
    public int mainLockValue = -1;
    public boolean hasNotes = false;
    public boolean hasRelay = false;
    public String importantNotes;
    public String phoneNo;
    public String batteryStatus;
    public String lockOperation = "";
    public String operationTime = "";
    public int lockType = 0;
    public int showAllServices = -2;
    public Vector grantedServicesId;
    public String routeDescription;

    /**
     * Returns "" if either part of the name is null, rather than showing half a name.
     */
    public String getName() {
        if (firstName != null && lastName != null) {
            return new StringBuilder(firstName).append(' ').append(lastName).toString();
        }
        return "";
    }

    /**
     * For example, a null ssn and an alarmCode of "A12" give "A12". When ssn and alarmCode are
     * both missing or empty, the full name is used, so two such consumers with no names both get
     * the key "" and compare as equal.
     */
    public String getKey() {
        if (ssn != null && ssn.length() > 0) {
            return ssn;
        }
        if (alarmCode != null && alarmCode.length() > 0) {
            return alarmCode;
        }
        return getName();
    }

    public int getId() {
        return id;
    }

    public String serverId() {
        return serverId;
    }

    @Override
    public boolean equals(final Object another) {
        if (another instanceof ServiceConsumer) {
            return ((ServiceConsumer) another).getKey().equals(this.getKey());
        }
        return false;
    }

    public void addLock(final LockInfo lockInfo) {
        if (locks == null) { 
            locks = new Vector();
        }
        locks.add(lockInfo);
    }

    public void addRelative(final RelativeInfo relative) {
        if (relatives == null) {
            relatives = new Vector();
        }
        relatives.add(relative);
    }

    /**
     * The cast picks the typed overload, so this does not recurse; an argument that is not a
     * ServiceConsumer throws ClassCastException.
     */
    @Override
    public int compareTo(Object another) {
        return compareTo((ServiceConsumer)another);
    }

    @Override
    public boolean isSectionItem() {
        return false;
    }

    @Override
    public boolean isLastItemInSection() {
        return isLastItemInSection;
    }

    private boolean isLastItemInSection = false;

    public void setLastItemInSection(final boolean last) {
        isLastItemInSection = last;
    }

    /**
     * A consumer with a missing name part compares as "", which sorts before every non-empty name.
     */
    public int compareTo(final ServiceConsumer another) {
        return getName().toLowerCase().compareTo(another.getName().toLowerCase());
    }
}
