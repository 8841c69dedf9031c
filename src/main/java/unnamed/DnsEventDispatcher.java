/*
 * Fans each DnsEvent out to every listener, synchronously and in the order they were added. A
 * listener added twice is called twice, and an exception from one listener stops the rest.
 */
package unnamed;

import com.spdu.httpdns.DnsEvent;
import com.spdu.httpdns.HttpDnsEventListener;

import java.util.ArrayList;
import java.util.List;

public class DnsEventDispatcher {
    private List<HttpDnsEventListener> listeners = null;
    public DnsEventDispatcher() {
        listeners = new ArrayList<HttpDnsEventListener>();
    }
    
    public void addListener(HttpDnsEventListener listener) {
        listeners.add(listener);
    }
    
    public void dispatchEvent(DnsEvent event) {
        for (HttpDnsEventListener listener : listeners) {
            listener.getMessageFromHttpDns(event);
        }
    }
}
