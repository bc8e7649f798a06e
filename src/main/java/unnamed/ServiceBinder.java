/*
 * Binder that holds the service it was created with; getService is private, so only this class can
 * reach it.
 */
package unnamed;

import android.os.Binder;

import se.evvitor.sttmobile.service.SttMobileService;

public final class ServiceBinder extends Binder {

    private SttMobileService service;

    public ServiceBinder(SttMobileService sttMobileService)
    {
        service = sttMobileService;
    }

    private SttMobileService getService()
    {
        return service;
    }
}
