/*
 * Serializable record pairing a service consumer with battery status, operation and operation time
 * strings.
 */
package se.evvitor.sttmobile.activity;

import java.io.Serializable;

import se.evvitor.sttmobile.data.ServiceConsumer;

public class LoggConsumer implements Serializable
{

	private static final long serialVersionUID = 3795888006423093623L;

	public ServiceConsumer consumer;

	public String batteryStatus;

	public String operationTime;

	public String operation;

}
