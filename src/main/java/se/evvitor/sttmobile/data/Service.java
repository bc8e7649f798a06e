/*
 * Describes one service by id, type and name. The copy constructor and copy share the same field
 * references as the source. equals treats two services as the same when their ids match, and also
 * matches a bare id String.
 */
package se.evvitor.sttmobile.data;

import java.io.Serializable;

public class Service implements Serializable {
    private static final long serialVersionUID = 5804387739326242098L;

    public String type;
    public String id;
    public String name;
    public boolean serviceType;
    public String subCategory;

    public Service() {
    }

    public Service(final Service service) {
        copy(service);
    }

    public void copy(final Service service) {
        type = service.type;
        id = service.id;
        name = service.name;
        serviceType = service.serviceType;
        subCategory = service.subCategory;
    }

    @Override
    public boolean equals(final Object another) {
        // This is one-directional: a Service equals its id String, but that String does not equal
        // the Service. A null id on the other Service throws an exception here.
        if (another instanceof Service)
            return ((Service) another).id.equals(this.id);
        if (another instanceof String)
            return ((String) another).equals(this.id);
        return false;
    }
}
