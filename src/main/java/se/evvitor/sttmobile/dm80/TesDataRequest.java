/*
 * Parses a data response and passes the result to onResponse, or calls the no-argument onResponse
 * when the result is null.
 */
package se.evvitor.sttmobile.dm80;

import unnamed.SttXmlParser;

public abstract class TesDataRequest extends Request {
    
    protected Object responseData;

    @Override
    public void parseResponse(SttXmlParser p) throws Exception {
        // Cleared first so a value left from an earlier parse is never dispatched.
        responseData = null;
        
        parseDataResponse(p);
        
        if(responseData != null) {
            onResponse(responseData);
        } else {
            onResponse();
        }
    }
    
    /**
     * An override must set responseData itself.
     */
    public void parseDataResponse(SttXmlParser p) throws Exception {
        responseData = p.parseDataResponse();
    }
}
