package app.network;

import c.a.w;

import d.b.b.l;
import d.b.b.n;
import d.b.b.o;
import d.b.b.q;

public class ObjectRequest extends o {
    public q.b_2<l> listener;

    public ObjectRequest(int method, String url, q.b_2<l> listener, q.a_2 errorListener) {
        super(method, url, errorListener);
        System.currentTimeMillis();
        this.listener = listener;
    }

    @Override
    public void b(Object object) {
        l response = (l) object;
        listener.a(response);
    }

    /**
     * Any exception while building the cache entry becomes an error result that wraps it, so this
     * method itself never throws.
     */
    @Override
    public q<l> o(l response) {
        try {
            d.b.b.b_2.a_2 cacheEntry = w.o(response);
            return new q<>(response, cacheEntry);
        } catch (Exception je) {
            n parseError = new n(je);
            return new q<>(parseError);
        }
    }
}
